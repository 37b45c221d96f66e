/*
 * Reports a cancelled provisioning flow: with activatePendingToken set it sends a user-cancelled
 * error to the wallet verification listener, otherwise it reports success with status
 * AlreadyProvisioned for the device.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper

internal class ResultCanceledAction(
    private val activatePendingToken: Boolean,
    private val impl: VisaVCEHPushProvisioningInterfaceImpl,
    private val device: VPSupportedDevice,
) {
    suspend fun run() {
        if (this.activatePendingToken) {
            val error = ErrorMapper.fromNetworkError(VPErrorType.CancelledByUser)

            // With no verifyWalletListener set, the elvis returns and the cancellation goes
            // unreported.
            this.impl.verifyWalletListener?.verifyWalletFailure(this.impl, error) ?: return
        } else {

            // This branch always reports success on the main listener, never an error.
            val value = this.impl.listener
            value.cardProvisioningSuccess(this.impl, VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned, this.device))
        }
    }
}
