package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.WalletCodeProvider

class SupportedWalletCodeItem(
    val request: VPSupportedWalletCode,
    private val provider: WalletCodeProvider
) : ProvisioningItem {
    override fun provider(): WalletCodeProvider {
        return provider
    }
}
