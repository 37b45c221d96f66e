package com.pelvinex.mobileEnablement.dms.model

import java.io.Serializable

/** Body of the device enrollment call: the device's subject key and the service keys it trusts. */
data class DeviceEnrollRequest(
    val productCode: String,
    val appId: String,
    val nonceHash: String,
    val requestType: String? = null,
    val jwsSignature: String? = null,
    val keyResources: List<SubjectKey> = emptyList(),
    val serviceKeys: List<ServiceProviderKeys> = emptyList(),
    val cryptoCookie: String? = null
) : Serializable
