package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * Represents the token details object of list token response
 */
data class VTLTokenDetails(
    /**
     * ID of the token requestor
     */
    val tokenRequestorId: String,
    /**
     * Name of the token requestor
     */
    val tokenRequestorName: String,
    /**
     * Token reference id
     */
    val tokenReferenceId : String,
    /**
     * Token type
     */
    val tokenType: String,
    /**
     * Token status
     */
    val tokenStatus: String
)
