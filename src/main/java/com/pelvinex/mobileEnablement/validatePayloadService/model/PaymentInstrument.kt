/*
 * Carries cardBrand, last4 and cardArtUrl as non-null strings.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

import app.strings.StringUtil2

data class PaymentInstrument(
    val cardBrand: String,
    val last4: String,
    val cardArtUrl: String
) {
    override fun toString(): String {
        // Alternates decoded fragments with literal labels, and a literal closing parenthesis ends
        // the text.
        return StringUtil2.decodeStringSecure("21304") + cardBrand + ", last4=" + last4 + StringUtil2.decodeStringSecure("21305") + cardArtUrl + ")"
    }
}
