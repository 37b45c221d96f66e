/*
 * Carries the nonce string Gson reads from the "nonce" JSON key.
 */
package com.pelvinex.mobileEnablement.displayCard.al

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NonceResponse(
    @SerializedName("nonce")
    val nonce: String
) : Serializable
