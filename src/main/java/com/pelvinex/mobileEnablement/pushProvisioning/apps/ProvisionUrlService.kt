/*
 * Posts an encrypted ProvisionRequest2 and decodes the encrypted reply into a
 * ProvisionUrlResponse, signing the request the same way as the other services.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Asks the server for the page where a click-to-pay wallet takes the card, for the in-app core's
 * environment.
 */
class ProvisionUrlService : BaseService(
    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getEnvironmentConfiguration(),
    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getHttpConfiguration()
) {

    /**
     * The environment and HTTP settings are read from VisaInAppCoreInterfaceFactory when the
     * service is constructed, so the in-app core's configuration must be readable at that point.
     */
    suspend fun postEncrypted(request: CardModel.ProvisionRequest2): NetworkResult<CardModel.ProvisionUrlResponse> {
        // The header below signs "POST" with exactly this path, without the base URL that only the
        // endpoint adds.
        val path = "/" + environmentConfig.apiProductPath + "/apps/" + environmentConfig.externalAppId + "/vcehProvisionUrl"
        val headers = defaultHeaders.newBuilder()
            .add(KEY_AUTHORIZATION_HEADER, createAuthHeader("POST", path))
            .build()
        // The request is encrypted and the reply read as BaseEncDataModel; decode then yields the
        // URL response.
        return dataProvider.post<BaseEncDataModel>(
            Endpoint(environmentConfig.baseUrl + path), headers, encryptBody(request),
            object : TypeToken<BaseEncDataModel>() {}.type
        ).decode(CardModel.ProvisionUrlResponse::class.java)
    }
}
