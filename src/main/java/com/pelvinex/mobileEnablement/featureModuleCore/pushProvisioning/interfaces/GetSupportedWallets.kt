package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileFoundation.dataProvider.Logger

/**
 * File-private and suspending, so it is callable only from a coroutine in this file.
 */
private suspend fun VisaVCEHPushProvisioningInterfaceImpl.getSupportedWallets(walletRequest: VPSupportedWalletRequest) {
    Logger.log("getSupportedWallets : $walletRequest")

    // Keep the request, then fetch the supported wallets for it
    setWalletRequest(walletRequest)
    fetchSupportedWallets(walletRequest)
}
