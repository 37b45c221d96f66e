package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

/**
 * The answer to asking the wallet for its active wallet.
 */
interface ProvisionCallback {
    fun onWalletState(state: WalletState)
}
