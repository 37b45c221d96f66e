package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

/**
 * A token status change: which token, the operation type and reason, and the session's payload.
 */
class TLCMPlugTokenOperation(
    private val requestorId: String,
    private val referenceId: String,
    private val operationType: Int,
    private val operationReason: Int,
    private val sessionId: String
) {
    fun getWalletAccountId(): String = requestorId

    fun getTokenReferenceId(): String = referenceId

    fun getStatus(): Int = operationType

    fun getReasonCode(): Int = operationReason

    fun getDetail(): String = sessionId
}
