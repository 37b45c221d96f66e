/*
 * An Environment value that pairs a name with a base URL; two instances are equal when both
 * strings match, and the hash is built from those same fields.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.environment

import app.strings.StringUtil2

class BaseUrlEnvironment(private val name: String, val baseUrl: String) : Environment() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseUrlEnvironment) return false

        if (name != other.name) return false
        if (baseUrl != other.baseUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // The 31-multiplier combination uses the same two fields as equals, so equal instances
        // hash alike.
        result = 31 * result + baseUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return StringUtil2.decode("19790") + name + ", baseUrl=" + baseUrl + StringUtil2.decode("19791")
    }
}
