/*
 * Names a wallet by code, with integer codes for the operation type and its reason.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPUpdateTokenStatusRequest(
    val walletCode: VPSupportedWalletCode,
    val operationType: Int,
    val operationReason: Int
)
