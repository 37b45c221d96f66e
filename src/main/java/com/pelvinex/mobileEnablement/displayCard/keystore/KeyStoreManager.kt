package com.pelvinex.mobileEnablement.displayCard.keystore

import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.dms.security.SecureKeyState
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager

/** The state of the device keys of the in-app core's crypto client. */
object KeyStoreManager {
    /**
     * The crypto client's live device token, or [SecureKeyState] when it holds none; throws when the client has no
     * session at all.
     */
    fun getKeyState(): Any =
        Registry.lookup(InAppSdkManager.getPrimaryEnvironment().cryptoClientId).cardConfig
            ?.takeIf { it.expiresAt > System.currentTimeMillis() }
            ?: SecureKeyState
}
