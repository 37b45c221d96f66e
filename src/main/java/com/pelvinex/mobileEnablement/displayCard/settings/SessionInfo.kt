/*
 * Describes a session's identifiers and its crypto token. Implementers supply the account, session
 * token, client id, device model, refresh and reset. Default methods read Build.MANUFACTURER and
 * fetch the crypto record, value and timestamp from Registry, keyed by the crypto client id in the
 * current session data. isExpired and hasIdentifiers combine these values into checks.
 */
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
        return Registry.lookup(SessionDataHolder.getSessionData().cryptoClientId).lastUpdated
    }
    fun getClientId():String?
    fun getManufacturer():String? {
        return Build.MANUFACTURER
    }

    fun getDeviceModel():String?

    @Throws(Exception::class)
    fun getCryptoRecord():ExpiringToken? {
        return Registry.lookup(SessionDataHolder.getSessionData().cryptoClientId).cardConfig
    }
    @Throws(Exception::class)
    fun getCryptoValue():String? {
        return Registry.lookup(SessionDataHolder.getSessionData().cryptoClientId).token
    }
    /** True when the crypto client's token has no record or its lifetime is over. */
    @Throws(Exception::class)
    fun isExpired():Boolean {
        // A missing record counts as expired, and so does an expiresAt equal to the current time.
        return getCryptoRecord()?.let { it.expiresAt <= System.currentTimeMillis() } ?: true
    }
    /** The key of the crypto client whose token this session uses. */
    fun getTokenKey():String {
        // Unlike the crypto getters above, which use getSessionData(), this reads the id from
        // environmentConfiguration.
        return SessionDataHolder.environmentConfiguration.cryptoClientId
    }
    fun refresh()
    fun reset()
    fun hasIdentifiers():Boolean {
        // All four values must be non-null and non-empty. The check stops at the first one that is
        // missing.
        return !getAccountId().isNullOrEmpty() && !getSessionToken().isNullOrEmpty() && !getClientId().isNullOrEmpty() && !getDeviceModel().isNullOrEmpty()
    }
}
