/*
 * Pairs a card provisioning request with its CardProvider callbacks, so the flow can run the two
 * together as a ProvisioningItem.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardProvider
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class CardProvisioningItem(
    val request: VPCardProvisioningRequest,
    private val provider: CardProvider
) : ProvisioningItem {
    override fun provider(): CardProvider {
        return provider
    }

    /**
     * Each run builds a new ProvisioningRequestHandler and passes it this item, from which it
     * reads the request and the provider.
     */
    override suspend fun execute(store: StatusStore) = ProvisioningRequestHandler().handleEvent(this)
}
