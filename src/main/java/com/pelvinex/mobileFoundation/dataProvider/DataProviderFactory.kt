package com.pelvinex.mobileFoundation.dataProvider

import com.pelvinex.mobileEnablement.displayCard.network.HttpClientFactory
import com.pelvinex.mobileEnablement.displayCard.network.NetworkCall

object DataProviderFactory {
    private val dataProviderCache = mutableMapOf<HttpConfiguration, DataProvider>()

    /**
     * Retrieves a DataProvider instance based on the given HTTP configuration.
     *
     * Instances are cached per configuration; a new one is created on first use.
     *
     * @param httpConfiguration The configuration to use for retrieving the data provider.
     * @return A [DataProvider] instance configured according to the provided settings.
     */
    fun getDataProvider(httpConfiguration: HttpConfiguration): DataProvider {
        return dataProviderCache.getOrPut(httpConfiguration) {
            val httpClient = when {
                httpConfiguration.offlineInterceptor != null -> {
                    HttpClientFactory.createOfflineClient(httpConfiguration)
                }
                httpConfiguration.respectSslWarning -> {
                    HttpClientFactory.createClient(httpConfiguration)
                }
                else -> {
                    HttpClientFactory.createSecureClient(httpConfiguration)
                }
            }

            NetworkCall(
                client = httpClient,
                responseBodyInterceptor = httpConfiguration.responseInterceptor,
                customErrorTransformer = httpConfiguration.customErrorTransformer
            )
        }
    }
}
