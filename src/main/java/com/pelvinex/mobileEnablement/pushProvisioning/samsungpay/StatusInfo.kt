/*
 * Message and numeric status pair; both are nullable and must be passed explicitly, having no
 * defaults.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import app.strings.StringDecoder

data class StatusInfo(
    var message: String?,
    var status: Int?
) {
    override fun toString(): String =
        StringDecoder.decodeStringSecure("21457") + message + ", status=" + status +
            StringDecoder.decodeStringSecure("21458")
}
