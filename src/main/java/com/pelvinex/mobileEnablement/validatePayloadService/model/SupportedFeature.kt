/*
 * Describes a feature by description and code together with the SupportedPlatform values it lists.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

import app.strings.StringUtil2

data class SupportedFeature(
    val description: String,
    val code: String,
    val supportivePlatforms: List<SupportedPlatform>
) {
    override fun toString(): String {
        // The platform list is rendered by List.toString, which calls each SupportedPlatform's own
        // toString.
        return StringUtil2.decodeStringSecure("21496") + description + ", code=" + code + StringUtil2.decodeStringSecure("21497") + supportivePlatforms + ")"
    }
}
