package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfigInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.provider.ConfirmationHandler
import com.pelvinex.mobileEnablement.pushProvisioning.provider.ProvisioningFactory
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel

object WalletSessionHolder {
    var device: CardModel.CardDetails? = null
    private var currentWalletCode: VPSupportedWalletCode? = null
    val walletCode: VPSupportedWalletCode?
        get() = currentWalletCode
    private var currentWalletCallback: TLCMPlugTokenRequest? = null
    val walletCallback: TLCMPlugTokenRequest?
        get() = currentWalletCallback
    private var currentRequest: VPSupportedWalletRequest? = null
    val request: VPSupportedWalletRequest?
        get() = currentRequest
    var supportedWallets = mutableListOf<VPSupportedWallet>()
    var sessionId: String = ""
    val configService:ConfirmationHandler
        get() {
            if(::service.isInitialized) {
                return service
            }
            service =  ProvisioningFactory.createProvider()
            return this.configService
        }
    private lateinit var service :ConfirmationHandler

    fun configure(viaci: VisaInAppConfigInterface) {
        currentWalletCode = null
        currentWalletCallback = null
        device = null
        supportedWallets = mutableListOf()
        sessionId = ""
        service = ProvisioningFactory.createProvider()
        ServiceFactory.setConfiguration(viaci.getEnvironmentConfiguration(), viaci.getHttpConfiguration())
    }

    fun setWalletCode(walletCode: VPSupportedWalletCode) {
        this.currentWalletCode = walletCode
    }
    fun setRequest(paramVPSupportedWalletRequest: VPSupportedWalletRequest) {
        this.currentRequest = paramVPSupportedWalletRequest
    }
    fun setWalletCallback(walletCallback: TLCMPlugTokenRequest) {
        this.currentWalletCallback = walletCallback
    }
}
