/*
 * Pairs a token status update request with its TokenStatusListener, so the flow can run the two
 * together as a ProvisioningItem.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenStatusListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenStatusRequestService
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class UpdateTokenStatusItem(
    val request: VPUpdateTokenStatusRequest,
    private val provider: TokenStatusListener
) : ProvisioningItem {
    override fun provider(): TokenStatusListener {
        return provider
    }

    /**
     * Each run builds a new TokenStatusRequestService and passes it this item, from which it reads
     * the request and the listener.
     */
    override suspend fun execute(store: StatusStore) = TokenStatusRequestService().process(this)
}
