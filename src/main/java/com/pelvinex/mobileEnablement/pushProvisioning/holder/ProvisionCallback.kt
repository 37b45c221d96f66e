/*
 * Carries what the provisioning screens learn back to the SDK: wallet-app activity results,
 * spinner-screen events, and how VCEH card provisioning ended.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.holder

import android.content.Intent
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/**
 * What the provisioning screens report back to the SDK: wallet-app results and the click-to-pay outcome.
 */
interface ProvisionCallback {
    /**
     * The data is nullable, as the wallet app may return no intent.
     */
    fun onActivityResult(
        requestCode: Int,
        data: Intent?,
        isSpinnerScreenAutoLaunched: Boolean,
        isWalletAppLaunchedOnce: Boolean
    )

    fun onActivityResultUI(error: VPError?)

    fun onSpinnerResumeCalled(listener: FetchWalletListener)

    fun onSpinnerScreenFailure(vpErrorType: VPErrorType, error: NetworkError?)

    fun onVCEHCardProvisionFailure(vpErrorType: VPErrorType, error: NetworkError?)

    /**
     * Callers that omit the flag report the wallet app as not yet launched.
     */
    fun onVCEHCardProvisionSuccess(isWalletAppLaunchedOnce: Boolean = false)
}
