package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import app.strings.StringUtil2
import kotlinx.android.parcel.Parcelize

/**
 * Error with its type, code, description and correlation id.
 * @param type VPErrorType
 * @param code String
 * @param description String
 * @param correlationId String
 */
@Parcelize
data class VPError(
    val type: VPErrorType,
    val code: String,
    val description: String,
    val correlationId: String
) : Parcelable {
    override fun toString(): String {
        // The result carries all four fields in full, so logging this value also logs the
        // description and correlationId.
        return StringUtil2.lookup("19346") + type + ", code=" + code + StringUtil2.lookup("19347") +
                description + ", correlationId=" + correlationId +
                StringUtil2.lookup("19348")
    }
}
