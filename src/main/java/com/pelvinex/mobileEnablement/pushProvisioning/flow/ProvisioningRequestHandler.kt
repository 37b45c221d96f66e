package com.pelvinex.mobileEnablement.pushProvisioning.flow

/**
 * Runs one kind of queued SDK call, whose results go to a listener of type [L]. Each handler names its
 * entry after what it does; the three names lead to the one a handler overrides.
 */
interface ProvisioningRequestHandler<L : ProvisioningProvider, I : ProvisioningItem> {
    suspend fun handleRequest(request: I): Unit = process(request)

    suspend fun process(item: I): Unit = handleProvisionRequest(item)

    suspend fun handleProvisionRequest(item: I): Unit = handleRequest(item)
}
