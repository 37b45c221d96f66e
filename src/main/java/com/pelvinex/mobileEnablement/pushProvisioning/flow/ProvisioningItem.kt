package com.pelvinex.mobileEnablement.pushProvisioning.flow

import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

/**
 * One queued SDK call: its request and the listener its result goes to.
 */
interface ProvisioningItem {
    fun provider(): ProvisioningProvider

    /** The listener told when running the call fails. */
    fun failureCallback(): ProvisioningProvider = provider()

    /** Runs the call through the handler of its kind. */
    suspend fun execute(store: StatusStore)
}
