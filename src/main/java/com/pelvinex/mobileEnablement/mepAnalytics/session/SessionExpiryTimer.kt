/*
 * Waits a fixed number of milliseconds, logs the start and end times, then ends the session
 * through the supplied lifecycle.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import app.strings.StringDecoder
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits for the token lifetime to pass, then ends the session.
internal class SessionExpiryTimer(
        private val expiryMillis: Long,
        private val sessionManager: SessionLifecycle
) {

    suspend fun runExpiryTimer(scope: CoroutineScope) {
        val now = System.currentTimeMillis()
        Logger.log("mepAnalytics Starting token expiry for $expiryMillis${StringDecoder.decodeStringSecure("20247")}$now")

        // delay is cancellable, so cancelling the calling coroutine early skips endSession; zero
        // or negative values end the session at once.
        delay(expiryMillis)

        Logger.log("mepAnalytics Token expired at ${System.currentTimeMillis()}")
        sessionManager.endSession()
    }
}
