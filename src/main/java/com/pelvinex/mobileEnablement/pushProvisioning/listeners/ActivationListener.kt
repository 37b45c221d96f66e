package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's wallet verification (token activation); the device updates may go unheard. */
interface ActivationListener : ProvisioningProvider {
    fun activateTokenSuccess(response: VPVerifyWalletResponse)
    fun activateTokenFailure(error: VPError)
    fun onDeviceRefreshed(device: VPSupportedDevice?) {}
    fun onDeviceStatusUpdated(device: VPSupportedDevice?) {}
}
