/*
 * Reads one click-to-pay provisioning's status with a signed GET and parses the reply straight
 * into a ProvisionResponse.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Reads the status of a click-to-pay provisioning that SendProvisionRequestService started.
 */
class ProvisionStatusService(
    environmentConfig: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
) : BaseService(environmentConfig, httpConfig) {

    suspend fun getProvisionStatus(provisionId: String): NetworkResult<CardModel.ProvisionResponse> {
        // provisionId is appended as given, with no escaping; for example, "p1" ends the path with
        // "/vcehProvision/p1".
        val path = "/" + environmentConfig.apiProductPath + "/apps/" + environmentConfig.externalAppId +
            "/vcehProvision/" + provisionId
        // Signed over "GET" and the path that includes the id, so each header is specific to one
        // provisioning.
        val headers = defaultHeaders.newBuilder()
            .add(KEY_AUTHORIZATION_HEADER, createAuthHeader("GET", path))
            .build()
        // Unlike the POST services, neither the request nor the reply goes through encryptBody or
        // decode.
        return dataProvider.get(
            Endpoint(environmentConfig.baseUrl + path), headers,
            object : TypeToken<CardModel.ProvisionResponse>() {}.type
        )
    }
}
