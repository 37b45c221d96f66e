/*
 * Holds an error's code, summary, ErrorReason type and description, with value equality over all
 * four fields and a text form built from them.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

import app.strings.StringUtil2

class TLCMPlugError(var code: String,
                    var summary: String,
                    val type: ErrorReason,
                    var description: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TLCMPlugError) return false

        if (code != other.code) return false
        if (summary != other.summary) return false
        if (type != other.type) return false
        if (description != other.description) return false

        return true
    }

    /**
     * Code, summary and description are mutable and feed this hash, so changing one after the
     * object is stored in a hash-based set or map leaves it unfindable there.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + summary.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "TLCMPlugError(code=$code${StringUtil2.getString("20670")}$summary, type=$type${StringUtil2.getString("20671")}$description)"
    }
}
