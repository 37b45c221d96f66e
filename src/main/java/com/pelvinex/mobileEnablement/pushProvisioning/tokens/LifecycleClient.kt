/*
 * Sends one token life-cycle operation to the server as a signed, encrypted POST and returns the
 * network result as it comes back, with no typed fields.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ApplyTokenLifeCycleRequest
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Asks the server to apply a life-cycle operation (suspend, resume, delete) to one of the card's tokens.
 */
class LifecycleClient(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration) {

    suspend fun update(request: ApplyTokenLifeCycleRequest): NetworkResult<Any> {
        // Built from the environment: product path "p" and app id "a" give
        // "/p/apps/a/applyTokenLifeCycle".
        val path = "/" + environmentConfig.apiProductPath + "/apps/" + environmentConfig.externalAppId + "/applyTokenLifeCycle"
        // The auth header is computed over "POST" and this same path, so the signed path and the
        // posted path must stay identical.
        val headers = defaultHeaders.newBuilder()
            .add(KEY_AUTHORIZATION_HEADER, createAuthHeader("POST", path))
            .build()
        // The request is encrypted before sending, and the answer is parsed as Any.
        return dataProvider.post(
            Endpoint(environmentConfig.baseUrl + path), headers, encryptBody(request),
            object : TypeToken<Any>() {}.type
        )
    }
}
