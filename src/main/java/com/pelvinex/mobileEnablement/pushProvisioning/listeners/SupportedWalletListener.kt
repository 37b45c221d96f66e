package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's supported-wallets call. */
interface SupportedWalletListener : ProvisioningProvider {
    fun supportedWalletSuccess(response: VPSupportedWalletResponse)
    fun supportedWalletFailure(error: VPError)

    /** The wallets found, as a success response. */
    fun supportedWallets(wallets: List<VPSupportedWallet>) = supportedWalletSuccess(VPSupportedWalletResponse(wallets))
}
