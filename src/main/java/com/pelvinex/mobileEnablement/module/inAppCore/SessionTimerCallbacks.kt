package com.pelvinex.mobileEnablement.module.inAppCore

/** What the session timer does when its delay is over. */
interface SessionTimerCallbacks {
    suspend fun refreshToken(): Result<*>

    suspend fun isOnline(): Boolean

    fun getTimerDelay(): Long

    suspend fun suspendCheckLoop()

    suspend fun onSessionInvalid(error: Throwable?)
}
