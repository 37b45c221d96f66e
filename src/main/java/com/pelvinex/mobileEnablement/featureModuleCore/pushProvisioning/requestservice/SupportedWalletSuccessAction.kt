package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener

internal class SupportedWalletSuccessAction(
    private val walletCallback: FetchWalletListener?,
    private val handler: WalletProvisioningHandler,
    private val supportedWallets: List<VPSupportedWallet>
) {

    /**
     * onDismiss fires first, even when no wallet listener is registered; the result is null when
     * there is no listener.
     */
    suspend fun run(): Unit? {
        walletCallback?.onDismiss()

        val walletListener = handler.walletListener
        return walletListener?.run {
            supportedWalletSuccess(
                VPSupportedWalletResponse(
                    wallets = supportedWallets
                )
            )
        }
    }
}
