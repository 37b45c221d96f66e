package com.pelvinex.mobileEnablement.pushProvisioning.flow

/**
 * Runs the SDK's queued calls.
 */
interface ActionDispatcher {
    fun dispatchAction(item: ProvisioningItem)
}
