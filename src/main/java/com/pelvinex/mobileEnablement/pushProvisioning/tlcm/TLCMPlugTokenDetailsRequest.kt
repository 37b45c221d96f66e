/*
 * Pairs an encrypted payload string with optional TLCMPlugTokenMetaData, and compares and hashes
 * both, so two requests with equal parts are interchangeable.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

import app.strings.StringUtil2

class TLCMPlugTokenDetailsRequest(
    val encPayload: String,
    val metaData: TLCMPlugTokenMetaData?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TLCMPlugTokenDetailsRequest) return false

        if (encPayload != other.encPayload) return false
        if (metaData != other.metaData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = encPayload.hashCode()
        // A null metaData contributes 0, so with encPayload "a" and no metadata the hash is 31 *
        // 97 = 3007.
        result = 31 * result + (metaData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TLCMPlugTokenDetailsRequest(encPayload=$encPayload${StringUtil2.getString("20708")}$metaData)"
    }
}
