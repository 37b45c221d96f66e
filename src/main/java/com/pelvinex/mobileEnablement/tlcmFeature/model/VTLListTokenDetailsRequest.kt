/*
 * Request value with a required encPayload; tokenMetaData is optional and defaults to null.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

data class VTLListTokenDetailsRequest(
    val encPayload: String,
    val tokenMetaData: VTLTokenMetaData? = null
)
