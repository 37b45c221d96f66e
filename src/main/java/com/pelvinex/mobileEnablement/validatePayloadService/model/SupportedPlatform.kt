/*
 * Pairs a non-null platform name with a description, and toString joins them between two decoded
 * fragments.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

import app.strings.StringUtil2

data class SupportedPlatform(
    val name: String,
    val description: String
) {
    override fun toString(): String {
        return StringUtil2.decodeStringSecure("21466") + name + ", description=" + description + StringUtil2.decodeStringSecure("21467")
    }
}
