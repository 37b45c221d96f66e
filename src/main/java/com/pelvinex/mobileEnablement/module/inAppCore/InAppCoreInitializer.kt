/*
 * Starts an in-app session once a token lifetime has elapsed. A private task converts the lifetime
 * from seconds to milliseconds, suspends the calling coroutine for that long, logs the expiry time
 * and then calls the session controller.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import app.strings.StringDecoder
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class InAppCoreInitializer {

    private class TokenExpiryTask(
        private val tokenLifetimeSeconds: Long,
        private val tokenHandler: InAppSessionController
    ) {

        // Waits for the token lifetime to pass, then hands over to the session controller.
        suspend fun runSuspend(scope: CoroutineScope) {
            // For example, a lifetime of 300 seconds gives 300000 ms.
            val tokenLifetimeMillis = tokenLifetimeSeconds * 1000
            Logger.log("Starting token expiry for $tokenLifetimeMillis${StringDecoder.decode("19781")}${System.currentTimeMillis()}")

            val delayTimeMillis = tokenLifetimeSeconds * 1000
            // Suspends without blocking a thread, and cancelling the calling coroutine ends the
            // wait here, so the session is never started.
            delay(delayTimeMillis)
            Logger.log("Token expired at ${System.currentTimeMillis()}")
            tokenHandler.startInAppSession()
        }
    }

}
