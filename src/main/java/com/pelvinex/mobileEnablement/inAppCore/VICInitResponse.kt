/*
 * Carries a signed nonce as a value with its own string output.
 */
package com.pelvinex.mobileEnablement.inAppCore

import app.strings.StringDecoder

data class VICInitResponse(
    val signedNonce: String
) {
    override fun toString(): String {
        return "VICInitResponse(signedNonce=" + signedNonce + StringDecoder.decodeStringSecure("19441")
    }
}
