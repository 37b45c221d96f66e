/*
 * Holds sdkType and encPayload as non-null strings.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

import app.strings.StringUtil2

data class ValidatePayloadRequest(
    val sdkType: String,
    val encPayload: String
) {
    override fun toString(): String {
        // The result includes the whole encPayload string between the decoded fragments.
        return StringUtil2.decodeStringSecure("21396") + sdkType + ", encPayload=" + encPayload + StringUtil2.decodeStringSecure("21397")
    }
}
