/*
 * Holds the single process-wide push-provisioning session: the card, the chosen wallet code, the
 * token callback, the last supported-wallets request, the wallet list and a session string.
 * Several properties are aliases over the same backing fields, so cardDetails, encPayload,
 * cachedToken and cardsStore read and write device, sessionId, the request and configService.
 * configure resets most of the session and always builds a fresh ConfirmationHandler.
 * configService builds one on first read if configure has not run yet.
 */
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
    /**
     * configure replaces this list with a new empty one, so callers holding the old list keep the
     * stale entries.
     */
    var supportedWallets: List<VPSupportedWallet> = mutableListOf()
    var sessionId: String = ""

    /** The card that getSupportedWallets found, the same as [device]. */
    var cardDetails: CardModel.CardDetails?
        get() = device
        set(value) { device = value }

    /** The encrypted payload of the session's card, kept as [sessionId]. */
    var encPayload: String
        get() = sessionId
        set(value) { sessionId = value }

    /** The last getSupportedWallets request, the same as [request]. */
    var cachedToken: VPSupportedWalletRequest?
        get() = currentRequest
        set(value) { currentRequest = value }

    /** The card's partner settings and key, the same store as [configService]. */
    val cardsStore: ConfirmationHandler
        get() = configService

    /** The wallet token that getTokenDetails found for the card. */
    fun getTokenReference(): String? = walletCallback?.tokenReferenceId
    /**
     * On first read the handler is created and stored, and the recursive read then returns it
     * through the initialized branch.
     */
    val configService:ConfirmationHandler
        get() {
            if(::service.isInitialized) {
                return service
            }
            service =  ProvisioningFactory.create()
            return this.configService
        }
    private lateinit var service :ConfirmationHandler

    /**
     * configure clears the wallet code, callback, card, wallet list and sessionId but leaves the
     * last request as it was, and it replaces any existing handler before passing the environment
     * and HTTP settings to ServiceFactory.
     */
    fun configure(viaci: VisaInAppConfigInterface) {
        currentWalletCode = null
        currentWalletCallback = null
        device = null
        supportedWallets = mutableListOf()
        sessionId = ""
        service = ProvisioningFactory.create()
        ServiceFactory.setConfiguration(viaci.getEnvironmentConfiguration(), viaci.getHttpConfiguration())
    }

    /**
     * The wallet code and callback are exposed as read-only properties, so these setters are their
     * only writers, while the request can also be set through cachedToken.
     */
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
