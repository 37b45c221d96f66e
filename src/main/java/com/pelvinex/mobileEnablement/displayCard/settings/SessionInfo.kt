package com.pelvinex.mobileEnablement.displayCard.settings

import android.os.Build
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionDataHolder

interface SessionInfo {
    fun getAccountId():String?
    fun getSessionToken():String?
    @Throws(Exception::class)
    fun getCryptoTimestamp():Long {
        return Registry.lookup(SessionDataHolder.getSessionData().cryptoClientId).timestamp()
    }
    fun getClientId():String?
    fun getManufacturer():String {
        return Build.MANUFACTURER
    }

    fun getDeviceModel():String?

    @Throws(Exception::class)
    fun getCryptoRecord():ExpiringToken? {
        return Registry.lookup(SessionDataHolder.getSessionData().cryptoClientId).record()
    }
    @Throws(Exception::class)
    fun getCryptoValue():String? {
        return Registry.lookup(SessionDataHolder.getSessionData().cryptoClientId).value()
    }
    fun refresh()
    fun reset()
    fun hasIdentifiers():Boolean {
        return !getAccountId().isNullOrEmpty() && !getSessionToken().isNullOrEmpty() && !getClientId().isNullOrEmpty() && !getDeviceModel().isNullOrEmpty()
    }
}
