/*
 * Carries an optional wallet account id and wallet tag, both defaulting to null; two instances are
 * equal when both values match, nulls included.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

import app.strings.StringUtil2

class TLCMPlugTokenMetaData(
    val clientWalletAccountId: String? = null,
    val clientWalletTag : String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TLCMPlugTokenMetaData) return false

        if (clientWalletAccountId != other.clientWalletAccountId) return false
        if (clientWalletTag != other.clientWalletTag) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0: with no account id and tag "a" the result is 31 * 0 + 97 = 97.
        var result = clientWalletAccountId?.hashCode() ?: 0
        result = 31 * result + (clientWalletTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TLCMPlugTokenMetaData(clientWalletAccountId=$clientWalletAccountId${StringUtil2.getString("20859")}$clientWalletTag)"
    }
}
