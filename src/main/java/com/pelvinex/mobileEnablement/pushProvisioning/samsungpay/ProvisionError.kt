/*
 * Pair of mutable error text fields for a provisioning failure, both defaulting to an empty string
 * but nullable.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import app.strings.StringDecoder

data class ProvisionError(
    var error: String? = "",
    var errorReason: String? = ""
) {
    override fun toString(): String =
        StringDecoder.decodeStringSecure("21054") + error + ", errorReason=" + errorReason +
            StringDecoder.decodeStringSecure("21055")
}
