/*
 * Routes a card push-provisioning event to the flow for its wallet code and reports the outcome to
 * the host's listener. handleEvent stores the event's listener in pendingCallback, then
 * dispatchRequest takes the payload from the request's otherInfo and branches on the wallet code.
 * The GooglePayPushProvision and VCEHPushProvision branches pass the session's cached device data
 * to SpinnerActivity. The SamsungPayPushProvision branch builds a SamsungPayProvisioner, reads
 * wallet info, posts an encrypt-payload request and adds the returned token as a card. Reported
 * failures build an error with ErrorMapper, send an analytics event, and call
 * cardProvisioningFailure on the main dispatcher; the companion's decoders supply the analytics
 * names and the map key.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.VisibleForTesting
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardProvider as ProvisioningCallback
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.KeyedDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.ShuffleDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.items.CardProvisioningItem as ProvisioningEvent
import com.pelvinex.mobileEnablement.pushProvisioning.flow.RequestService
import com.pelvinex.mobileEnablement.pushProvisioning.reporting.ProvisioningEventReporter
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayManager as SamsungPaySettings
import com.pelvinex.mobileEnablement.pushProvisioning.apps.SamsungPayloadService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardDetails as CardProvisioningData
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.EncryptPayloadResponse as EncryptedPayloadResponse
import com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet.EventType as ProvisioningEventType
import com.pelvinex.mobileEnablement.pushProvisioningService.model.EncryptPayloadRequest as SamsungEncryptPayloadRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * Both fields are replaced on every call. Any result therefore goes to the listener stored by the
 * most recent handleEvent and uses the provisioner built by the most recent processPayload.
 */
