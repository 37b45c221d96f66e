/*
 * Reports an unsupported wallet to the token details provider: runSuspend maps
 * VPErrorType.TLCMUnsupportedWallet through ErrorMapper.fromNetworkError and passes the result to
 * the provider's getTokenDetailsFailure.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.items.TokenDetailsItem

import kotlinx.coroutines.CoroutineScope

class UnsupportedWalletReporter(private val provisioner: TokenDetailsItem) {
    suspend fun runSuspend(scope: CoroutineScope) {
        provisioner.provider().getTokenDetailsFailure(ErrorMapper.fromNetworkError(VPErrorType.TLCMUnsupportedWallet))
    }
}
