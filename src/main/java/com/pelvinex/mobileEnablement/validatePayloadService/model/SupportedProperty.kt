/*
 * Holds an optional property type name and value.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

import app.strings.StringUtil2

data class SupportedProperty(
    val propertyTypeName: String? = StringUtil2.decodeStringSecure("21433"),
    val propertyTypeValue: String? = StringUtil2.decodeStringSecure("21433")
) {

    override fun toString(): String {
        return "SupportedProperty(propertyTypeName=" + propertyTypeName + StringUtil2.decodeStringSecure("21434") + propertyTypeValue + ")"
    }

}
