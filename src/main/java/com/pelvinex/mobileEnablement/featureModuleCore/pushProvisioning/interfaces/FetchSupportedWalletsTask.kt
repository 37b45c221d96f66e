/*
 * Runs the supported-wallet lookup through fetchSupportedWalletList and completes the shared
 * deferred with its result, so coroutines awaiting that deferred resume with the list.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import kotlinx.coroutines.CompletableDeferred

/**
 * The caller creates and awaits the deferred; this class only completes it.
 */
internal class FetchSupportedWalletsTask(
    private val supportedWalletDeferred: CompletableDeferred<List<VPSupportedWallet>>,
    private val impl: VisaVCEHPushProvisioningInterfaceImpl,
    private val request: VPSupportedWalletRequest,
    private val fetchWalletListener: FetchWalletListener,
) {
    // Loads the supported wallet list and hands it to the waiting deferred.
    suspend fun execute() {
        // If the deferred is already completed or cancelled, complete returns false and the list
        // is dropped, so a second execute never changes what awaiters received.
        supportedWalletDeferred.complete(
            VisaVCEHPushProvisioningInterfaceImpl.fetchSupportedWalletList(impl, request, fetchWalletListener)
        )
    }
}
