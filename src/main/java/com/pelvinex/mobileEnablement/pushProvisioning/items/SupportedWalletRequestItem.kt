package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.SupportedWalletListener

class SupportedWalletRequestItem(
    val request: VPSupportedWalletRequest,
    private val provider: SupportedWalletListener
) : ProvisioningItem {
    override fun provider(): SupportedWalletListener {
        return provider
    }
}
