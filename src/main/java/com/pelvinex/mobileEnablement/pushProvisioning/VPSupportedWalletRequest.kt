/*
 * Request holding the encPayload string and an optional map of extra values, null by default.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPSupportedWalletRequest(
    val encPayload: String,
    val otherInfo: Map<String, Any>? = null
)
