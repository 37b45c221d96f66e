/*
 * Carries ids, integer operation codes and a payload for a token status update.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

import app.strings.StringUtil2

data class VTLUpdateTokenStatusRequest(
  val tokenRequestorId:String,
  val tokenReferenceId:String,
  val operationType:Int,
  val operationReason:Int,
  val encPayload:String
){
  override fun toString(): String {
    // Alternates literal separators with StringUtil2 lookups by key; the closing text also comes
    // from a lookup.
    return "VTLUpdateTokenStatusRequest(tokenRequestorId=" + tokenRequestorId + StringUtil2.getString("21035") +
            tokenReferenceId + ", operationType=" + operationType + StringUtil2.getString("21036") + operationReason +
            ", encPayload=" + encPayload + StringUtil2.getString("21037")
  }
}
