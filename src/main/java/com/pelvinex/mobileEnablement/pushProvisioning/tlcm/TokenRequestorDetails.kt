/*
 * Describes a token requestor by code, name, source, token type and label; all five are required
 * strings, and all five decide equality and the hash.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

import app.strings.StringUtil2

class TokenRequestorDetails(
    val requestorCode: String,
    private val tokenRequestorName: String,
    val requestorSource: String,
    private val tokenType : String,
    val tokenLabel : String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenRequestorDetails) return false

        if (requestorCode != other.requestorCode) return false
        // Name and token type are private, yet equals can read them from the other instance,
        // because Kotlin private means visible within the class, not per object.
        if (tokenRequestorName != other.tokenRequestorName) return false
        if (requestorSource != other.requestorSource) return false
        if (tokenType != other.tokenType) return false
        if (tokenLabel != other.tokenLabel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestorCode.hashCode()
        result = 31 * result + tokenRequestorName.hashCode()
        result = 31 * result + requestorSource.hashCode()
        result = 31 * result + tokenType.hashCode()
        result = 31 * result + tokenLabel.hashCode()
        return result
    }

    override fun toString(): String {
        // The private name and token type are printed here too, so they appear in any text output
        // even though callers cannot read them directly.
        return "${StringUtil2.getString("20816")}$requestorCode, tokenRequestorName=$tokenRequestorName${StringUtil2.getString("20817")}$requestorSource, tokenType=$tokenType${StringUtil2.getString("20818")}$tokenLabel)"
    }
}
