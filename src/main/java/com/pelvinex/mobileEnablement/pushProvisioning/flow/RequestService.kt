package com.pelvinex.mobileEnablement.pushProvisioning.flow

/**
 * Runs queued calls of kind [E], whose results go to a listener of type [C].
 */
interface RequestService<C : ProvisioningProvider, E : ProvisioningItem> {
    suspend fun handleEvent(event: E)
}
