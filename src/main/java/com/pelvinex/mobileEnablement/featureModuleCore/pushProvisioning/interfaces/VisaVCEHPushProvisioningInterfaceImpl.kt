/*
 * Implements the push-provisioning calls on one coroutine scope. Most calls launch their work with
 * a handler that turns a crash into an SDK internal error for that call's own failure callback,
 * and listeners are mostly called after a switch to Main. Session state is split between
 * WalletSessionHolder (request, wallet code, device, payload, token reference) and this object's
 * supportedWalletMap and verifyWalletListener. initialize configures WalletSessionHolder and
 * registers TokenOperations before it starts the in-app core. The wallet-specific paths are
 * handleToken, fetchWallet and processPair, and the wallet screens report back through
 * onActivityResult, onActivityResultUI and the spinner callbacks.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.google.android.gms.tapandpay.TapAndPay
import android.content.Context
import android.content.Intent
import android.util.Base64
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenDetailsRequestService
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfigInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ConfirmProvisioningService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.SamsungPayloadService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningExceptionHandler
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionCallback
import com.pelvinex.mobileEnablement.pushProvisioning.holder.WeakListenerHolder
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletCodeItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletRequestItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.UpdateTokenStatusItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.SupportedWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.WalletCodeProvider
import com.pelvinex.mobileEnablement.pushProvisioning.locator.ServiceLocator
import com.pelvinex.mobileEnablement.pushProvisioning.operations.TokenOperations
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionError
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayManager
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.scenario.ScenarioTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusRepository
import com.pelvinex.mobileEnablement.pushProvisioning.scenario.ScenarioUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenMetaData
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TokenDetailList
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileEnablement.pushProvisioningService.model.EncryptPayloadRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet.EventType
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * The SDK without the shared provisioning foundation (PushProvisioningFlags.USE_ANDROID_FOUNDATION off): it
 * runs each call itself and reports through its own steps, and hands the token status change and the
 * wallet's set-up pages to the foundation's handlers. The in-app core's initialization, the wallet list,
 * the wallets' provisioning screens and their results, the token lookup and the wallet verification are
 * its own. Every callback passes this instance as its source.
 */
