/*
 * Names the wallet, by its VPSupportedWalletCode, whose token details are requested.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPTokenDetailsRequest(val walletCode: VPSupportedWalletCode)
