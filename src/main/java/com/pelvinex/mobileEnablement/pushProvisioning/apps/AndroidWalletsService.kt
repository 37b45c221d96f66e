/*
 * Builds one signed, encrypted POST from a WalletQuery and decodes the encrypted reply into a
 * WalletList. It uses the base URL, product path, app id, default headers and data provider that
 * BaseService holds.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Asks the server which wallets take the card, given what each wallet on this device reported.
 */
class AndroidWalletsService(
    environmentConfig: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
) : BaseService(environmentConfig, httpConfig) {

    suspend fun fetchWallets(query: CardModel.WalletQuery): NetworkResult<CardModel.WalletList> {
        // With apiProductPath "pp/v1" and externalAppId "A1", this gives
        // "/pp/v1/apps/A1/androidWallets"; the base URL is added only for the endpoint.
        val path = "/" + environmentConfig.apiProductPath + "/apps/" + environmentConfig.externalAppId + "/androidWallets"
        // The authorization header is made over the method and this path, so both must match the
        // request actually sent.
        val headers = defaultHeaders.newBuilder()
            .add(KEY_AUTHORIZATION_HEADER, createAuthHeader("POST", path))
            .build()
        // The body is encrypted, and the reply is read as BaseEncDataModel before decode turns it
        // into the wallet list.
        return dataProvider.post<BaseEncDataModel>(
            Endpoint(environmentConfig.baseUrl + path), headers, encryptBody(query),
            object : TypeToken<BaseEncDataModel>() {}.type
        ).decode(CardModel.WalletList::class.java)
    }
}
