/*
 * Holds two optional token fields, null by default.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

import app.strings.StringUtil2

data class VTLTokenMetaData(
  val clientWalletAccountId: String? = null,
  val tokenLast4: String? = null
) {
  override fun toString(): String {
    // Null fields print as null; the separator between them comes from StringUtil2.
    return "VTLTokenMetaData(clientWalletAccountId=" + clientWalletAccountId + StringUtil2.getString("20988") +
            tokenLast4 + ")"
  }
}
