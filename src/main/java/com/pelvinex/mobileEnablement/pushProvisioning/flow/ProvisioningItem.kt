package com.pelvinex.mobileEnablement.pushProvisioning.flow

/**
 * One queued SDK call: its request and the listener its result goes to.
 */
interface ProvisioningItem {
    fun provider(): ProvisioningProvider

    /** The listener told when running the call fails. */
    fun failureCallback(): ProvisioningProvider = provider()
}