class VisaVCEHPushProvisioningInterfaceImpl(
    @JvmField val listener: VisaPushProvisioningListener,
    private val scenario: VPTestScenario? = null,
) : VisaPushProvisioningInterface, ProvisionCallback {

    /**
     * Set only through the companion's setVerifyWalletListener and cleared by resetState; whether
     * it is null chooses the verification branch in onActivityResult and onActivityResultUI.
     */
    var verifyWalletListener: VPVerifyWalletListener? = null
    /**
     * Set by the companion's applyContext; as with any lateinit property, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    /** Sends the provisioning confirmations. */
    val walletRepository: ConfirmProvisioningService by lazy {
        // Created on first access by the lazy delegate, then reused; the cast throws
        // ClassCastException if the factory returns a service of another type.
        ServiceFactory.createService(ServiceType.ANDROID_CONFIRM_PROVISIONING) as ConfirmProvisioningService
    }

    /** Runs the calls this implementation hands to the foundation's handlers. */
    val provisioningController = ProvisioningController(this, listener)

    /** The token the life-cycle service found for each wallet's card. */
    val supportedWalletMap: MutableMap<VPSupportedWalletCode, TLCMPlugTokenRequest> = mutableMapOf()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or the other calls'
     * coroutines; work starts on IO and switches to Main where listeners are called.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Runs at construction, so this instance is registered with WeakListenerHolder before
        // initialize or any other call.
        WeakListenerHolder.setListener(this)
    }

    override fun getListener(): VisaPushProvisioningListener = listener

    fun getInAppConfig(): VisaInAppConfigInterface = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface

    /** Forgets the session's wallet results and the pending verification. */
    fun resetState() {
        // Only this object's state is cleared; the request, wallet code, device and token
        // reference in WalletSessionHolder stay as they were.
        supportedWalletMap.clear()
        verifyWalletListener = null
    }

    /** A wallet status the server could not be told of. */
    fun dispatchWalletStatus(code: String, status: String, message: String) {
        Logger.log("Wallet status $code ($status): $message")
    }

    /** Reports the first token the life-cycle service listed for the wallet's card, and keeps it for a status change. */
    fun handleTokenDetails(details: TokenDetailList, listener: VPTokenDetailsListener, walletCode: VPSupportedWalletCode) {
        // An empty list fails with TLCMTokenNotFound and leaves supportedWalletMap and
        // WalletSessionHolder untouched.
        if (details.isEmpty()) {
            listener.getTokenDetailsFailure(this, ErrorMapper.createError(VPErrorType.TLCMTokenNotFound))
            return
        }
        // Only the first token counts: with three tokens listed, details[0] is kept and reported
        // and the other two are ignored.
        val token = details[0]
        // Replaces any token kept earlier for the same wallet code, and WalletSessionHolder gets
        // the same token as its wallet callback.
        supportedWalletMap[walletCode] = token
        WalletSessionHolder.setWalletCallback(token)
        listener.getTokenDetailsSuccess(this, VPTokenDetailsResponse(token.tokenRequestorId))
    }

    /** A crash while running a call is reported to that call's listener as an SDK internal error. */
    private fun crashesTo(report: (VPError) -> Unit) = ProvisioningExceptionHandler(object : ProvisioningProvider {
        // The handler goes into a launch's coroutine context; when it reports a crash, report
        // receives an SDK internal error, so each call's crash reaches that call's own failure
        // callback.
        override fun onSdkCrashed() = report(SdkErrorFactory.createSdkInternalError())
    })

    /**
     * The card provisioning steps use this, so their crashes arrive as cardProvisioningFailure on
     * the constructor's listener.
     */
    private fun cardFailureHandler() = crashesTo { listener.cardProvisioningFailure(this, it) }

    /** Runs one of this implementation's coroutine steps. */
    @Suppress("UNCHECKED_CAST")
    private fun runStep(step: Any) {
        // The step becomes the coroutine body, launched on Main with the card failure handler;
        // runStep returns at once without waiting for it.
        scope.launch(cardFailureHandler() + Dispatchers.Main, block = step as suspend CoroutineScope.() -> Unit)
    }

    override fun initialize() {
        // The session holder gets the in-app config and TokenOperations is registered with
        // ServiceLocator before the in-app core is created and initialized.
        scope.launch(crashesTo { listener.initializationFailure(this, it) }) {
            val config = getInAppConfig()
            WalletSessionHolder.configure(config)
            ServiceLocator.registerService(TokenOperations())
            VisaInAppCoreInterfaceFactory.createCoreInterface(object : VisaInAppCoreListener {
                override fun initializationSuccess(sdk: VisaInAppCoreInterface, response: VICInitResponse) {
                    // The success block runs in a new coroutine of this scope, so a crash in it is
                    // reported as initializationFailure instead of escaping the core's callback.
                    scope.launch(crashesTo { listener.initializationFailure(this@VisaVCEHPushProvisioningInterfaceImpl, it) },
                        block = runInitializationSuccess(this@VisaVCEHPushProvisioningInterfaceImpl, response))
                }

                override fun initializationFailure(sdk: VisaInAppCoreInterface, error: VICError) {
                    // A core failure goes to InitializationFailureAction directly, on whichever
                    // thread the core calls back on.
                    InitializationFailureAction(this@VisaVCEHPushProvisioningInterfaceImpl, error).run()
                }
            }).initialize()
        }
    }

    override fun getSupportedWallets(request: VPSupportedWalletRequest) {
        scope.launch(crashesTo { listener.supportedWalletFailure(this, it) }) {
            // The request is stored first so that onSpinnerResumeCalled can fetch again with it
            // later.
            setWalletRequest(request)
            fetchSupportedWallets(request)
        }
    }

    fun setWalletRequest(request: VPSupportedWalletRequest) = WalletSessionHolder.setRequest(request)

    /** Fetches the wallets for the request and reports them; a screen waiting on it is told when it is done. */
    suspend fun fetchSupportedWallets(request: VPSupportedWalletRequest, waiting: FetchWalletListener? = null) {
        // A request with an empty encPayload skips the task, runs FetchSupportedWalletsCoroutine
        // on Main instead, then returns.
        if (request.encPayload.isEmpty()) {
            withContext(Dispatchers.Main) { FetchSupportedWalletsCoroutine(waiting, this@VisaVCEHPushProvisioningInterfaceImpl).run() }
            return
        }
        // The deferred turns the task's callback into a suspension: await returns once the task
        // completes it, and the coroutine stays suspended for as long as it is not completed.
        val wallets = CompletableDeferred<List<VPSupportedWallet>>()
        // With waiting null the task receives NO_SCREEN, whose onDismiss does nothing.
        FetchSupportedWalletsTask(wallets, this, request, waiting ?: NO_SCREEN).execute()
        val list = wallets.await()
        // Only a non-empty list is reported as success here; an empty list sends nothing from this
        // method.
        if (list.isNotEmpty()) {
            withContext(Dispatchers.Main) { sendGetWalletsSuccessCallback2(waiting, this@VisaVCEHPushProvisioningInterfaceImpl, list) }
        }
    }

    override fun getTokenDetails(request: VPTokenDetailsRequest, listener: VPTokenDetailsListener) {
        // With a test scenario, the caller's listener is wrapped by ScenarioTokenDetailsListener
        // for the requested wallet code; without one it is used as is, and every result of this
        // call goes to reportTo.
        val reportTo = scenario?.let { ScenarioTokenDetailsListener.create(it, listener, request.walletCode) } ?: listener
        scope.launch(crashesTo { reportTo.getTokenDetailsFailure(this, it) }) {
            // The wallet code is stored before the lookup; updateTokenStatus later reads it from
            // WalletSessionHolder for its scenario wrapper.
            WalletSessionHolder.setWalletCode(request.walletCode)
            val details = TokenDetailsRequestService().fetchTokenDetails(request.walletCode)
            // When there are no details for the wallet code, the call fails with
            // TLCMDetailsNotFoundInPaySdk on Main, and return@launch ends only this coroutine.
            if (details == null) {
                withContext(Dispatchers.Main) {
                    reportTo.getTokenDetailsFailure(this@VisaVCEHPushProvisioningInterfaceImpl,
                        ErrorMapper.createError(VPErrorType.TLCMDetailsNotFoundInPaySdk))
                }
                return@launch
            }
            // The life-cycle lookup is keyed by the session id, the details' clientWalletAccountId
            // and tokenLast4; its answer goes to TlcmPlugTokenDetailsListener together with
            // reportTo.
            TokenOperations().listTokenDetails(
                TLCMPlugTokenDetailsRequest(WalletSessionHolder.sessionId,
                    TLCMPlugTokenMetaData(details.clientWalletAccountId, details.tokenLast4)),
                TlcmPlugTokenDetailsListener(request, this@VisaVCEHPushProvisioningInterfaceImpl, reportTo)
            )
        }
    }

    override fun setupWallet(request: VPSupportedWalletCode) {
        // The controller runs the wallet set-up with this wallet code; setupWallet returns nothing
        // and has no callback of its own.
        provisioningController.dispatchAction(SupportedWalletCodeItem(request, object : WalletCodeProvider {
            override fun onSdkCrashed() {
                // no listener to notify for this action
            }
        }))
    }

    override fun startCardProvisioning(context: Context, request: VPCardProvisioningRequest) {
        val payload = Ref.ObjectRef<String>()
        // The payload is built on the caller's thread, before the coroutine starts;
        // startProvisioningBlock then runs in the scope with the card failure handler.
        payload.element = ProvisioningRequestHandler().payloadOf(request)
        scope.launch(cardFailureHandler()) { startProvisioningBlock(request, payload) }
    }

    override fun updateTokenStatus(request: VPUpdateTokenStatusRequest, listener: VPUpdateTokenStatusListener) {
        val reportTo = scenario?.let {
            // The scenario wrapper uses the wallet code that the last getTokenDetails stored, not
            // one from this request.
            ScenarioUpdateTokenStatusListener.create(it, listener, WalletSessionHolder.walletCode)
        } ?: listener
        // Crashes, successes and failures of the controller's action all end at reportTo, with
        // this instance as the source.
        provisioningController.dispatchAction(UpdateTokenStatusItem(request, object : TokenStatusListener {
            override fun onSdkCrashed() = updateTokenStatusFailure(SdkErrorFactory.createSdkInternalError())

            override fun updateTokenStatusSuccess() =
                reportTo.updateTokenStatusSuccess(this@VisaVCEHPushProvisioningInterfaceImpl)

            override fun updateTokenStatusFailure(error: VPError) =
                reportTo.updateTokenStatusFailure(this@VisaVCEHPushProvisioningInterfaceImpl, error)
        }))
    }

    override fun verifyWallet(request: VPVerifyWalletRequest, listener: VPVerifyWalletListener) {
        scope.launch(crashesTo { listener.verifyWalletFailure(this, it) }) {
            // The verification runs as a coroutine of this scope; a crash in it reaches
            // verifyWalletFailure of the listener given here.
            VerifyPendingTokenCoroutine(request.walletCode, this@VisaVCEHPushProvisioningInterfaceImpl, listener).invokeSuspend()
        }
    }

    /** The phone wallet: its screen pushes the card. */
    fun handleToken(payload: String) {
        val card = WalletSessionHolder.device
        // Without a device in the session the card fails with ProvisioningNotAllowed, posted
        // through runStep on Main.
        if (card == null) {
            runStep(ProvisioningFailureAction(this, ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed), null))
            return
        }
        // The spinner screen gets the device, the GooglePayPushProvision code name and the
        // payload, with no wallet name or category.
        SpinnerActivity.start(getInAppConfig().getApplicationContext(), card,
            VPSupportedWalletCode.GooglePayPushProvision.name, null, null, payload)
    }

    /** The Samsung wallet: the server encrypts the card for this device's wallet, which then adds it. */
    suspend fun fetchWallet(payload: String) {
        val card = WalletSessionHolder.device
        if (card == null) {
            runStep(ProvisioningFailureAction(this, ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed), null))
            return
        }
        val partners = WalletSessionHolder.configService
        val wallet = SamsungPayProvisioner(getInAppConfig().getApplicationContext(), card, partners.getPartnerIds(),
            SamsungPayManager(partners))
        // A null info leaves walletId and deviceId null, which the next check treats as missing.
        val info = wallet.getWalletInfo()
        val walletId = info?.walletId
        val deviceId = info?.deviceId
        if (walletId.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            // Both ids must be non-empty. Status -21 maps to NetworkFailure, and any other status,
            // a null info included, maps to ProvisioningNotAllowed: for example walletId "w1" with
            // deviceId "" and status 0 gives ProvisioningNotAllowed.
            val type = if (info?.status == -21) VPErrorType.NetworkFailure else VPErrorType.ProvisioningNotAllowed
            runStep(ProvisioningFailureAction(this, ErrorMapper.createError(type), null))
            return
        }
        val service = ServiceFactory.createService(ServiceType.SAMSUNG_ENCRYPT_PAYLOAD) as SamsungPayloadService
        // The server is sent the device's encPayload, the device and wallet ids, and the payload;
        // only a NetworkResult.Success goes on to add the card.
        val result = service.sendEncryptedPayload(EncryptPayloadRequest(card.encPayload, deviceId, walletId, payload))
        if (result !is NetworkResult.Success) {
            // Any other result goes to ProvisioningFailureHandler on Main, and the card is not
            // added.
            withContext(Dispatchers.Main) { ProvisioningFailureHandler(result, this@VisaVCEHPushProvisioningInterfaceImpl).handle() }
            return
        }
        // The server's token arrives Base64-encoded and is decoded into a string with UTF-8, the
        // charset Kotlin's String(ByteArray) uses.
        val token = String(Base64.decode(result.result.token, Base64.DEFAULT))
        val added = wallet.addCard(token, result.result.cardType, result.result.cardBrand)
        withContext(Dispatchers.Main) {
            // A non-empty cardId means the wallet added the card; a null or empty one fails with
            // the wallet's errorMessage used for both fields of the ProvisionError.
            if (!added.cardId.isNullOrEmpty()) {
                SamsungProvisionSuccessCoroutine(this@VisaVCEHPushProvisioningInterfaceImpl).execute()
            } else {
                SamsungProvisionSuccessBody.handleSamsungProvisionSuccessBody(
                    ProvisionError(added.errorMessage, added.errorMessage), this@VisaVCEHPushProvisioningInterfaceImpl
                ).invoke(this)
            }
        }
    }

    /** A click-to-pay wallet of the session's list, by name: its screen opens the wallet's page. */
    fun processPair(walletName: String, payload: String) {
        // A wallet matches only by both its name and the VCEHPushProvision code; if two such
        // wallets share a name, the first in the session list is used.
        val wallet = WalletSessionHolder.supportedWallets.firstOrNull {
            it.name == walletName && it.code == VPSupportedWalletCode.VCEHPushProvision
        }
        val card = WalletSessionHolder.device
        // A missing wallet or a missing device fails the card with ProvisioningNotAllowed.
        if (wallet == null || card == null) {
            runStep(ProvisioningFailureAction(this, ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed), null))
            return
        }
        SpinnerActivity.start(getInAppConfig().getApplicationContext(), card,
            VPSupportedWalletCode.VCEHPushProvision.name, walletName, wallet.category, payload)
    }

    /** Where the session's card stands in the phone wallet, as a device of the wallet. */
    private suspend fun cardInPhoneWallet(): VPSupportedDevice =
        ProvisionStatusChecker.createSession()?.fetchProvisionStatus()?.device
            ?: VPSupportedDevice(VPDeviceStatus.ReadyToProvision, VPDeviceTokenStatus.UNKNOWN, "")

    override fun onActivityResult(
        requestCode: Int, data: Intent?, isSpinnerScreenAutoLaunched: Boolean, isWalletAppLaunchedOnce: Boolean
    ) {
        scope.launch(cardFailureHandler()) {
            // The device status is fetched first; when there is no status session it falls back to
            // ReadyToProvision with an UNKNOWN token state.
            val device = cardInPhoneWallet()
            // Read once, before the confirmation, and passed unchanged to whichever branch
            // follows.
            val verifying = verifyWalletListener != null
            // The token id comes from the result Intent's TapAndPay.EXTRA_ISSUER_TOKEN_ID, or from
            // the session's token reference when the Intent or the extra is missing; it is
            // confirmed as SDK_PUSH_GOOGLE_COMPLETE.
            ConfirmProvisioningCoroutine(data?.getStringExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID) ?: WalletSessionHolder.getTokenReference(),
                this@VisaVCEHPushProvisioningInterfaceImpl, EventType.SDK_PUSH_GOOGLE_COMPLETE,
                WalletSessionHolder.encPayload, null)(this)
            // Only AlreadyProvisionedAndSetAsDefault goes through runStep to
            // HandleOnActivityResultForResultOK; every other status, the fallback ReadyToProvision
            // included, goes to DefaultCardSetupAction on Main.
            if (device.deviceStatus == VPDeviceStatus.AlreadyProvisionedAndSetAsDefault) {
                runStep(HandleOnActivityResultForResultOK(verifying, this@VisaVCEHPushProvisioningInterfaceImpl, device, null))
            } else {
                withContext(Dispatchers.Main) { DefaultCardSetupAction.run(verifying, this@VisaVCEHPushProvisioningInterfaceImpl, device) }
            }
        }
    }

    override fun onActivityResultUI(error: VPError?) {
        scope.launch(cardFailureHandler()) {
            val device = cardInPhoneWallet()
            // The failure confirmation uses the session's token reference and
            // SDK_PUSH_GOOGLE_FAIL, with the given error's code, or the CancelledByUser code when
            // error is null.
            ConfirmProvisioningCoroutine(WalletSessionHolder.getTokenReference(), this@VisaVCEHPushProvisioningInterfaceImpl,
                EventType.SDK_PUSH_GOOGLE_FAIL, WalletSessionHolder.encPayload,
                (error ?: ErrorMapper.createError(VPErrorType.CancelledByUser)).code)(this)
            withContext(Dispatchers.Main) {
                // With a pending verification the device's token goes to ActiveTokenCheck;
                // otherwise ResultCanceledAction handles the result, with false as its first
                // argument.
                if (verifyWalletListener != null) {
                    ActiveTokenCheck(device, this@VisaVCEHPushProvisioningInterfaceImpl)(this)
                } else {
                    ResultCanceledAction(false, this@VisaVCEHPushProvisioningInterfaceImpl, device).run()
                }
            }
        }
    }

    override fun onSpinnerResumeCalled(listener: FetchWalletListener) {
        // Without a stored request the call returns at once: nothing is fetched, nothing is
        // reported and the screen is not told.
        val request = WalletSessionHolder.request ?: return
        // The label is needed because the parameter listener, a FetchWalletListener, hides the
        // listener property; crashes go to the property's supportedWalletFailure.
        scope.launch(crashesTo { this@VisaVCEHPushProvisioningInterfaceImpl.listener.supportedWalletFailure(this@VisaVCEHPushProvisioningInterfaceImpl, it) }) {
            fetchSupportedWallets(request, listener)
        }
    }

    /**
     * The error type and the optional network error become one VPError through
     * ErrorMapper.fromNetworkError and are reported as a card failure on Main;
     * onVCEHCardProvisionFailure below does the same.
     */
    override fun onSpinnerScreenFailure(vpErrorType: VPErrorType, error: NetworkError?) =
        runStep(ProvisioningFailureAction(this, ErrorMapper.fromNetworkError(vpErrorType, error), null))

    override fun onVCEHCardProvisionFailure(vpErrorType: VPErrorType, error: NetworkError?) =
        runStep(ProvisioningFailureAction(this, ErrorMapper.fromNetworkError(vpErrorType, error), null))

    /**
     * Success is reported as AlreadyProvisioned whatever the value of isWalletAppLaunchedOnce.
     */
    override fun onVCEHCardProvisionSuccess(isWalletAppLaunchedOnce: Boolean) {
        scope.launch(cardFailureHandler() + Dispatchers.Main) {
            listener.cardProvisioningSuccess(this@VisaVCEHPushProvisioningInterfaceImpl,
                VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
        }
    }

    companion object {
        /** Stands for the screen when no screen waits on a wallet list. */
        private val NO_SCREEN = object : FetchWalletListener {
            override fun onDismiss() = Unit
        }

        /**
         * Runs the foundation's wallet-list handler for the request and gives the wallets it found; a failure
         * goes to the listener, and the list is then empty.
         */
        suspend fun fetchSupportedWalletList(
            impl: VisaVCEHPushProvisioningInterfaceImpl,
            request: VPSupportedWalletRequest,
            waiting: FetchWalletListener
        ): List<VPSupportedWallet> {
            // The deferred takes the list from whichever callback fires first; CompletableDeferred
            // ignores a later completion, so a failure after a success still reports the error but
            // does not change the returned list.
            val found = CompletableDeferred<List<VPSupportedWallet>>()
            SupportedWalletRequestItem(request, object : SupportedWalletListener {
                override fun supportedWalletSuccess(response: VPSupportedWalletResponse) {
                    found.complete(response.wallets)
                }

                override fun supportedWalletFailure(error: VPError) {
                    // On failure the waiting screen is dismissed before the listener hears the
                    // error, and the empty list lets await return.
                    waiting.onDismiss()
                    impl.listener.supportedWalletFailure(impl, error)
                    found.complete(emptyList())
                }

                override fun onSdkCrashed() = supportedWalletFailure(SdkErrorFactory.createSdkInternalError())
            }).execute(StatusRepository())
            return found.await()
        }

        /** Keeps the application context and starts analytics on it. */
        fun applyContext(impl: VisaVCEHPushProvisioningInterfaceImpl, context: Context) {
            // This is where applicationContext gets its value, so it must run before anything
            // reads that property.
            impl.applicationContext = context
            AnalyticsReporter.initialize(context)
        }

        fun getInAppConfig(impl: VisaVCEHPushProvisioningInterfaceImpl): VisaInAppConfigInterface = impl.getInAppConfig()

        fun release(impl: VisaVCEHPushProvisioningInterfaceImpl) = impl.resetState()

        fun setVerifyWalletListener(impl: VisaVCEHPushProvisioningInterfaceImpl, listener: VPVerifyWalletListener) {
            // Apart from resetState, this is the only assignment of verifyWalletListener in this
            // class; once it is set, onActivityResult and onActivityResultUI take their
            // verification branches.
            impl.verifyWalletListener = listener
        }

        /**
         * Verifies the card's token in the phone wallet: a token that needs identity verification is opened
         * in the wallet; any other state cannot be verified.
         */
        suspend fun refreshWalletCode(impl: VisaVCEHPushProvisioningInterfaceImpl, walletCode: VPSupportedWalletCode) {
            // Without a device the verification goes to VerifyTokenInGooglePayCoroutine on Main,
            // and no status is fetched.
            val card = WalletSessionHolder.device
            if (card == null) {
                withContext(Dispatchers.Main) { VerifyTokenInGooglePayCoroutine(impl).run() }
                return
            }
            // The status is null when no status session can be created, and then the else branch
            // runs.
            val status = ProvisionStatusChecker.createSession()?.fetchTokenStatus()
            if (status == VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION) {
                // Only TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION opens the spinner screen again,
                // with restart set, the wallet code's name and an empty payload; any other status,
                // null included, goes to
                // VisaVCEHPushProvisioningInterfaceImplVerifyTokenInGooglePay on Main.
                SpinnerActivity.launch(impl.getInAppConfig().getApplicationContext(), card, walletCode.name,
                    null, null, "", restart = true)
            } else {
                withContext(Dispatchers.Main) { VisaVCEHPushProvisioningInterfaceImplVerifyTokenInGooglePay(impl).invokeSuspend() }
            }
        }
    }
}

/** A wallet other than the phone wallet cannot be verified. */
internal suspend fun verifyPendingTokenListener(listener: VPVerifyWalletListener, impl: VisaVCEHPushProvisioningInterfaceImpl) =
    VerifyPendingTokenAction(listener, impl).verifyFailure()
