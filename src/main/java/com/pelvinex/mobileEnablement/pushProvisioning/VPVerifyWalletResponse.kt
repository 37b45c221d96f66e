package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * vpSupportedDevice defaults to null, so a status alone forms a valid response.
 */
data class VPVerifyWalletResponse(
    val walletStatus: VPProvisionStatus, // The verify wallet status.
    val vpSupportedDevice: VPSupportedDevice? = null // The supported device.

)
