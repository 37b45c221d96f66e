package com.pelvinex.mobileEnablement.mepAnalytics.session

/**
 * The expiry tracking of a device session's token.
 */
interface DeviceSession {
    val isTokenActive: Boolean

    fun cancelExpiry()

    fun scheduleExpiry(expiryMillis: Long, refresher: SessionLifecycle)
}
