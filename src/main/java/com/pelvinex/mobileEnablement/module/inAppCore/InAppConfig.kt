/*
 * Holds environment, app id and optional extras as a data class with a custom toString.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import app.strings.StringDecoder

data class InAppConfig(
    val environment: String,
    val appId: String,
    val otherInfo: Map<String, Any>? = null
) {
    /**
     * Joins the fields with decoded fragments; a null otherInfo prints as "null".
     */
    override fun toString(): String {
        return "InAppConfig(environment=" +
                environment + StringDecoder.decodeStringSecure("18986") +
                appId + ", otherInfo=" +
                otherInfo.toString() + StringDecoder.decodeStringSecure("18987")
    }
}
