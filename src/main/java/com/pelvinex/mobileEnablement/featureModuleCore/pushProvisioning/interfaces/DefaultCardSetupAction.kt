/*
 * Reports a card setup as already provisioned through the listener held by the given interface
 * implementation, choosing the callback from the pending-token flag.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse

/**
 * Keeps no state of its own; every callback and listener is read from the interface implementation
 * passed to run.
 */
internal object DefaultCardSetupAction {
    /**
     * Reports the card as already provisioned, either to the verify-wallet listener
     * (skipped when none is set) or to the push provisioning listener.
     */
    fun run(
        activatePendingToken: Boolean,
        interfaceImpl: VisaVCEHPushProvisioningInterfaceImpl,
        device: VPSupportedDevice
    ) {
        // Both branches send AlreadyProvisioned with the same device, wrapped in a different
        // response type for each callback.
        if (activatePendingToken) {
            interfaceImpl.verifyWalletListener?.verifyWalletSuccess(
                interfaceImpl, VPVerifyWalletResponse(
                    VPProvisionStatus.AlreadyProvisioned, device
                )
            )
        } else {
            // Unlike the verify branch, listener is called directly rather than through a safe
            // call.
            interfaceImpl.listener.cardProvisioningSuccess(
                interfaceImpl, VPCardProvisioningResponse(
                    VPProvisionStatus.AlreadyProvisioned, device

                )
            )
        }
    }

}
