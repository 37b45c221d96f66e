/*
 * Pairs a provisioning status with an optional supported-device value.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPCardProvisioningResponse (val walletStatus: VPProvisionStatus,
                                       val vpSupportedDevice: VPSupportedDevice? = null)
