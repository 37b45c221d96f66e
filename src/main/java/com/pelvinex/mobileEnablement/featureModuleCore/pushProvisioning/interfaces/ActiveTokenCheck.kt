/*
 * Checks a device's token state and tells the wallet listener held by the provisioning interface
 * either that the card is already provisioned or that verification failed because the payment
 * method was removed.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the wallet verification result once a provisioning activity was cancelled:
 * an already active token counts as provisioned, anything else as a removed payment method.
 */
internal class ActiveTokenCheck(
    private val device: VPSupportedDevice?,
    private val impl: VisaVCEHPushProvisioningInterfaceImpl
) : suspend (CoroutineScope) -> Unit? {

    /**
     * Returns Unit only when a listener was notified and null when none is set, so the caller can
     * tell whether the result was delivered.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // A null device gives a null status, which takes the failure path below.
        val tokenStatus: VPDeviceTokenStatus? = device?.deviceTokenStatus
        if (tokenStatus == VPDeviceTokenStatus.TOKEN_STATE_ACTIVE) {
            // The listener is read from impl at call time, so the current registration is used.
            val listener: VPVerifyWalletListener? = impl.verifyWalletListener
            if (listener != null) {
                listener.verifyWalletSuccess(impl, VPVerifyWalletResponse(VPProvisionStatus.AlreadyProvisioned, device))
                return Unit
            }
            return null
        }
        // Any status other than active, including null, is reported as a removed payment method.
        val error: VPError = ErrorMapper.createError(VPErrorType.PaymentMethodRemoved)
        val listener: VPVerifyWalletListener? = impl.verifyWalletListener
        if (listener != null) {
            listener.verifyWalletFailure(impl, error)
            return Unit
        }
        return null
    }
}
