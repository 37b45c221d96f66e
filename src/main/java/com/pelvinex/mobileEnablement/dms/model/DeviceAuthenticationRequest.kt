package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Body of the device authentication call: the signed claim set of the enrolled device. */
data class DeviceAuthenticationRequest(
    @SerializedName("mode") val mode: String,
    @SerializedName("client_auth_data") val clientAuthData: String,
    @SerializedName("skip_nonce") val skipNonce: String? = null
) : Serializable
