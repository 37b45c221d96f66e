/*
 * Gson serializes this nonce request body under the annotated keys; only packageName is readable
 * from outside, while appId and deviceId stay private.
 */
package com.pelvinex.mobileEnablement.displayCard.al

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetNonceRequest(
    @SerializedName("appId")
    private val appId: String,
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("deviceId")
    private val deviceId: String
): Serializable
