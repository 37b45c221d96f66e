/*
 * TokenExpiryRefreshJob launches a separate timer coroutine in the given scope, then suspends for
 * 90% of the expiry time and starts a new session through the lifecycle. Log lines mark the start
 * of the wait and the moment of the refresh.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileFoundation.dataProvider.Logger

import app.strings.StringUtil2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TokenExpiryRefreshJob(
    private val expiryMillis: Long,
    private val refresher: SessionLifecycle,
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        // Integer math refreshes early: an expiry of 60000 ms gives 54000 ms.
        val expiry = expiryMillis * 9 / 10

        // launch returns immediately, so the timer coroutine runs alongside the delay below.
        scope.launch { runExpiryTimer(expiryMillis, refresher) }

        Logger.log("mepAnalytics Starting refresh token expiry for $expiry${StringUtil2.lookup("20121")}${System.currentTimeMillis()}")

        delay(expiry)

        Logger.log("mepAnalytics Proactive Token Refresh at ${System.currentTimeMillis()}")

        refresher.startSession()

    }

    private suspend fun runExpiryTimer(expirary: Long, refresher: SessionLifecycle) {

    }


}
