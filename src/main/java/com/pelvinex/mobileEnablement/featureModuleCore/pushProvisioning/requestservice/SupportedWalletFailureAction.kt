/*
 * Reports a failed supported-wallet fetch. The optional fetch callback is dismissed, the error
 * type and network error are mapped into one error, and that error goes to the handler's wallet
 * listener.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

internal class SupportedWalletFailureAction(
    private val walletCallback: FetchWalletListener?,
    private val errorType: VPErrorType,
    private val networkError: NetworkError,
    private val handler: WalletProvisioningHandler
) {

    suspend fun run(): Unit? {
        walletCallback?.onDismiss()

        val error = ErrorMapper.fromNetworkError(errorType, networkError)
        val walletListener = handler.walletListener

        // Returns null when the handler has no wallet listener, but the dismiss and the mapping
        // still happen first.
        return walletListener?.run {
            supportedWalletFailure(error)
        }
    }
}
