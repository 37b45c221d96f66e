/*
 * Wraps a list of VPSupportedWallet entries as one response object.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPSupportedWalletResponse(val wallets: List<VPSupportedWallet>)
