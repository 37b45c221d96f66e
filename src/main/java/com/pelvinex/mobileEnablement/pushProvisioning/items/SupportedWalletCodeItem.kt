/*
 * Pairs a supported-wallet-code request with its WalletCodeProvider callbacks, so the flow can run
 * the two together as a ProvisioningItem.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.WalletCodeProvider
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.SamsungPayRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class SupportedWalletCodeItem(
    val request: VPSupportedWalletCode,
    private val provider: WalletCodeProvider
) : ProvisioningItem {
    override fun provider(): WalletCodeProvider {
        return provider
    }

    /**
     * Each run builds a new SamsungPayRequestHandler and passes it this item, from which it reads
     * the request and the provider.
     */
    override suspend fun execute(store: StatusStore) = SamsungPayRequestHandler().handleProvisionRequest(this)
}
