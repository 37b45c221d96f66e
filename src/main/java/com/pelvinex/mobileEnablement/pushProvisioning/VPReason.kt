package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import app.strings.w55f5cb5f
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
        return w55f5cb5f.k9e76b79c("19608") + reason + ")"
    }
}
