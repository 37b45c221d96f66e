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
import com.pelvinex.mobileEnablement.pushProvisioning.activation.ActivationListener
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionCallback
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningExceptionHandler
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningScope
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.WorkerPoolDispatcher
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletRequestItem
import com.pelvinex.mobileEnablement.pushProvisioning.spinner.FetchWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusRepository
import com.pelvinex.mobileEnablement.pushProvisioning.status.StatusStore
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionFlow
import com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet.EventType
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obfuscation.strings.StringStore

class ProvisioningController(
    private val configService: VisaPushProvisioningInterface,
    private val listener: VisaPushProvisioningListener
) : ProvisioningHandler, ProvisionCallback {

    private var walletDevice: ActivationListener? = null

    private val dispatchers = WorkerPoolDispatcher.getShared()
    private val scope = ProvisioningScope(SupervisorJob() + dispatchers)
    private val storage = StatusRepository()

    override fun onActivityResult(requestCode: Int, data: Intent?, success: Boolean, cancel: Boolean) {
        scope.launch(ProvisioningExceptionHandler(listener = listener, provisioningInterface = configService)) {
            processIntentResult(success, cancel, data)
        }
    }

    override fun onActivityResultUI(error: VPError?) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            notifyUnknownError()
        }
    }

    override fun <T1 : ProvisioningProvider> dispatchAction(item: ProvisioningItem<T1>) {
        scope.launch(ProvisioningExceptionHandler(item.failureCallback())) {
            item.execute(statusStore())
        }
    }

    override fun onSpinnerResumeCalled(sbInstance: FetchWalletListener) {
        val request = WalletSessionHolder.getRequest() ?: return

        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            dispatchAction(SupportedWalletRequestItem(request) { sbInstance.onWalletFetched() })
        }
    }

    override fun onVCEHCardProvisionSuccess(config: Boolean) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
            triggerProvisioningNotification(true, config)
        }
    }

    override fun onVCEHCardProvisionFailure(
        errorInfo: VPErrorType,
        vpError: NetworkError?
    ) {
        scope.launch(ProvisioningExceptionHandler(listener = listener)) {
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
        val workflow = ProvisionFlow()
        workflow.confirm(id, event, error, tokenRefNumber)
    }

    private suspend fun notifyAlreadyProvisioned() {
        withContext(Dispatchers.Main) {
            listener.cardProvisioningSuccess(
                configService,
                VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
            )
        }
    }

    private suspend fun notifyProvisionedAndDefaultAsync() {
        withContext(Dispatchers.Main) {
            listener.cardProvisioningSuccess(
                configService,
                VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisionedAndSetAsDefault)
            )
        }
    }

    private suspend fun notifyUnknownError() {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        submitProvisioningRequest(
            event = EventType.SDK_PUSH_GOOGLE_FAIL,
            error = decode(
                StringStore.lookup(""),
                1 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
            ).intern(),
            tokenRefNumber = WalletSessionHolder.getTokenReference()
        )
        val error = ErrorMapper.fromResult(VPErrorType.UnknownErrorOccured)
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
        val id = walletDevice ?: return
        val t = CardProvisioner.walletClient()?.fetchDeviceStatus()?.device
        withContext(Dispatchers.Main) {
            id.onDeviceRefreshed(t)
        }
    }

    private suspend fun updateDeviceStatus() {
        val id = walletDevice ?: return
        val t = CardProvisioner.walletClient()?.fetchDeviceStatus()?.device
        withContext(Dispatchers.Main) {
            id.onDeviceStatusUpdated(t)
        }
    }

    private suspend fun processIntentResult(cet: Boolean, list: Boolean, data: Intent?) {
        if (cet) {
            if (!list) {
                notifyProvisionedAndDefaultAsync()
                return
            }
            refreshDevice()
            return
        }
        val p = data?.getStringExtra(decode("", View.MeasureSpec.getMode(0) + 1).intern())
        ProvisionFlow().confirm(
            p,
            EventType.SDK_PUSH_GOOGLE_COMPLETE,
            tokenReference = WalletSessionHolder.getTokenReference()
        )
        AnalyticsReporter.trackEvent(
            decode(StringStore.lookup(""), 1 - Color.argb(0, 0, 0, 0)).intern(),
            decode("", -KeyEvent.getModifierMetaStateMask().toByte()).intern()
        )
    }

    private fun statusStore(): StatusStore = storage

    private suspend fun provisionCard(isMock: Boolean) {
        val card = CardProvisioner.walletClient()?.fetchDeviceStatus()?.device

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

        submitProvisioningRequest(
            event = EventType.SDK_PUSH_GOOGLE_FAIL,
            error = decode("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 1).intern(),
            tokenRefNumber = WalletSessionHolder.getTokenReference()
        )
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

    companion object {
        private const val STRING_KEY = 4105981091011372959L

        // Restores an encoded string constant through the string protection runtime.
        private fun decode(encoded: String?, mode: Int): String {
            val source = encoded?.toCharArray()
            val state = CipherState()
            val chars = CipherState.prepare(STRING_KEY xor 0xacb75bcfcad48076uL.toLong(), source, mode)
            state.index = 4
            while (state.index < chars.size) {
                val position = state.index
                state.offset = position - 4
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val cache = ReflectionCache.methodCache
                val lookupName = StringStore.lookup("")
                try {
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
                    chars[position] = (transform as Method).invoke(null, mixed, offset, STRING_KEY) as Char
                } catch (e: Throwable) {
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
            return String(chars, 4, chars.size - 4)
        }
    }
}
