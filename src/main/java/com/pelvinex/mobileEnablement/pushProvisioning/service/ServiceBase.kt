package com.pelvinex.mobileEnablement.pushProvisioning.service

/**
 * A service the SDK registers with the service locator, under its id.
 */
interface ServiceBase {
    fun getServiceId(): String
}
