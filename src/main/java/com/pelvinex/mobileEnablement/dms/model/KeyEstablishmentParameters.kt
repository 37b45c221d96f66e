package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The key agreement of a device authentication: the device's ephemeral key and the service's agreement key. */
data class KeyEstablishmentParameters(
    @SerializedName("key_est") val establishment: String,
    @SerializedName("party_keys") val partyKeys: List<AgreementPartyKey>,
    @SerializedName("service_keys") val serviceKeys: List<AgreementPartyKey>
) : Serializable
