package com.pelvinex.mobileEnablement.pushProvisioning

import app.strings.w55f5cb5f

/**
 *
 * @property signedNonce String
 * @constructor
 */
data class VPInitResponse(
    val signedNonce: String
) {
    /**
     * The nonce appears in full in the returned text.
     */
    override fun toString(): String {
        return w55f5cb5f.k9e76b79c("19429") + signedNonce + ")"
    }
}
