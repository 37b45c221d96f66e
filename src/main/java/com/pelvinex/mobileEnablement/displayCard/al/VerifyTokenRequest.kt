/*
 * Request body holding a token, a nonce and a package name, serialized by Gson under the annotated
 * keys; none of the fields is readable from outside.
 */
package com.pelvinex.mobileEnablement.displayCard.al

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VerifyTokenRequest(
    @SerializedName("token")
    private val token: String,
    @SerializedName("nonce")
    private val nonce: String,
    @SerializedName("packageName")
    private val packageName: String
): Serializable
