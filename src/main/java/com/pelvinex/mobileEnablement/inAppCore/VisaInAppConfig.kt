/*
 * Holds the environment, app id and optional extra settings used for setup, with its own string
 * output.
 */
package com.pelvinex.mobileEnablement.inAppCore

import app.strings.StringDecoder

data class VisaInAppConfig(
    val environment: VisaInAppEnvironment,
    val appId: String,
    val otherInfo: Map<String, Any>? = null
) {
    override fun toString(): String {
        // A null otherInfo prints as null, while a map prints its entries.
        return "VisaInAppConfig(environment=" + environment.toString() +
                StringDecoder.decodeStringSecure("19417") + appId + ", otherInfo=" +
                otherInfo + StringDecoder.decodeStringSecure("19418")
    }

}
