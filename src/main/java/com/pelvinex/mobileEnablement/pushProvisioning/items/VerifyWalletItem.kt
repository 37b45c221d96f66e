/*
 * Pairs a wallet verification request with its ActivationListener, so the flow can run the two
 * together as a ProvisioningItem.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.ActivationListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.ProvisioningRequestHandler2
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class VerifyWalletItem(
    val request: VPVerifyWalletRequest,
    private val provider: ActivationListener
) : ProvisioningItem {
    override fun provider(): ActivationListener {
        return provider
    }

    /**
     * Each run builds a new ProvisioningRequestHandler2 and passes it this item, from which it
     * reads the request and the listener.
     */
    override suspend fun execute(store: StatusStore) = ProvisioningRequestHandler2().handleRequest(this)
}
