package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

/**
 * One token of the card as the token life-cycle service lists it.
 */
class TLCMPlugTokenRequest(
    requestorId: String,
    requestorName: String,
    referenceId: String,
    type: String,
    status: String
) {
    val tokenRequestorId = requestorId
    val tokenRequestorName = requestorName
    val tokenReferenceId = referenceId
    val tokenType = type
    val tokenStatus = status
}
