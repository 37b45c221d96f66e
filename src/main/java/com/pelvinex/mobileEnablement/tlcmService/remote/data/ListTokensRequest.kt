/*
 * Pairs a required payload with optional token metadata, null by default.
 */
package com.pelvinex.mobileEnablement.tlcmService.remote.data

import app.strings.StringUtil2

data class ListTokensRequest(val encPayload:String,val tokenMetaData:TokenMetaData? = null) {
  override fun toString(): String {
    // A null tokenMetaData prints as null; otherwise its own toString is used.
    return StringUtil2.getString("21104") + encPayload + ", tokenMetaData=" + tokenMetaData +
            StringUtil2.getString("21105")
  }
}
