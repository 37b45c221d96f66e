/*
 * Immutable single-field value carrying a signedNonce string; equality compares that field only.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

data class VTLInitResponse(
    val signedNonce: String
)
