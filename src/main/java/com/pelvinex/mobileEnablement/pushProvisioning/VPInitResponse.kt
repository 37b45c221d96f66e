/*
 * Holds the signed nonce of an init response; toString wraps it in a looked-up prefix.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import app.strings.StringUtil2

/**
 *
 * @property signedNonce String
 * @constructor
 */
data class VPInitResponse(
    val signedNonce: String
) {
    override fun toString(): String {
        return StringUtil2.lookup("19429") + signedNonce + ")"
    }
}
