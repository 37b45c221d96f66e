package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The key derivation the server applies to the shared secret: the salt and the keys it derives. */
data class DerivationKeyMethod(
    @SerializedName("key_dm_knd") val kind: String,
    @SerializedName("info") val info: String,
    @SerializedName("salt") val salt: String,
    @SerializedName("parts") val parts: List<DerivationKeyMethodParts>,
    @SerializedName("algorithm") val algorithm: String? = null
) : Serializable
