/*
 * Error value with a code, a VTLErrorType and correlationId; description defaults to empty.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

data class VTLError(
    val code: String,
    val description: String = "",
    val type: VTLErrorType,
    val correlationId: String
)
