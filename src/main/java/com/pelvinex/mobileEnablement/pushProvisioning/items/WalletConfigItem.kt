package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardDataProvider

class WalletConfigItem(
    private val provider: CardDataProvider
) : ProvisioningItem {
    override fun provider(): CardDataProvider {
        return provider
    }
}
