/*
 * Pairs a token details request with its TokenDetailsListener, so the flow can run the two
 * together as a ProvisioningItem.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenDetailsListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenDetailsRequestService
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class TokenDetailsItem(
    val request: VPTokenDetailsRequest,
    private val provider: TokenDetailsListener
) : ProvisioningItem {
    override fun provider(): TokenDetailsListener {
        return provider
    }

    /**
     * Each run builds a new TokenDetailsRequestService and passes it this item, from which it
     * reads the request and the listener.
     */
    override suspend fun execute(store: StatusStore) = TokenDetailsRequestService().handleRequest(this)
}
