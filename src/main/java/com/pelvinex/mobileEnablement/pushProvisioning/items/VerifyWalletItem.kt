package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.ActivationListener

class VerifyWalletItem(
    val request: VPVerifyWalletRequest,
    private val provider: ActivationListener
) : ProvisioningItem {
    override fun provider(): ActivationListener {
        return provider
    }
}
