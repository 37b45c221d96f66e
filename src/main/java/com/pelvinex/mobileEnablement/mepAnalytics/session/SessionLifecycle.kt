package com.pelvinex.mobileEnablement.mepAnalytics.session

/**
 * Starts and ends a device session; both suspend.
 */
interface SessionLifecycle {
    suspend fun startSession()

    suspend fun endSession()
}
