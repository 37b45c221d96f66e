/*
 * Holds two optional strings, clientWalletAccountId and tokenLast4, both defaulting to null.
 */
package com.pelvinex.mobileEnablement.tlcmService.remote.data

import app.strings.StringUtil2

data class TokenMetaData(
    val clientWalletAccountId: String? = null,
    val tokenLast4: String? = null
) {
    /**
     * String concatenation renders a null field as the text null rather than skipping it.
     */
    override fun toString(): String {
        return StringUtil2.decodeStringSecure("21170") +
                clientWalletAccountId +
                ", tokenLast4=" +
                tokenLast4 +
                StringUtil2.decodeStringSecure("21171")
    }
}
