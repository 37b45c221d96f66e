/*
 * Unlike the other items, carries no request and holds only the CardDataProvider that receives the
 * wallet configuration outcome.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardDataProvider
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.WalletConfigRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class WalletConfigItem(
    private val provider: CardDataProvider
) : ProvisioningItem {
    override fun provider(): CardDataProvider {
        return provider
    }

    /**
     * Each run builds a new WalletConfigRequestHandler and passes it this item.
     */
    override suspend fun execute(store: StatusStore) = WalletConfigRequestHandler().handleRequest(this)
}
