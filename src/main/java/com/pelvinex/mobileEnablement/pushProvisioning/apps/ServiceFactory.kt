/*
 * Holds one environment and HTTP configuration pair and builds a new service object from it for
 * each requested ServiceType. setConfiguration must run before createService, because both fields
 * are lateinit and reading them earlier throws UninitializedPropertyAccessException.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

object ServiceFactory {
    private lateinit var httpConfig: HttpConfiguration
    private lateinit var environmentConfig: EnvironmentConfiguration

    /**
     * Replaces both values; services already created keep the objects they were built with, and
     * only later createService calls see the new pair.
     */
    fun setConfiguration(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) {
        this.environmentConfig = environmentConfig
        this.httpConfig = httpConfig
    }

    /**
     * Every call constructs a fresh instance, and because the when has no else branch, every
     * ServiceType value must be mapped to a service here for the code to compile.
     */
    fun createService(serviceType: ServiceType): BaseService {
        // Both fields are read before the when, so a missing configuration fails here whichever
        // type is requested.
        val config = environmentConfig
        val http = httpConfig
        return when (serviceType) {
            ServiceType.ANDROID_CONFIRM_PROVISIONING -> ConfirmProvisioningService(config, http)
            ServiceType.CHECK_ELIGIBILITY -> CheckEligibilityService(config, http)
            ServiceType.GOOGLE_ENCRYPT_PAYLOAD -> AppProvisioningService(config, http)
            ServiceType.SAMSUNG_ENCRYPT_PAYLOAD -> SamsungPayloadService(config, http)
            ServiceType.ANDROID_WALLETS -> AndroidWalletsService(config, http)
            ServiceType.SEND_PROVISION_REQUEST -> SendProvisionRequestService(config, http)
            ServiceType.GET_PROVISION_STATUS -> ProvisionStatusService(config, http)
            ServiceType.VCEH_ENCRYPT_PAYLOAD -> EncryptedRequestService(config, http)
        }
    }
}
