package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardProvider

class CardProvisioningItem(
    val request: VPCardProvisioningRequest,
    private val provider: CardProvider
) : ProvisioningItem {
    override fun provider(): CardProvider {
        return provider
    }
}
