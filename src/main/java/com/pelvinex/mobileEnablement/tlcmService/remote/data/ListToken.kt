/*
 * Describes one token with five required string fields and a string form covering each.
 */
package com.pelvinex.mobileEnablement.tlcmService.remote.data

import app.strings.StringUtil2

data class ListToken(
  val tokenRequestorId:String,
  val tokenRequestorName:String,
  val tokenReferenceId:String,
  val tokenType:String,
  val tokenStatus:String
){
  override fun toString(): String {
    // The prefix and two separators are looked up in StringUtil2 by key.
    return StringUtil2.getString("21068") + tokenRequestorId + ", tokenRequestorName=" + tokenRequestorName +
            StringUtil2.getString("21069") + tokenReferenceId + ", tokenType=" + tokenType +
            StringUtil2.getString("21070") + tokenStatus + ")"
  }
}
