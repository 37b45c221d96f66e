/*
 * Turns wallet activity results and provisioning callbacks into coroutines on a private scope, and
 * reports each outcome through event confirmation, analytics and the provisioning listener. Every
 * public callback launches on the same scope, built from the shared worker-pool dispatcher with a
 * SupervisorJob, and attaches a ProvisioningExceptionHandler. Each coroutine switches to
 * Dispatchers.Main only to call a listener. Device state is read from a fresh
 * ProvisionStatusChecker session each time it is needed. The companion holds three private
 * decoders that turn encoded constants into event names and analytics keys, caching the
 * reflectively resolved helpers they call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.ActivationListener
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionCallback
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningExceptionHandler
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningScope
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.WorkerPoolDispatcher
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletRequestItem
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusRepository
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore
import com.pelvinex.mobileEnablement.pushProvisioning.reporting.ProvisioningEventReporter
import com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet.EventType
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obfuscation.strings.StringStore
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import app.strings.StringDecoder
import kotlinx.coroutines.CoroutineScope
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CipherState as GridCipherState
import com.pelvinex.mobileFoundation.dataProvider.Logger

class ProvisioningController(
    val configService: VisaPushProvisioningInterface,
    val listener: VisaPushProvisioningListener
) : ActionDispatcher, ProvisionCallback {
    /**
     * Target of the device refresh and status callbacks; refreshDevice and updateDeviceStatus
     * return without fetching anything while it is null.
     */
    private var walletDevice: ActivationListener? = null

    /**
     * Shared pool from WorkerPoolDispatcher, so coroutines here run on that pool until they switch
     * to Dispatchers.Main.
     */
    private val dispatchers = WorkerPoolDispatcher.getShared()
    /**
     * The SupervisorJob keeps a failure in one launched callback from cancelling the scope, so
     * later callbacks can still launch on it.
     */
    private val scope = ProvisioningScope(SupervisorJob() + dispatchers)
    /**
     * One StatusRepository per controller, handed through statusStore() to every item that
     * dispatchAction runs.
     */
    private val storage = StatusRepository()

    /**
     * Unlike the other callbacks, the exception handler here also receives configService; the
     * result is sorted out by processIntentResult on the worker pool.
     */
    override fun onActivityResult(requestCode: Int, data: Intent?, success: Boolean, cancel: Boolean) {
        scope.launch(ProvisioningExceptionHandler(listener = listener, provisioningInterface = configService)) {
            processIntentResult(success, cancel, data)
        }
    }

    /**
     * Always ends in the unknown-error path: a fail confirmation, an analytics error record and a
     * failure callback to the listener.
     */
    override fun onActivityResultUI(error: VPError?) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            notifyUnknownError()
        }
    }

    override fun dispatchAction(item: ProvisioningItem) {
        // A failure inside item.execute goes to the item's own failureCallback rather than to the
        // provisioning listener.
        scope.launch(ProvisioningExceptionHandler(item.failureCallback())) {
            item.execute(statusStore())
        }
    }

    override fun onSpinnerResumeCalled(sbInstance: FetchWalletListener) {
        // Nothing is launched when WalletSessionHolder holds no pending request.
        val request = WalletSessionHolder.request ?: return

        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            // dispatchAction launches again, so the item runs in its own coroutine with its own
            // failure handler; the item's completion lambda dismisses the spinner listener.
            dispatchAction(SupportedWalletRequestItem(request) { sbInstance.onDismiss() })
        }
    }

    override fun onVCEHCardProvisionSuccess(config: Boolean) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            // isMock is fixed to true and config becomes isError, so true updates the device
            // status and false reports the card as already provisioned.
            triggerProvisioningNotification(true, config)
        }
    }

    override fun onVCEHCardProvisionFailure(
        errorInfo: VPErrorType,
        vpError: NetworkError?
    ) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            // Maps the error type and optional network error to a VPError on the worker pool, then
            // delivers it on the main thread.
            val error = ErrorMapper.fromResult(errorInfo, vpError)
            withContext(Dispatchers.Main) {
                listener.cardProvisioningFailure(configService, error)
            }
        }
    }

    override fun onSpinnerScreenFailure(
        errorResponse: VPErrorType,
        vpError: NetworkError?
    ) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            // Same mapping and delivery as the card provisioning failure callback.
            val error = ErrorMapper.fromResult(errorResponse, vpError)
            withContext(Dispatchers.Main) {
                listener.cardProvisioningFailure(configService, error)
            }
        }
    }

    private suspend fun submitProvisioningRequest(
        id: String? = null,
        event: EventType,
        error: String? = null,
        tokenRefNumber: String?
    ) {
        // A new reporter per call; id and error default to null so callers pass only what they
        // have.
        val workflow = ProvisioningEventReporter()
        workflow.confirm(id, event, error, tokenRefNumber)
    }

    private suspend fun notifyAlreadyProvisioned() {
        // Listener calls are made on Main; the response carries AlreadyProvisioned.
        withContext(Dispatchers.Main) {
            listener.cardProvisioningSuccess(
                configService,
                VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
            )
        }
    }

    private suspend fun notifyProvisionedAndDefaultAsync() {
        // Same as notifyAlreadyProvisioned but with AlreadyProvisionedAndSetAsDefault.
        withContext(Dispatchers.Main) {
            listener.cardProvisioningSuccess(
                configService,
                VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisionedAndSetAsDefault)
            )
        }
    }

    /**
     * Order matters: the fail event is confirmed first, the analytics error is recorded next, and
     * only then is the listener told.
     */
    private suspend fun notifyUnknownError() {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction(0, 0f, 0f) yields 0, so its sign is 0 and the mode passed to decode is
        // 1 - 0 = 1.
        submitProvisioningRequest(
            event = EventType.SDK_PUSH_GOOGLE_FAIL,
            error = decode(
                StringStore.lookup(""),
                1 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
            ).intern(),
            tokenRefNumber = WalletSessionHolder.getTokenReference()
        )
        // The mapped error's type supplies both the description and the code sent to analytics, so
        // listener and analytics report the same error.
        val error = ErrorMapper.fromResult(VPErrorType.UnknownErrorOccured)
        // getMirror('0') returns '0' (code 48), so the first mode is 49 - 48 = 1;
        // makeMeasureSpec(0, 0) + 1 and blue(0) + 1 also give 1.
        AnalyticsReporter.trackError(
            decode("", 49 - AndroidCharacter.getMirror('0').code).intern(),
            decode(StringStore.lookup(""), View.MeasureSpec.makeMeasureSpec(0, 0) + 1).intern(),
            error.type.description,
            decode("", Color.blue(0) + 1).intern(),
            error.type.code
        )
        withContext(Dispatchers.Main) {
            listener.cardProvisioningFailure(configService, error)
        }
    }

    private suspend fun refreshDevice() {
        // Returns before any network work when no activation listener is set.
        val id = walletDevice ?: return
        // A null session, status or device gives a null device, which is still passed to the
        // listener.
        val t = ProvisionStatusChecker.createSession()?.fetchProvisionStatus()?.device
        withContext(Dispatchers.Main) {
            id.onDeviceRefreshed(t)
        }
    }

    private suspend fun updateDeviceStatus() {
        val id = walletDevice ?: return
        // Same lookup as refreshDevice; only the listener method differs.
        val t = ProvisionStatusChecker.createSession()?.fetchProvisionStatus()?.device
        withContext(Dispatchers.Main) {
            id.onDeviceStatusUpdated(t)
        }
    }

    /**
     * cet carries onActivityResult's success flag and list its cancel flag. Success without cancel
     * reports already provisioned and default; success with cancel refreshes the device; a failed
     * result confirms completion and tracks an event without calling the listener.
     */
    private suspend fun processIntentResult(cet: Boolean, list: Boolean, data: Intent?) {
        if (cet) {
            if (!list) {
                notifyProvisionedAndDefaultAsync()
                return
            }
            refreshDevice()
            return
        }
        // getMode(0) is 0, so the mode is 1. A null data or a missing extra leaves p null, and
        // null is sent as the confirmation id.
        val p = data?.getStringExtra(decode("", View.MeasureSpec.getMode(0) + 1).intern())
        ProvisioningEventReporter().confirm(
            p,
            EventType.SDK_PUSH_GOOGLE_COMPLETE,
            tokenReference = WalletSessionHolder.getTokenReference()
        )
        // Color.argb(0, 0, 0, 0) is 0, so the first decode mode is 1.
        AnalyticsReporter.trackEvent(
            decode(StringStore.lookup(""), 1 - Color.argb(0, 0, 0, 0)).intern(),
            decode("", -KeyEvent.getModifierMetaStateMask().toByte()).intern()
        )
    }

    /**
     * Exposes storage only through the StatusStore type, so items see that interface and not the
     * repository.
     */
    private fun statusStore(): StatusStore = storage

    /** The key that the card's validation gave, which each provisioning confirmation carries. */
    fun key(): String = WalletSessionHolder.cardsStore.getCardKey()

    /**
     * isMock here receives the isError flag of triggerProvisioningNotification. An
     * identity-verification state or a true flag reports already provisioned; every other case is
     * reported as a user cancellation.
     */
    private suspend fun provisionCard(isMock: Boolean) {
        val card = ProvisionStatusChecker.createSession()?.fetchProvisionStatus()?.device

        // With the ?. chain, a null session, status or device makes this comparison false, so
        // control falls through to the isMock check.
        if (card?.deviceTokenStatus == VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION) {
            withContext(Dispatchers.Main) {
                listener.cardProvisioningSuccess(
                    configService,
                    VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
                )
            }
            return
        } else if (isMock) {
            withContext(Dispatchers.Main) {
                listener.cardProvisioningSuccess(
                    configService,
                    VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
                )
            }
            return
        }

        // Reached only when neither early return fired: fail confirmation, analytics error and
        // failure callback, in that order.
        submitProvisioningRequest(
            event = EventType.SDK_PUSH_GOOGLE_FAIL,
            error = decode("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 1).intern(),
            tokenRefNumber = WalletSessionHolder.getTokenReference()
        )
        // CancelledByUser supplies the description and code for analytics and the error handed to
        // the listener.
        val item = ErrorMapper.fromResult(VPErrorType.CancelledByUser)
        AnalyticsReporter.trackError(
            decode(StringStore.lookup(""), 1 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern(),
            decode("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1).intern(),
            item.type.description,
            decode(StringStore.lookup(""), 1 - (ViewConfiguration.getEdgeSlop() shr 16)).intern(),
            item.type.code
        )
        withContext(Dispatchers.Main) {
            listener.cardProvisioningFailure(configService, item)
        }
    }

    /**
     * isMock true and isError true updates device status; isMock true and isError false reports
     * already provisioned; isMock false calls provisionCard with isError as its flag.
     */
    private suspend fun triggerProvisioningNotification(
        isMock: Boolean,
        isError: Boolean
    ) {
        if (isMock) {
            if (isError) updateDeviceStatus()
            else notifyAlreadyProvisioned()
            return
        }
        provisionCard(isError)
    }

    /**
     * Receives errors from handleProvisioningError on Main; when unset, the error is still logged
     * but nobody is notified.
     */
    var errorListener: ((VPError) -> Unit)? = null

    /*
       * Error Handling
       *
       */

    fun handleProvisioningError(scope: CoroutineScope, errorType: VPErrorType, networkError: NetworkError?) {
      // Launches on the caller's scope, not the controller's, so cancelling that scope drops the
      // report. The stage and event strings come back through one-slot out arrays filled by the
      // char-key decode overload.
      scope.launch {
        val error = ErrorMapper.toVPError(errorType, networkError)
        val stageOut = arrayOfNulls<Any>(1)
        decode((Process.myPid() shr 22).toChar(), (KeyEvent.getMaxKeyCode() shr 16) + 21, Color.argb(0, 0, 0, 0), stageOut)
        // The decoder leaves a String in slot 0; the cast throws if the slot holds anything else.
        val stage = (stageOut[0] as String).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val eventOut = arrayOfNulls<Any>(1)
        decode((48564 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
            8 - Process.getGidForName(StringDecoder.decode("19181")),
            21 - (ViewConfiguration.getTouchSlop() shr 8), eventOut)
        val event = (eventOut[0] as String).intern()
        val description = error.type.description
        // With no network error the code is null, and statusCode.toString() below sends the text
        // "null" to analytics.
        val statusCode: Int? = if (networkError == null) null else networkError.getStatusCode()
        AnalyticsReporter.logError(stage, event, description, statusCode.toString(), error.type.code)
        withContext(Dispatchers.Main) {
          // The error is delivered on Main after logging, so a listener that throws cannot stop
          // the log entry.
          errorListener?.invoke(error)
        }
      }
    }

    fun notifyAlreadyProvisioned(scope: CoroutineScope, listener: ActivationListener, device: VPSupportedDevice) {
      // Uses the given scope and listener rather than the controller's own, and calls the listener
      // without switching to Main.
      scope.launch {
        listener.activateTokenSuccess(VPVerifyWalletResponse(VPProvisionStatus.AlreadyProvisionedAndSetAsDefault, device))
      }
    }

    /**
     * Logs and reports the provisioning outcome, then tells the provisioning listener whether
     * the card is ready to provision or already provisioned.
     */
    private fun reportProvisionStatus(readyToProvision: Boolean): suspend CoroutineScope.() -> Unit = {
        val logMessage = arrayOfNulls<Any>(1)
        decodeString(
            View.resolveSizeAndState(0, 0, 0) + 27,
            (3 - Color.blue(0)).toByte(),
            StringDecoder.decodeStringSecure(""),
            logMessage)
        Logger.log((logMessage[0] as String).intern())

        val eventName = arrayOfNulls<Any>(1)
        decodeString(
            21 - View.MeasureSpec.getSize(0),
            (KeyEvent.getModifierMetaStateMask().toByte() + 35).toByte(),
            "",
            eventName)
        val eventKey = (eventName[0] as String).intern()
        val eventValue = arrayOfNulls<Any>(1)
        decodeString(
            17 - Color.blue(0),
            (59 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
            StringDecoder.decodeStringSecure(""),
            eventValue)
        AnalyticsReporter.logEvent(eventKey, (eventValue[0] as String).intern())

        var status = VPProvisionStatus.AlreadyProvisioned
        if (readyToProvision) {
            // Nothing here runs until a caller launches the returned block, and the listener is
            // called in whatever context that launch uses.
            status = VPProvisionStatus.ReadyToProvision
        }
        listener.cardProvisioningSuccess(configService, VPCardProvisioningResponse(status))
    }

    /**
     * Reports an already provisioned card for the given device as a successful activation.
     */
    private fun reportAlreadyProvisioned(
        listener: ActivationListener,
        device: VPSupportedDevice
    ): suspend CoroutineScope.() -> Unit = {
        listener.activateTokenSuccess(VPVerifyWalletResponse(VPProvisionStatus.AlreadyProvisioned, device))
    }

    /**
     * The companion's decoders and caches are static, so every controller shares them and their
     * cached methods.
     */
    companion object {
        /**
         * XORed with a second constant to seed CipherState.prepare, and passed unchanged to each
         * transform call.
         */
        private const val STRING_KEY = 4105981091011372959L

        // Restores an encoded string constant through the string protection runtime.
        private fun decode(encoded: String?, mode: Int): String {
            // A null encoded string passes null on to prepare.
            val source = encoded?.toCharArray()
            val state = CipherState()
            val chars = CipherState.prepare(STRING_KEY xor 0xacb75bcfcad48076uL.toLong(), source, mode)
            // The first four prepared chars are never output; each later char is XORed with
            // chars[position % 4]. For example, position 9 mixes with chars[1] and gets offset 5.
            state.index = 4
            while (state.index < chars.size) {
                val position = state.index
                state.offset = position - 4
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val cache = ReflectionCache.methodCache
                val lookupName = StringStore.lookup("")
                try {
                    // The transform is resolved reflectively on first use and stored in
                    // ReflectionCache.methodCache under a fixed key; later calls reuse it.
                    var transform = cache[990525636]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            -1 - TextUtils.lastIndexOf(lookupName, '0', 0),
                            (View.getDefaultSize(0, 0) + 41506).toChar(),
                            50 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        transform = owner.getMethod("", java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        cache[990525636] = transform
                    }
                    // The transform takes the mixed value, the offset from the first output char
                    // and STRING_KEY, and returns the replacement char.
                    chars[position] = (transform as Method).invoke(null, mixed, offset, STRING_KEY) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException; rethrowing the
                    // cause surfaces the helper's own exception. The same pattern repeats in every
                    // reflective call below.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[-1439467299]
                    if (advance == null) {
                        val opacity = Drawable.resolveOpacity(0, 0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        advance = (ReflectionCache.loadClass(
                            opacity,
                            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 41505).toChar(),
                            50 - TextUtils.getTrimmedLength(lookupName)
                        ) as Class<*>).getMethod(StringStore.lookup(""), Any::class.java, Any::class.java)
                        cache[-1439467299] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four leading chars, so 10 prepared chars give a 6-char string.
            return String(chars, 4, chars.size - 4)
        }

      private var decodeRound = 0
      /**
       * Only read here: with 1, round is 66 and step is 76, so decodeRound takes 66 and then 76
       * for each character.
       */
      private var decodeStep = 1
      /**
       * Source table for the char-key decoder; each character read is encodedChars[offset +
       * position].
       */
      private val encodedChars = charArrayOf()
      /**
       * Passed to the mixing helper for every character, together with the caller's key char.
       */
      private const val DECODE_KEY = -3810788475405042369L

      // Rebuilds a string from the encoded character table through reflectively resolved helpers
      private fun decode(key: Char, length: Int, offset: Int, out: Array<Any?>) {
        val state = DecodeState()
        val values = LongArray(length)
        state.index = 0
        var methodName: String
        while (true) {
          val position = state.index
          // Name of the advance helper, fetched on each pass before the length check.
          methodName = StringDecoder.decode("19179")
          // A length of 0 leaves the loop before any table read.
          if (position >= length) break
          val encoded = encodedChars[offset + position]
          val cache = ReflectiveLoader.methodCache
          val raw = try {
            var method = cache[-373993641]
            if (method == null) {
              val offsetAfter = TextUtils.getOffsetAfter("", 0)
              val classKey = (41506 - View.MeasureSpec.getMode(0)).toChar()
              val elapsedRealtime = SystemClock.elapsedRealtime()
              method = (ReflectiveLoader.resolve(offsetAfter, classKey,
                  51 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)) as Class<*>)
                  .getMethod(StringDecoder.decode("19180"), Int::class.javaPrimitiveType)
              cache.put(-373993641, method)
            }
            (method as Method).invoke(null, encoded.code) as Long
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          val index = state.index.toLong()
          val mixed = try {
            var method = cache[-1491767186]
            if (method == null) {
              val threadTime = SystemClock.currentThreadTimeMillis()
              val classOffset = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
              val classKey = (41506 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
              val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
              val target = ReflectiveLoader.resolve(classOffset, classKey,
                  (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 49) as Class<*>
              method = target.getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                  Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              cache.put(-1491767186, method)
            }
            (method as Method).invoke(null, raw, index, DECODE_KEY, key.code) as Long
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          values[position] = mixed
          try {
            var method = cache[437692912]
            if (method == null) {
              val classOffset = ViewConfiguration.getDoubleTapTimeout() shr 16
              val pointLength = PointF.length(0.0f, 0.0f)
              method = (ReflectiveLoader.resolve(classOffset,
                  (41506 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                  Color.blue(0) + 50) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
              cache.put(437692912, method)
            }
            (method as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        val chars = CharArray(length)
        // Resets the shared state so the second pass starts at position 0.
        state.index = 0
        while (state.index < length) {
          val position = state.index
          val round = decodeStep + 65
          decodeRound = round % 128
          if (round % 2 != 0) {
            chars[position] = values[position].toInt().toChar()
            try {
              val cache = ReflectiveLoader.methodCache
              var method = cache[437692912]
              if (method == null) {
                val classOffset = -1 - ExpandableListView.getPackedPositionChild(0L)
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val threadTime = SystemClock.currentThreadTimeMillis()
                method = (ReflectiveLoader.resolve(classOffset,
                    ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 41505).toChar(),
                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 49) as Class<*>)
                    .getMethod(methodName, Any::class.java, Any::class.java)
                cache.put(437692912, method)
              }
              (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            55 / 0
          } else {
            // toInt().toChar() keeps only the low 16 bits, so 0x10041 becomes 'A'.
            chars[position] = values[position].toInt().toChar()
            try {
              val cache = ReflectiveLoader.methodCache
              var method = cache[437692912]
              if (method == null) {
                val classOffset = ViewConfiguration.getScrollBarFadeDuration() shr 16
                val classKey = (41506 - View.MeasureSpec.getSize(0)).toChar()
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                method = (ReflectiveLoader.resolve(classOffset, classKey,
                    50 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>)
                    .getMethod(methodName, Any::class.java, Any::class.java)
                cache.put(437692912, method)
              }
              (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          val step = decodeStep + 75
          decodeRound = step % 128
        }
        // Callers cast slot 0 to String and intern it.
        out[0] = String(chars)
      }

        /**
         * Grid source; each char is converted through a reflective helper before use, and a null
         * value gives a null key.
         */
        private val keyChars: CharArray? = charArrayOf()
        /**
         * Converted by the same helper, and the resulting char's code becomes the grid width.
         */
        private val decodeKey: Char = '\uca5b'

        /**
         * Decodes [encoded] pair by pair over a key grid whose size comes from the decoded key
         * character, and stores the resulting string in `result[0]`.
         */
        private fun decodeString(length: Int, offset: Byte, encoded: String?, result: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = GridCipherState()

            // Conversion builds a new array, so keyChars itself is left unchanged.
            val key: CharArray? = keyChars?.let { source ->
                val converted = CharArray(source.size)
                for (index in source.indices) {
                    converted[index] = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-373963850]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                Process.myTid() shr 22,
                                (41506 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                50 - ExpandableListView.getPackedPositionType(0L)) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                            cache[-373963850] = method
                        }
                        (method as Method).invoke(null, source[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                converted
            }

            val lookupText = StringDecoder.decodeStringSecure("")
            val decodedKey = try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-373963850]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        ExpandableListView.getPackedPositionType(0L),
                        (41506 - TextUtils.getTrimmedLength(lookupText)).toChar(),
                        java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 49) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    cache[-373963850] = method
                }
                (method as Method).invoke(null, decodeKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Row r and column c map to key index r * gridSize + c; with gridSize 5, row 2 and
            // column 3 give 13.
            val gridSize = decodedKey.code

            val output = CharArray(length)
            val limit: Int
            // An odd length leaves the last char without a partner, so it is only shifted down by
            // offset; length 7 pairs indices 0 to 5 and handles index 6 here.
            if (length % 2 != 0) {
                limit = length - 1
                output[limit] = (chars!![limit].code - offset).toChar()
            } else {
                limit = length
            }

            // A limit of 0 skips the pair loop, leaving only the final XOR.
            if (limit > 1) {
                state.position = 0
                while (state.position < limit) {
                    val position = state.position
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Identical pairs are shifted by offset like the unpaired char and never
                    // looked up in the grid.
                    if (first == second) {
                        output[position] = (first.code - offset).toChar()
                        output[position + 1] = (second.code - offset).toChar()
                    } else {
                        val intType = Int::class.javaPrimitiveType
                        val objectType = Any::class.java
                        val cache = ReflectiveLoader.methodCache
                        // The helper fills the row and column fields of state for both chars and
                        // returns an int that is compared with secondColumn.
                        val pairIndex = try {
                            val arguments = arrayOf<Any?>(
                                state, state, gridSize, state, state, gridSize, state,
                                state, gridSize, state, state, gridSize, state)
                            var method = cache[-686980292]
                            if (method == null) {
                                val loaded = ReflectiveLoader.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 1,
                                    (41505 - TextUtils.lastIndexOf(lookupText, '0', 0, 0)).toChar(),
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 50) as Class<*>
                                val methodName = StringDecoder.decodeStringSecure("")
                                val parameterTypes = arrayOf<Class<*>?>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType)
                                method = loaded.getMethod(methodName, *parameterTypes)
                                cache[-686980292] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        // Read before any branch changes it, because the same-row branch
                        // overwrites state.secondColumn.
                        val secondColumn = state.secondColumn
                        if (pairIndex == secondColumn) {
                            // On a match, the first key index comes from a second helper and the
                            // second from secondRow and secondColumn.
                            val firstKeyIndex = try {
                                val arguments = arrayOf<Any?>(
                                    state, state, gridSize, gridSize, state, state,
                                    gridSize, gridSize, state, gridSize, state)
                                var method = cache[-524935502]
                                if (method == null) {
                                    val loaded = ReflectiveLoader.loadClass(
                                        java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 1,
                                        (View.MeasureSpec.getMode(0) + 41506).toChar(),
                                        KeyEvent.getModifierMetaStateMask().toByte() + 51) as Class<*>
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType)
                                    method = loaded.getMethod("", *parameterTypes)
                                    cache[-524935502] = method
                                }
                                (method as Method).invoke(null, *arguments) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // With gridSize 5, secondRow 1 and secondColumn 4, this gives index 9.
                            val secondKeyIndex = state.secondRow * gridSize + state.secondColumn
                            val target = state.position
                            output[target] = key!![firstKeyIndex]
                            output[target + 1] = key[secondKeyIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: shift both columns one step back.
                                state.firstColumn = (state.firstColumn + gridSize - 1) % gridSize
                                // Uses the saved secondColumn, because state.secondColumn is
                                // overwritten on this line.
                                state.secondColumn = (secondColumn + gridSize - 1) % gridSize
                                val target = state.position
                                output[target] = key!![firstRow * gridSize + state.firstColumn]
                                output[target + 1] = key[secondRow * gridSize + state.secondColumn]
                            } else {
                                // Different rows and columns: swap the columns.
                                val secondKeyIndex = secondRow * gridSize + state.firstColumn
                                val target = state.position
                                output[target] = key!![firstRow * gridSize + secondColumn]
                                output[target + 1] = key[secondKeyIndex]
                            }
                        }
                    }
                    // Pairs advance by two, and limit is even, so position lands exactly on limit.
                    state.position += 2
                }
            }

            // Applies to every char, including the unpaired last one and identical pairs; 0x0041
            // xor 0x359a gives 0x35db.
            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            // The decoded string is returned through result[0], as the decoding callers expect.
            result[0] = String(output)
        }
    }
}
