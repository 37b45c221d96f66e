/*
 * Serializable error entry with an optional message that outside code can read but not set, and a
 * required location.
 */
package com.pelvinex.mobileEnablement.pushProvisioningService.model

import app.strings.StringUtil2
import java.io.Serializable

class ErrorMessageItem : Serializable {
    var message: String? = null
        private set

    /**
     * location is lateinit, so equals, hashCode and toString all throw
     * UninitializedPropertyAccessException until it has been assigned, because each of them reads
     * it.
     */
    lateinit var location: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorMessageItem) return false

        if (message != other.message) return false
        if (location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        result = 31 * result + location.hashCode()
        return result
    }

    override fun toString(): String {
        return "${StringUtil2.getString("20986")}$message, location=$location${StringUtil2.getString("20987")}"
    }


}
