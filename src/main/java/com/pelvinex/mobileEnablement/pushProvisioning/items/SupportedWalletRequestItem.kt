/*
 * Wraps a supported-wallet request with the SupportedWalletListener that receives its outcome, and
 * execute hands the item to a new WalletProvisioningHandler.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.items

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.SupportedWalletListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.WalletProvisioningHandler
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore

class SupportedWalletRequestItem(
    val request: VPSupportedWalletRequest,
    private val provider: SupportedWalletListener
) : ProvisioningItem {
    /** A run of the call that a screen waits on: whatever its outcome, [onDone] follows. */
    constructor(request: VPSupportedWalletRequest, onDone: () -> Unit) : this(request, object : SupportedWalletListener {
        // Success, failure and crash all call onDone with no argument, so a caller using this
        // constructor learns only that the call ended, not how it ended or with what response or
        // error.
        override fun supportedWalletSuccess(response: VPSupportedWalletResponse) = onDone()
        override fun supportedWalletFailure(error: VPError) = onDone()
        override fun onSdkCrashed() = onDone()
    })

    override fun provider(): SupportedWalletListener {
        return provider
    }

    /**
     * The handler gets this item, so it reaches the listener that is either passed in or built by
     * the secondary constructor.
     */
    override suspend fun execute(store: StatusStore) = WalletProvisioningHandler().handleRequest(this)
}
