/*
 * Holds the same five fields as the status-update request, but with operation type and reason as
 * strings and every field required.
 */
package com.pelvinex.mobileEnablement.tlcmService.remote.data

import app.strings.StringUtil2

data class ApplyTokenLifeCycleRequest(
    val tokenRequestorId:String,
    val tokenReferenceId:String,
    val operationType:String,
    val operationReason:String,
    val encPayload:String
){
  override fun toString(): String {
    // The opening text and three separators come from StringUtil2 keys; the rest are literals.
    return StringUtil2.getString("21135") + tokenRequestorId + ", tokenReferenceId=" + tokenReferenceId +
            StringUtil2.getString("21136") + operationType + ", operationReason=" + operationReason +
            StringUtil2.getString("21137") + encPayload + ")"
  }
}
