package com.pelvinex.mobileEnablement.module.inAppCore

/** The session timer of the in-app core's initializer. */
interface InitializerApi {
    fun stopTimer()

    fun scheduleJob(delayMillis: Long, callbacks: SessionTimerCallbacks)

    fun isJobActive(): Boolean
}
