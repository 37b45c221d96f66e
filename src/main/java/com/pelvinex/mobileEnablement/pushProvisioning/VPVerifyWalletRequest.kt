package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Context

/**
 * Input for verifying one wallet; both fields are required and neither is nullable.
 */
data class VPVerifyWalletRequest(
    val context: Context, // The application context.
    val walletCode: VPSupportedWalletCode // The wallet that needs to be verified.
)
