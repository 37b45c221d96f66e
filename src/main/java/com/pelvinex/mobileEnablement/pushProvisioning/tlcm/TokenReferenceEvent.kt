/*
 * Records a result for one token reference: the account reference, the token reference id, integer
 * result and reason codes, and a remark, all required and all part of equality and hashing.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

import app.strings.StringUtil2

class TokenReferenceEvent(
    val accountReference: String,
    val tokenReferenceId : String,
    val resultCode : Int,
    val operationReason : Int,
    val remark : String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenReferenceEvent) return false

        if (accountReference != other.accountReference) return false
        if (tokenReferenceId != other.tokenReferenceId) return false
        if (resultCode != other.resultCode) return false
        if (operationReason != other.operationReason) return false
        if (remark != other.remark) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accountReference.hashCode()
        result = 31 * result + tokenReferenceId.hashCode()
        // An Int hashes to its own value, so resultCode 2 and operationReason 0 fold into the
        // 31-based chain as 2 and 0.
        result = 31 * result + resultCode.hashCode()
        result = 31 * result + operationReason.hashCode()
        result = 31 * result + remark.hashCode()
        return result
    }

    override fun toString(): String {
        // The text joins the field values with fragments fetched from StringUtil2 by key.
        return "${StringUtil2.getString("20886")}$accountReference, tokenReferenceId=$tokenReferenceId${StringUtil2.getString("20887")}$resultCode, operationReason=$operationReason${StringUtil2.getString("20888")}$remark)"
    }
}