class ProvisioningRequestHandler :
    RequestService<ProvisioningCallback, ProvisioningEvent> {
    /**
     * Set from event.provider() in handleEvent before dispatch. Every result path reads it with a
     * safe call, so a null provider means outcomes are dropped without an error.
     */
    private var pendingCallback: ProvisioningCallback? = null
    /**
     * Assigned in processPayload, to null when the session has no device data. It is later passed
     * to handleSuccess, which uses it to add the card.
     */
    var cardProvisionCallback: SamsungPayProvisioner? = null

    /**
     * Turns a successful encrypt-payload response into a card add and one of three endings. A
     * non-empty cardId is reported as SDK_PUSH_SAMSUNG_COMPLETE and answered with a success. An
     * error message containing a decoded marker becomes CancelledByUser. Any other result becomes
     * UnknownErrorOccured.
     */
    private suspend fun handleSuccess(result: NetworkResult.Success<EncryptedPayloadResponse>, callback: SamsungPayProvisioner?) {
        // Decoded once and reused as the source for every unscrambleString analytics value in this
        // method.
        val scrambled = StringUtil2.decodeStringSecure("")
        Logger.log("" + result.result.toString())
        // A token that isn't valid Base64 throws IllegalArgumentException. The catch turns it into
        // a reported failure, so it doesn't propagate out of the coroutine.
        val tokenBytes = try {
            Base64.decode(result.result.token, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Logger.log("" + result.result.token)
            val error = ErrorMapper.createError(VPErrorType.UnknownErrorOccured)
            // The analytics event takes two decoded strings, the error's description, a value
            // unscrambled from scrambled, and the error code, in that order.
            AnalyticsReporter.trackEvent(
                decryptString(
                    (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 42).toByte(),
                    Color.green(0) - 86,
                    1985721217 - TextUtils.indexOf("", '0', 0),
                    986967287 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    KeyEvent.normalizeMetaState(0).toShort()
                ).intern(),
                decryptString(
                    (-110 - Process.getElapsedCpuTime().compareTo(0L)).toByte(),
                    -97 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    1985721238 - (ViewConfiguration.getEdgeSlop() shr 16),
                    970190071 - Color.rgb(0, 0, 0),
                    TextUtils.indexOf("", "").toShort()
                ).intern(),
                error.type.description,
                unscrambleString(scrambled, false, intArrayOf()).intern(),
                error.type.code
            )
            // Listener callbacks are switched to Dispatchers.Main. The return keeps addCard from
            // running when there is no token.
            withContext(Dispatchers.Main) { pendingCallback?.cardProvisioningFailure(error) }
            return
        }
        // A null provisioner ends the call with no card added and no listener callback.
        if (callback == null) return
        // The decoded bytes are read back as text in the platform default charset. For example,
        // the token YWJj decodes to the bytes 0x61 0x62 0x63, and then to the string abc.
        val addResult = callback.addCard(String(tokenBytes, Charset.defaultCharset()), result.result.cardType, result.result.cardBrand)
        val cardId = addResult.cardId
        // A non-empty cardId is the only success signal here; errorMessage is not consulted on
        // this path.
        if (!cardId.isNullOrEmpty()) {
            Logger.log(StringUtil2.decodeStringSecure("") + result.result)
            // A new ProvisioningEventReporter is created for each report. The session id comes
            // from the shared WalletSessionHolder.
            ProvisioningEventReporter().report(
                cardId,
                ProvisioningEventType.SDK_PUSH_SAMSUNG_COMPLETE,
                sessionId = WalletSessionHolder.sessionId
            )
            AnalyticsReporter.trackEvent(
                decryptString(
                    ((ViewConfiguration.getJumpTapTimeout() shr 16) - 41).toByte(),
                    PointF.length(0.0f, 0.0f).compareTo(0.0f) - 86,
                    1985721217 - TextUtils.lastIndexOf("", '0'),
                    986967335 - AndroidCharacter.getMirror('0').code,
                    KeyEvent.normalizeMetaState(0).toShort()
                ).intern(),
                unscrambleString(scrambled, false, intArrayOf()).intern()
            )
            // Success is reported with status AlreadyProvisioned, switched to the main dispatcher
            // like the failures.
            withContext(Dispatchers.Main) {
                pendingCallback?.cardProvisioningSuccess(
                    VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
                )
            }
            return
        }

        // Reached when cardId is null or empty. The fail event records errorMessage through
        // toString, so a null message is sent as the text null.
        Logger.log(StringUtil2.decodeStringSecure("") + addResult.errorMessage + "" + result.result)
        ProvisioningEventReporter().report(
            eventType = ProvisioningEventType.SDK_PUSH_SAMSUNG_FAIL,
            errorMessage = addResult.errorMessage.toString(),
            sessionId = WalletSessionHolder.sessionId
        )
        val errorMessage = addResult.errorMessage
        // Cancellation is recognised only by substring: the message must be non-empty and contain
        // the decoded marker. A null or empty message falls through to the unknown-error path
        // below.
        if (!errorMessage.isNullOrEmpty() && errorMessage.contains(
                decryptString(
                    (14 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
                    TextUtils.getCapsMode("", 0, 0) - 88,
                    1985721323 - (ViewConfiguration.getEdgeSlop() shr 16),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 986967241,
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort()
                ).intern()
            )
        ) {
            val error = ErrorMapper.createError(VPErrorType.CancelledByUser)
            AnalyticsReporter.trackEvent(
                decryptString(
                    (Drawable.resolveOpacity(0, 0) - 41).toByte(),
                    -86 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    1985721217 - TextUtils.lastIndexOf("", '0'),
                    Color.red(0) + 986967287,
                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toShort()
                ).intern(),
                decryptString(
                    (-110 - Process.getElapsedCpuTime().compareTo(0L)).toByte(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) - 97,
                    TextUtils.indexOf("", '0', 0, 0) + 1985721239,
                    986967287 - KeyEvent.normalizeMetaState(0),
                    (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toShort()
                ).intern(),
                error.type.description,
                unscrambleString(scrambled, false, intArrayOf()).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) { pendingCallback?.cardProvisioningFailure(error) }
            return
        }

        // Fallback for every other failed add.
        val error = ErrorMapper.createError(VPErrorType.UnknownErrorOccured)
        AnalyticsReporter.trackEvent(
            decryptString(
                ((ViewConfiguration.getLongPressTimeout() shr 16) - 41).toByte(),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 86,
                TextUtils.lastIndexOf("", '0') + 1985721219,
                TextUtils.lastIndexOf("", '0', 0) + 986967288,
                AudioTrack.getMinVolume().compareTo(0.0f).toShort()
            ).intern(),
            decryptString(
                ((ViewConfiguration.getTapTimeout() shr 16) - 111).toByte(),
                Color.argb(0, 0, 0, 0) - 97,
                1985721238 - View.combineMeasuredStates(0, 0),
                986967287 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort()
            ).intern(),
            error.type.description,
            unscrambleString(scrambled, false, intArrayOf()).intern(),
            error.type.code
        )
        withContext(Dispatchers.Main) { pendingCallback?.cardProvisioningFailure(error) }
    }

    private suspend fun requestGooglePay(payload: String) {
        // Only the device data cached in WalletSessionHolder decides between launching the spinner
        // and failing.
        val provisioningData = WalletSessionHolder.device
        if (provisioningData != null) {
            // SpinnerActivity takes over with the enum name as wallet code. No wallet name or
            // category is passed, and nothing in this class reports this flow's outcome.
            launchSpinner(provisioningData, VPSupportedWalletCode.GooglePayPushProvision.name, payload = payload)
            return
        }

        // Missing device data is reported as ProvisioningNotAllowed rather than dropped.
        val error = ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed)
        AnalyticsReporter.trackEvent(
            decryptString(
                (View.MeasureSpec.getMode(0) - 41).toByte(),
                Color.argb(0, 0, 0, 0) - 86,
                1985721217 - TextUtils.indexOf(StringUtil2.decodeStringSecure(""), '0', 0),
                986967287 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                (Color.rgb(0, 0, 0) + 16777216).toShort()
            ).intern(),
            unscrambleString("", false, intArrayOf()).intern(),
            error.type.description,
            unscrambleString("", false, intArrayOf()).intern(),
            error.type.code
        )
        withContext(Dispatchers.Main) { pendingCallback?.cardProvisioningFailure(error) }
    }

    /**
     * Starts SpinnerActivity from the application context supplied by the in-app core factory,
     * forwarding the device data, wallet code, wallet name, category and payload. It returns once
     * the start call returns and receives no result back.
     */
    private fun launchSpinner(
        provisioningData: CardProvisioningData,
        walletCode: String? = null,
        walletName: String? = null,
        category: String? = null,
        payload: String = StringUtil2.decodeStringSecure("")
    ) {
        SpinnerActivity.start(
            VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext(),
            provisioningData,
            walletCode,
            walletName,
            category,
            payload
        )
    }

    /**
     * Looks up the one supported wallet matching walletName with code VCEHPushProvision and
     * launches the spinner with that wallet's category. A failed lookup becomes
     * ProvisioningNotAllowed.
     */
    private suspend fun requestVceh(walletName: String?, payload: String) {
        Logger.log(unscrambleString("", true, intArrayOf()).intern())
        try {
            // single requires exactly one match, comparing the code's string form with the enum
            // name. Zero or several matches throw, and so does a null walletName that matches no
            // wallet.
            val wallet = WalletSessionHolder.supportedWallets.single {
                it.name == walletName && it.code.toString() == VPSupportedWalletCode.VCEHPushProvision.name
            }
            // Missing device data returns without calling the listener, unlike the no-match case,
            // which is reported.
            val provisioningData = WalletSessionHolder.device ?: return
            launchSpinner(provisioningData, VPSupportedWalletCode.VCEHPushProvision.name, walletName, wallet.category, payload)
        } catch (e: Exception) {
            Logger.log(StringUtil2.decodeStringSecure("") + e.message)
            val error = ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed)
            AnalyticsReporter.trackEvent(
                decryptString(
                    (-41 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toByte(),
                    (Process.myTid() shr 22) - 86,
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1985721219,
                    (Process.myTid() shr 22) + 986967287,
                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort()
                ).intern(),
                unscrambleString("", false, intArrayOf()).intern(),
                error.type.description,
                unscrambleString(StringUtil2.decodeStringSecure(""), false, intArrayOf()).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) {
                pendingCallback?.cardProvisioningFailure(error)
            }
        }
    }

    private suspend fun dispatchRequest(request: VPCardProvisioningRequest) {
        // The payload is extracted before branching, for every wallet code, including codes the
        // else branch ignores.
        val payload = payloadOf(request)
        Logger.log(StringUtil2.decodeStringSecure("") + request.walletCode)

        // Codes other than the three handled ones reach the empty else, and the listener is never
        // called for them.
        when (request.walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> requestGooglePay(payload)
            VPSupportedWalletCode.SamsungPayPushProvision -> processPayload(payload)
            VPSupportedWalletCode.VCEHPushProvision -> requestVceh(request.walletName, payload)
            else -> {}
        }
    }

    /** The wallet's payload for the card, as the host hands it in the request's otherInfo. */
    fun payloadOf(request: VPCardProvisioningRequest): String {
        // The payload is read under a decoded key. A missing key gives null, which toString turns
        // into the text null. A missing otherInfo map gives an empty string.
        val otherInfo = request.otherInfo
        return if (otherInfo != null) {
            otherInfo[
                decryptString(
                    (-121 - PointF.length(0.0f, 0.0f).compareTo(0.0f)).toByte(),
                    Color.alpha(0) - 98,
                    1985721210 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                    986967273 - Gravity.getAbsoluteGravity(0, 0),
                    Drawable.resolveOpacity(0, 0).toShort()
                ).intern()
            ].toString()
        } else {
            ""
        }
    }

    /**
     * Fetched anew for each payload rather than cached on the handler.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getConfigService(): SamsungPayloadService {
        val servicesDiscovery: BaseService? = ServiceFactory.createService(ServiceType.SAMSUNG_ENCRYPT_PAYLOAD)

        // A null service throws NullPointerException, and a service of another type throws
        // ClassCastException. Neither is caught in processPayload.
        return servicesDiscovery!! as SamsungPayloadService
    }

    /**
     * Entry point from RequestService. The listener must be stored before dispatch, because every
     * reporting branch reads pendingCallback.
     */
    override suspend fun handleEvent(event: ProvisioningEvent) {
        Logger.log("" + event.request.walletCode.name)
        // Overwrites any listener stored by an earlier event.
        pendingCallback = event.provider()

        dispatchRequest(event.request)
    }

    @VisibleForTesting
    suspend fun processPayload(payload: String) {
        val scrambled = StringUtil2.decodeStringSecure("")
        val sessionHolder = WalletSessionHolder
        val provisioningData = sessionHolder.device
        val provisioner = if (provisioningData != null) {
            val applicationContext = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext()
            // Partner ids and the settings wrapper both come from the same session configService.
            val configuration = sessionHolder.configService.getPartnerIds()
            val configurationProvider = sessionHolder.configService
            SamsungPayProvisioner(applicationContext, provisioningData, configuration, SamsungPaySettings(configurationProvider))
        } else {
            null
        }
        // Stored before the null check, so a missing device also clears any provisioner left from
        // an earlier call.
        cardProvisionCallback = provisioner
        if (provisioner == null) return

        // A null wallet info ends the call silently.
        val walletInfo = provisioner.getWalletInfo() ?: return
        if (walletInfo.walletId.isNullOrEmpty()) {
            // Status -21 maps to NetworkFailure; null and every other status map to
            // ProvisioningNotAllowed. For example, status 5 gives ProvisioningNotAllowed.
            val error = when (walletInfo.status) {
                null -> ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed)
                -21 -> ErrorMapper.createError(VPErrorType.NetworkFailure)
                else -> ErrorMapper.createError(VPErrorType.ProvisioningNotAllowed)
            }
            AnalyticsReporter.trackEvent(
                decryptString(
                    (MotionEvent.axisFromString(scrambled) - 40).toByte(),
                    -86 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    Process.getGidForName(scrambled) + 1985721219,
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 986967288,
                    View.resolveSize(0, 0).toShort()
                ).intern(),
                decryptString(
                    (Process.getGidForName(scrambled) - 110).toByte(),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 98,
                    KeyEvent.getDeadChar(0, 0) + 1985721238,
                    986967287 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    View.getDefaultSize(0, 0).toShort()
                ).intern(),
                error.type.description,
                unscrambleString(StringUtil2.decodeStringSecure(""), false, intArrayOf()).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) { pendingCallback?.cardProvisioningFailure(error) }
            return
        }

        // deviceId, walletId and device data are each required, and a missing one returns without
        // a callback. The device data is read again here, so device data cleared since the
        // provisioner was built stops the call at this point.
        val deviceId = walletInfo.deviceId ?: return
        val walletId = walletInfo.walletId
        val sessionData = WalletSessionHolder.device
        if (walletId == null || sessionData == null) return
        val encryptRequest = SamsungEncryptPayloadRequest(sessionData.encPayload, deviceId, walletId, payload)
        Logger.log("" + encryptRequest)

        // Success continues in handleSuccess, Failure becomes ApiError, and any other
        // NetworkResult subtype is only logged, so the listener hears nothing in that case.
        when (val result = getConfigService().sendEncryptedPayload(encryptRequest)) {
            is NetworkResult.Success -> {
                AnalyticsReporter.trackEvent(
                    decryptString(
                        (-41 - KeyEvent.getDeadChar(0, 0)).toByte(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) - 86,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1985721218,
                        986967287 - Color.argb(0, 0, 0, 0),
                        (ViewConfiguration.getTouchSlop() shr 8).toShort()
                    ).intern(),
                    decryptString(
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 10).toByte(),
                        ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 81,
                        1985721248 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 986967252,
                        (-1 - ImageFormat.getBitsPerPixel(0)).toShort()
                    ).intern()
                )
                // Passes the field, not the local provisioner. The two hold the same object unless
                // another processPayload call replaced the field in the meantime.
                handleSuccess(result, cardProvisionCallback)
            }
            is NetworkResult.Failure -> {
                Logger.log(StringUtil2.decodeStringSecure("") + result.error)
                // The failure's error is kept in the mapped error. getStatusCode of it is sent as
                // text in the analytics value slot.
                val error = ErrorMapper.createError(VPErrorType.ApiError, result.error)
                AnalyticsReporter.trackEvent(
                    decryptString(
                        (-41 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(),
                        Color.alpha(0) - 86,
                        1985721217 - TextUtils.indexOf(scrambled, '0', 0),
                        986967287 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        ExpandableListView.getPackedPositionType(0L).toShort()
                    ).intern(),
                    decryptString(
                        (TextUtils.getCapsMode(scrambled, 0, 0) + 10).toByte(),
                        -80 - TextUtils.getTrimmedLength(scrambled),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1985721247,
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 986967252,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort()
                    ).intern(),
                    error.type.description,
                    getStatusCode(result.error).toString(),
                    error.type.code
                )
                withContext(Dispatchers.Main) { pendingCallback?.cardProvisioningFailure(error) }
            }
            else -> Logger.log(
                decryptString(
                    (-76 - AudioTrack.getMinVolume().compareTo(0.0f)).toByte(),
                    -56 - TextUtils.getCapsMode(scrambled, 0, 0),
                    View.combineMeasuredStates(0, 0) + 1985721273,
                    ImageFormat.getBitsPerPixel(0) + 986967248,
                    TextUtils.getOffsetAfter(scrambled, 0).toShort()
                ).intern()
            )
        }
    }

    /**
     * Shared by all instances: both decoders read the same constant tables and the method cache in
     * ReflectionRegistry.
     */
    companion object {
        // Keys and tables for the string decoders below.
        private const val XOR_MASK = 0x3eba2021e8f9349bL
        private val seedKey = -386321168
        private val offsetKey = 1633515549
        private val saltKey = 768944103
        private val cipherBytes: ByteArray? = byteArrayOf()
        private val cipherShorts: ShortArray? = null
        private val cipherChars: CharArray? = charArrayOf()

        // Runs a reflective step and rethrows the underlying cause of any failure.
        private inline fun <T> rethrowingCause(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Looks up a reflected method by id, resolving and caching it on first use.
        private inline fun cachedMethod(id: Int, resolve: () -> Method): Method {
            var method = ReflectionRegistry.methodCache[id]
            if (method == null) {
                method = resolve()
                ReflectionRegistry.methodCache[id] = method
            }
            return method as Method
        }

        // Decodes a string from the byte or short tables, keyed by the given parameters.
        private fun decryptString(key: Byte, seed: Int, offset: Int, salt: Int, mask: Short): String {
            val state = KeyedDecodeState()
            val builder = StringBuilder()
            val placeholder = StringUtil2.decodeStringSecure("")
            var count = rethrowingCause {
                cachedMethod(529234932) {
                    (ReflectionRegistry.resolveClass(
                        ViewConfiguration.getScrollBarSize() shr 8,
                        (41506 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                        Process.getGidForName(placeholder) + 51
                    ) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                }.invoke(null, seed, seedKey) as Int
            }
            // -1 marks that the length is read from a table at an index derived from offset.
            val fromArray = count == -1
            if (fromArray) {
                // Makes a transformed copy of cipherBytes, one entry at a time, through a
                // reflected single-int method. The copy's nullness then chooses between the byte
                // and short tables.
                var bytes = cipherBytes
                if (bytes != null) {
                    val original = bytes
                    bytes = ByteArray(original.size)
                    var i = 0
                    while (i < original.size) {
                        bytes[i] = rethrowingCause {
                            cachedMethod(-373874477) {
                                (ReflectionRegistry.resolveClass(
                                    View.combineMeasuredStates(0, 0),
                                    (SystemClock.elapsedRealtime().compareTo(0L) + 41505).toChar(),
                                    50 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                                ) as Class<*>).getMethod("", Int::class.java)
                            }.invoke(null, original[i].toInt()) as Byte
                        }
                        i++
                    }
                }
                // With a byte table, the index comes from another reflected call on offset and
                // offsetKey. Otherwise the short table is used, indexed by offset plus the
                // unmasked offsetKey.
                count = if (bytes != null) {
                    val index = rethrowingCause {
                        cachedMethod(529234932) {
                            (ReflectionRegistry.resolveClass(
                                Color.alpha(0),
                                (41506 - Drawable.resolveOpacity(0, 0)).toChar(),
                                50 - TextUtils.getCapsMode(placeholder, 0, 0)
                            ) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                        }.invoke(null, offset, offsetKey) as Int
                    }
                    ((cipherBytes!![index].toLong() xor XOR_MASK).toInt().toByte() +
                        (seedKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    ((cipherShorts!![offset + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK).toInt().toShort() +
                        (seedKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less returns an empty string.
            if (count > 0) {
                // Start of the backward walk: offset plus count minus 2 plus the unmasked
                // offsetKey, plus 1 more when the length came from a table. For example, offset
                // 10, count 4, an unmasked offsetKey of 0 and fromArray false give index 12.
                state.index = offset + count - 2 + (offsetKey.toLong() xor XOR_MASK).toInt() + if (fromArray) 1 else 0
                // The reflected call is handed state and the builder. Its returned builder gets
                // state.current appended as the first character.
                val output = rethrowingCause {
                    cachedMethod(-1129032930) {
                        (ReflectionRegistry.resolveClass(
                            ExpandableListView.getPackedPositionGroup(0L),
                            (41506 - View.MeasureSpec.getSize(0)).toChar(),
                            51 - AudioTrack.getMaxVolume().compareTo(0.0f)
                        ) as Class<*>).getMethod(
                            StringUtil2.decodeStringSecure(""),
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                    }.invoke(null, state, salt, saltKey, builder)
                }
                (output as StringBuilder).append(state.current)
                // Each character is built on the previous one, so previous must be seeded before
                // the loop.
                state.previous = state.current
                // A second copy, this time xored with the mask; again only its nullness is read
                // after the loop.
                var bytes = cipherBytes
                if (bytes != null) {
                    val original = bytes
                    bytes = ByteArray(original.size)
                    var i = 0
                    while (i < original.size) {
                        bytes[i] = (original[i].toLong() xor XOR_MASK).toInt().toByte()
                        i++
                    }
                }
                val hasBytes = bytes != null
                // Starts at 1 because the first character is already appended, giving count
                // characters in total.
                state.position = 1
                while (state.position < count) {
                    state.current = if (hasBytes) {
                        // Post-decrement reads an entry, then moves one step down. For example,
                        // with previous A (65), a masked entry of 3, mask 0 and key 1, (3 + 0) xor
                        // 1 = 2 gives C (67).
                        val b = (cipherBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        (state.previous.code + ((b + mask).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        // Same step in 16-bit width for the short table.
                        val s = (cipherShorts!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                        (state.previous.code + ((s + mask).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position = state.position + 1
                }
            }
            return builder.toString()
        }

        // Decodes a string from the char table: substitution, rotation, optional reversal and shift.
        private fun unscrambleString(source: String?, reverse: Boolean, params: IntArray): String {
            // The source bytes choose, position by position, which reflected function remaps a
            // character. A null source skips that stage entirely.
            val bytes = source?.toByteArray(charset(""))
            val state = ShuffleDecodeState()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var chars = cipherChars
            val placeholder = StringUtil2.decodeStringSecure("")
            // Each table character is passed through a reflected single-int method before any
            // slicing.
            if (chars != null) {
                val original = chars
                chars = CharArray(original.size)
                var i = 0
                while (i < original.size) {
                    chars[i] = rethrowingCause {
                        cachedMethod(-374440506) {
                            (ReflectionRegistry.resolveClass(
                                Gravity.getAbsoluteGravity(0, 0),
                                (41506 - TextUtils.getCapsMode(placeholder, 0, 0)).toChar(),
                                50 - TextUtils.getCapsMode(placeholder, 0, 0)
                            ) as Class<*>).getMethod("", Int::class.java)
                        }.invoke(null, original[i].code) as Char
                    }
                    i++
                }
            }
            var result = CharArray(length)
            // start plus length must fit within the table, or arraycopy throws.
            System.arraycopy(chars, start, result, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.position = 0
                var previous = '\u0000'
                while (state.position < length) {
                    val index = state.position
                    // A byte equal to 1 selects the second function, and any other byte selects
                    // the first. Both take the current character and the previously decoded one,
                    // which starts at NUL. bytes needs at least length entries.
                    decoded[index] = if (bytes[index] != 1.toByte()) {
                        rethrowingCause {
                            cachedMethod(-1673425757) {
                                (ReflectionRegistry.resolveClass(
                                    SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1,
                                    ((KeyEvent.getMaxKeyCode() shr 16) + 41506).toChar(),
                                    View.combineMeasuredStates(0, 0) + 50
                                ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Int::class.java, Int::class.java)
                            }.invoke(null, result[index].code, previous.code) as Char
                        }
                    } else {
                        rethrowingCause {
                            cachedMethod(101581605) {
                                (ReflectionRegistry.resolveClass(
                                    View.MeasureSpec.getSize(0),
                                    (Gravity.getAbsoluteGravity(0, 0) + 41506).toChar(),
                                    50 - Color.argb(0, 0, 0, 0)
                                ) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                            }.invoke(null, result[index].code, previous.code) as Char
                        }
                    }
                    // The loop never increments state.position itself; the reflected call
                    // receiving state is the only step that can move it.
                    previous = decoded[state.position]
                    rethrowingCause {
                        cachedMethod(-2104187420) {
                            (ReflectionRegistry.resolveClass(
                                -1 - TextUtils.lastIndexOf(placeholder, '0'),
                                (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                50 - Color.red(0)
                            ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                }
                result = decoded
            }
            // Left rotation by rotation places. For example, length 5 and rotation 2 give split 3,
            // turning abcde into cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Reversal is applied after rotation; the order of the two changes the result.
            if (reverse) {
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    reversed[state.position] = result[length - state.position - 1]
                    state.position++
                }
                result = reversed
            }
            // Lowers each character code by shift. For example, shift 1 turns b into a.
            if (shift > 0) {
                state.position = 0
                while (state.position < length) {
                    result[state.position] = result[state.position] - shift
                    state.position++
                }
            }
            return String(result)
        }
    }

}
