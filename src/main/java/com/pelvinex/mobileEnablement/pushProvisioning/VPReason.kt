package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import app.strings.StringUtil2
import kotlinx.android.parcel.Parcelize

/**
 * Object to contain a reason
 * @property reason String
 * @constructor
 */
@Parcelize
data class VPReason(
    val reason: String
) : Parcelable {
    /**
     * The reason text appears in full in the returned string.
     */
    override fun toString(): String {
        return StringUtil2.lookup("19608") + reason + ")"
    }
}
