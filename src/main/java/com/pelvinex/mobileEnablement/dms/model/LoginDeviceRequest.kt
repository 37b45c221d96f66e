/*
 * Carries the fields of a device login request, which Gson maps to the snake_case JSON keys in
 * each SerializedName annotation. Every field is nullable and defaults to null, so callers set
 * only the ones they need. Equality and hashing are written by hand rather than generated.
 */
package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Arrays

data class LoginDeviceRequest(

    @field:SerializedName("grant_type")
    val grantType: String? = null,

    @field:SerializedName("assertion")
    val assertion: String? = null,

    @field:SerializedName("response_types")
    val responseTypes: Array<String>? = null,

    @field:SerializedName("response_type")
    val responseType: String? = null,

    @field:SerializedName("response_mode")
    val responseMode: Array<String>? = null,

    @field:SerializedName("software_statement")
    val softwareStatement: String? = null

) : Serializable {

    /**
     * Checks identity, then type, then each field in declaration order, returning false at the
     * first mismatch; strings compare by content.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is LoginDeviceRequest) return false
        if (grantType != o.grantType) return false
        if (assertion != o.assertion) return false
        // arrays are compared by reference
        if (responseTypes != o.responseTypes) return false
        if (responseType != o.responseType) return false
        if (responseMode != o.responseMode) return false
        return if (softwareStatement != o.softwareStatement) false else true
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step, and a null
     * field adds 0, so an instance with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var s1 = grantType?.hashCode() ?: 0
        s1 = 31 * s1 + (assertion?.hashCode() ?: 0)
        // Arrays.hashCode hashes the array elements rather than the array reference.
        s1 = 31 * s1 + if (responseTypes == null) 0 else Arrays.hashCode(responseTypes)
        s1 = 31 * s1 + (responseType?.hashCode() ?: 0)
        s1 = s1 * 31 + if (responseMode == null) 0 else Arrays.hashCode(responseMode)
        s1 = s1 * 31 + (softwareStatement?.hashCode() ?: 0)
        return s1

    }
}
