package com.pelvinex.mobileEnablement.mepAnalytics.session

/**
 * Told when the device has been authenticated with the device-management service.
 */
fun interface SessionCallback {
    fun onAuthenticated()
}
