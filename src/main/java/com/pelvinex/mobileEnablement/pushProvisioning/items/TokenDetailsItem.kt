package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenDetailsListener

class TokenDetailsItem(
    val request: VPTokenDetailsRequest,
    private val provider: TokenDetailsListener
) : ProvisioningItem {
    override fun provider(): TokenDetailsListener {
        return provider
    }
}
