package com.pelvinex.mobileEnablement.pushProvisioning.flow

/**
 * The listener side of one queued SDK call; told when the SDK crashes while it runs the call.
 */
interface ProvisioningProvider {
    fun onSdkCrashed()
}
