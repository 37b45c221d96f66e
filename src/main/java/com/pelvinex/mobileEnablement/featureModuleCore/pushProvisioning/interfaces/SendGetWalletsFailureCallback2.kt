/*
 * Ends a failed wallet fetch by dismissing the optional listener and passing a mapped error to the
 * owner's listener.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

internal fun sendGetWalletsFailureCallback2(
    listener: FetchWalletListener?,
    vpErrorType: VPErrorType,
    networkError: NetworkError,
    owner: VisaVCEHPushProvisioningInterfaceImpl
) {
    // A null fetch listener is skipped, but the failure below is still reported.
    listener?.onDismiss()

    val mappedError = ErrorMapper.fromNetworkError(vpErrorType, networkError)

    owner.listener.supportedWalletFailure(owner, mappedError)
}
