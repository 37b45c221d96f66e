package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.items.WalletConfigItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardDataProvider
import com.pelvinex.mobileEnablement.pushProvisioning.locator.ServiceLocator
import com.pelvinex.mobileEnablement.pushProvisioning.operations.TokenOperations

/**
 * Starts a session of the SDK on the in-app core's configuration: the session and its services are
 * set up, the token life-cycle feature is registered, and the in-app core's initialization (device
 * registration and nonce) gives the result. Analytics starts on the application context once the
 * core has answered.
 */
class WalletConfigRequestHandler : ProvisioningRequestHandler<CardDataProvider, WalletConfigItem> {

    override suspend fun handleRequest(request: WalletConfigItem) {
        val config = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface
        WalletSessionHolder.configure(config)
        ServiceLocator.registerService(TokenOperations())
        VisaInAppCoreInterfaceFactory.createCoreInterface(object : VisaInAppCoreListener {
            override fun initializationSuccess(sdk: VisaInAppCoreInterface, response: VICInitResponse) {
                AnalyticsReporter.initialize(config.getApplicationContext())
                request.provider().initializationSuccess(VPInitResponse(response.signedNonce))
            }

            override fun initializationFailure(sdk: VisaInAppCoreInterface, error: VICError) {
                AnalyticsReporter.initialize(config.getApplicationContext())
                request.provider().initializationFailure(ErrorMapper.fromVICError(error))
            }
        }).initialize()
    }
}
