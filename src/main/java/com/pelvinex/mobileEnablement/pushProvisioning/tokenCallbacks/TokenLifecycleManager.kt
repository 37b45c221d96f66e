/*
 * Implements the token lifecycle interface: initialization, listing token details once an
 * encrypted payload has been validated, and changing a token's status. Each public method checks
 * what it can on the caller's thread, then launches an IO coroutine that calls a backend client
 * and switches to Dispatchers.Main to report one success or failure to the listener. Listing is
 * gated by validateAndFetch, which reports its own failures and returns false, so the caller
 * simply stops. The fixed strings that are sent to the backend or compared against responses are
 * built at runtime by two companion decoders. Those decoders route their per-element steps through
 * reflected methods cached by integer key in ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.VisibleForTesting
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.errors2.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tokens.LifecycleClient
import com.pelvinex.mobileEnablement.pushProvisioning.tokens.TokenListService
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockCipher
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockDecodeState
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ApplyTokenLifeCycleRequest
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListToken
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokensRequest
import com.pelvinex.mobileEnablement.tlcmService.remote.data.TokenMetaData
import com.pelvinex.mobileEnablement.validatePayloadService.data.ValidatePayloadState
import com.pelvinex.mobileEnablement.validatePayloadService.model.SupportedPlatform
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.orchestrator.ValidatePayloadOrchestratorFactory
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import app.strings.StringDecoder
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TokenLifecycleManager : VisaTLCMInterface {

    /**
     * Read once when the manager is constructed, so the configuration it holds at that moment sets
     * up both clients below; validateAndFetch reads it again for every call.
     */
    private val configInterface = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface

    /**
     * Used only by listTokenDetails, after validation has passed.
     */
    private val listClient = TokenListService(configInterface.getEnvironmentConfiguration(),configInterface.getHttpConfiguration())

    /**
     * Used only by updateTokenStatus, after isValidOperation has accepted the request.
     */
    private val lifecycleClient =LifecycleClient(configInterface.getEnvironmentConfiguration(),configInterface.getHttpConfiguration())

    // ------------------------------------------------------------
    // INITIALIZATION
    // ------------------------------------------------------------
    override fun initialize(
        listener: VTLInitialisationListener
    ) {

        // Returns at once, and the work runs on an IO-dispatched coroutine.
        CoroutineScope(Dispatchers.IO).launch {

            // Unlike the other entry points, this method does not switch to Dispatchers.Main here,
            // so InitCoroutine.run is called from the IO coroutine.
            InitCoroutine(listener, this@TokenLifecycleManager).run(this)
        }
    }

    // ------------------------------------------------------------
    // VALIDATION + FETCH
    // ------------------------------------------------------------
    override fun listTokenDetails(
        request: VTLListTokenDetailsRequest,
        listener: VTLTokenDetailsListener
    ) {

        // Validation and the list call run in sequence on the IO dispatcher, and only the listener
        // callbacks move to the main thread.
        CoroutineScope(Dispatchers.IO).launch {

            // validateAndFetch has already sent a failure callback for an empty payload, an
            // unsupported feature or an API error, so false only means "stop here".
            val validated =
                validateAndFetch(
                    request.encPayload,
                    listener
                )

            if (!validated) return@launch

            // The same encPayload that was just validated is sent again, together with the
            // optional token metadata.
            val response = listClient.listTokens(buildListRequest(request))

            // Each of the three NetworkResult outcomes ends in exactly one listener callback on
            // the main thread; Failure reaches it through notifyListFailure.
            when (response) {

                is NetworkResult.Success ->
                    withContext(Dispatchers.Main) {
                        // The success result is handed to SuccessCoroutine inside the
                        // main-dispatcher context.
                        SuccessCoroutine(listener, this@TokenLifecycleManager, response).run(this)
                    }

                is NetworkResult.SuccessEmpty ->
                    withContext(Dispatchers.Main) {
                        // An empty body counts as success and is reported as an empty
                        // VTLTokenDetailsResponse, not as a failure.
                        listener.listTokenDetailsSuccess(this@TokenLifecycleManager, VTLTokenDetailsResponse())
                    }

                is NetworkResult.Failure ->
                    notifyListFailure(
                        listener,
                        ErrorMapper.createError(
                            VTLErrorType.ApiError,
                            response.error
                        )
                    )
            }
        }
    }

    // Token-detail failures reach the listener on the main thread, like its other callbacks.
    private suspend fun notifyListFailure(listener: VTLTokenDetailsListener, error: VTLError) =
        withContext(Dispatchers.Main) {
            listener.listTokenDetailsFailure(this@TokenLifecycleManager, error)
        }

    // ------------------------------------------------------------
    // APPLY TOKEN LIFECYCLE
    // ------------------------------------------------------------
    override fun updateTokenStatus(
        request: VTLUpdateTokenStatusRequest,
        listener: VTLUpdateTokenStatusListener
    ) {

        // Invalid type and reason pairs are rejected before any coroutine or network call. This
        // failure callback fires synchronously on the caller's thread, while every later callback
        // is delivered on Dispatchers.Main.
        if (!isValidOperation(
                request.operationType,
                request.operationReason
            )
        ) {

            listener.updateTokenStatusFailure(
                this,
                ErrorMapper.createError(
                    VTLErrorType.InvalidOperationInput
                )
            )

            // Returning here means mapOperationType and mapOperationReason are only reached for
            // accepted pairs.
            return
        }

        CoroutineScope(Dispatchers.IO).launch {

            // Because the pair has passed isValidOperation, neither mapper falls to its else
            // branch that yields an empty string.
            val backendRequest =
                buildLifecycleRequest(
                    request
                )

            val response =
                lifecycleClient.update(backendRequest)

            // Success and SuccessEmpty are treated alike, because an update needs no response
            // body.
            when (response) {

                is NetworkResult.Success,
                is NetworkResult.SuccessEmpty ->

                    withContext(Dispatchers.Main) {
                        listener.updateTokenStatusSuccess(this@TokenLifecycleManager)
                    }

                is NetworkResult.Failure ->

                    withContext(Dispatchers.Main) {
                        // Backend errors are wrapped as ApiError and carry the underlying error.
                        listener.updateTokenStatusFailure(
                            this@TokenLifecycleManager,
                            ErrorMapper.createError(
                                VTLErrorType.ApiError,
                                response.error
                            )
                        )
                    }
            }
        }
    }

    // ------------------------------------------------------------
    // VALIDATION LOGIC
    // ------------------------------------------------------------
    @VisibleForTesting
    suspend fun validateAndFetch(
        encPayload: String,
        listener: VTLTokenDetailsListener
    ): Boolean {

        // Checked before the orchestrator is built, so an empty payload costs no network call.
        if (encPayload.isEmpty()) {

            notifyListFailure(
                listener,
                ErrorMapper.createError(
                    VTLErrorType.EmptyEncryptedPayload
                )
            )

            return false
        }

        // A new orchestrator is created for each validation from the current environment and HTTP
        // configuration.
        val orchestrator =
            ValidatePayloadOrchestratorFactory.createValidatePayloadOrchestrator(
                configInterface.getEnvironmentConfiguration(),
                configInterface.getHttpConfiguration()
            )

        // The request pairs one decoded constant with the caller's payload, and a second decoded
        // constant is passed as a separate argument.
        val response =
            orchestrator.validatePayload(
                ValidatePayloadRequest(
                    decodeBlocks(intArrayOf(), 8 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern(),
                    encPayload
                ),
                decodeBlocks(intArrayOf(), 5 - KeyEvent.normalizeMetaState(0)).intern()
            )

        // Only a Success state that has a matching feature returns true; every other path notifies
        // the listener and returns false.
        return when (response) {

            is ValidatePayloadState.Success -> {

                Logger.log(
                    decodeBlocks(intArrayOf(), Color.green(0) + 44).intern()
                )

                // A feature is kept only if at least one of its platforms passes
                // hasMatchingPlatform.
                val supported =
                    response.success.supportedFeatures
                        .filter { hasMatchingPlatform(it.supportivePlatforms) }

                return if (
                    supported.any {
                        // The code check runs on the filtered list. For example, a feature with
                        // the right code but no matching platform has already been dropped, so the
                        // result is false.
                        it.code == decodeRotated(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 2,
                            signOf(ViewConfiguration.getScrollFriction().toDouble()) + 98,
                            StringDecoder.decode(""),
                            false,
                            5 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                        ).intern()
                    }
                ) {
                    Logger.log(
                        decodeRotated(
                            ExpandableListView.getPackedPositionChild(0L) + 4,
                            View.MeasureSpec.getSize(0) + 113,
                            "",
                            false,
                            (ViewConfiguration.getEdgeSlop() shr 16) + 23
                        ).intern()
                    )

                    // True tells listTokenDetails to go on to the list call; no listener callback
                    // is made on this path.
                    true

                } else {

                    Logger.log(
                        decodeBlocks(intArrayOf(), 27 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
                    )

                    // Also reached when supportedFeatures is empty or when no feature passes the
                    // platform filter.
                    notifyListFailure(
                        listener,
                        ErrorMapper.createError(
                            VTLErrorType.FeatureNotSupported
                        )
                    )

                    false
                }
            }

            is ValidatePayloadState.Failed -> {

                // The listener is notified before the log line is written.
                notifyListFailure(
                    listener,
                    ErrorMapper.createError(
                        VTLErrorType.ApiError,
                        response.error
                    )
                )

                Logger.log(
                    decodeBlocks(intArrayOf(), ImageFormat.getBitsPerPixel(0) + 44).intern()
                )

                false
            }

            else -> {

                // Any state other than Success or Failed is reported as a generic ApiError with no
                // underlying error.
                notifyListFailure(
                    listener,
                    ErrorMapper.createError(
                        VTLErrorType.ApiError
                    )
                )

                Logger.log(
                    decodeRotated(
                        11 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 115,
                        StringDecoder.decode(""),
                        true,
                        51 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ).intern()
                )

                false
            }
        }
    }

    // ------------------------------------------------------------
    // REQUEST BUILDERS
    // ------------------------------------------------------------
    private fun buildListRequest(
        request: VTLListTokenDetailsRequest
    ) = ListTokensRequest(
        request.encPayload,
        request.tokenMetaData?.let {
            // Metadata is built only when the request carries it; otherwise null is passed as the
            // second argument.
            TokenMetaData(it.clientWalletAccountId, it.tokenLast4)
        }
    )


    /**
     * Converts the tokens one by one in response order; an empty response gives an empty
     * VTLTokenDetailsResponse.
     */
    fun toDetailsResponse(
        response: ListTokenResponse
    ): VTLTokenDetailsResponse {

        val result = VTLTokenDetailsResponse()

        response.forEach {
            result.add(toTokenDetails(it))
        }

        return result
    }

    /**
     * Copies five fields across one-to-one, with no checks or defaults.
     */
    private fun toTokenDetails(
        token: ListToken
    ) = VTLTokenDetails(
        tokenRequestorId = token.tokenRequestorId,
        tokenRequestorName = token.tokenRequestorName,
        tokenReferenceId = token.tokenReferenceId,
        tokenType = token.tokenType,
        tokenStatus = token.tokenStatus
    )

    /**
     * The argument order is requestor id, reference id, mapped type, mapped reason, then payload.
     */
    private fun buildLifecycleRequest(
        request: VTLUpdateTokenStatusRequest
    ) = ApplyTokenLifeCycleRequest(
        request.tokenRequestorId,
        request.tokenReferenceId,
        mapOperationType(request.operationType),
        mapOperationReason(request.operationReason),
        request.encPayload
    )

    // ------------------------------------------------------------
    // OPERATION VALIDATION
    // ------------------------------------------------------------
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun isValidOperation(
        operationType: Int,
        operationReason: Int
    ): Boolean =

        when (operationType) {

            // Each type accepts its own block of reasons. For example, (1, 2) is valid, (2, 3) is
            // not because 3 lies outside 11..12, and any type other than 1 to 3 is rejected.
            1 ->
                operationReason in 1..3

            // The three reason ranges do not overlap, so a valid reason code belongs to exactly
            // one type.
            2 ->
                operationReason in 11..12

            3 ->
                operationReason in 21..23

            else -> false
        }

    // Operation type code to the value sent to the backend
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun mapOperationType(
        operationType: Int
    ): String =

        when (operationType) {

            // Each known code decodes its own constant; any other code yields an empty string,
            // which updateTokenStatus never reaches because the code has already been validated.
            1 ->
                decodeBlocks(intArrayOf(), 7 - Color.blue(0)).intern()

            2 ->
                decodeRotated(
                    5 - TextUtils.indexOf("", '0', 0, 0),
                    Process.getElapsedCpuTime().compareTo(0L) + 99,
                    "",
                    false,
                    6 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ).intern()

            3 ->
                decodeRotated(
                    4 - (KeyEvent.getMaxKeyCode() shr 16),
                    95 - TextUtils.getCapsMode("", 0, 0),
                    StringDecoder.decode(""),
                    false,
                    7 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
                ).intern()

            else -> ""
        }

    // Operation reason code to the value sent to the backend
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun mapOperationReason(
        operationReason: Int
    ): String =

        when (operationReason) {

            // Covers exactly the reasons that isValidOperation accepts: 1 to 3, 11 and 12, and 21
            // to 23.
            1 ->
                decodeRotated(
                    5 - TextUtils.lastIndexOf("", '0', 0),
                    101 - signOf(AudioTrack.getMaxVolume().toDouble()),
                    "",
                    false,
                    View.getDefaultSize(0, 0) + 24
                ).intern()

            2 ->
                decodeBlocks(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 21).intern()

            3 ->
                decodeBlocks(intArrayOf(), ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 21).intern()

            11 ->
                decodeRotated(
                    (Process.myTid() shr 22) + 14,
                    101 - KeyEvent.normalizeMetaState(0),
                    StringDecoder.decode(""),
                    false,
                    19 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                ).intern()

            12 ->
                decodeBlocks(intArrayOf(), 20 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).intern()

            21 ->
                decodeBlocks(intArrayOf(), signOf(AudioTrack.getMaxVolume().toDouble()) + 18).intern()

            22 ->
                decodeBlocks(intArrayOf(), 20 - TextUtils.getTrimmedLength("")).intern()

            23 ->
                decodeBlocks(intArrayOf(), 20 - TextUtils.getOffsetBefore("", 0)).intern()

            else -> ""
        }

    // ------------------------------------------------------------
    // HELPERS
    // ------------------------------------------------------------
    @VisibleForTesting
    fun hasMatchingPlatform(platforms: List<SupportedPlatform>): Boolean =
        platforms.any {
            // Compares each platform's first component with a decoded constant; an empty platform
            // list returns false, so its feature is filtered out.
            it.component1() == decodeBlocks(intArrayOf(), 11 - View.resolveSizeAndState(0, 0, 0)).intern()
        }

    // ------------------------------------------------------------
    // STRING DECODING
    // ------------------------------------------------------------
    companion object {

        /**
         * These source values pass through the reflected transform in transformKeys before they
         * are used as round keys.
         */
        private val keySchedule = intArrayOf()

        /**
         * Passed as the second argument to the per-character reflected call in decodeRotated.
         */
        private const val charKey = -845744181

        /**
         * Maps a value to 1, 0 or -1. NaN fails both comparisons, so signOf(NaN) is -1 and
         * signOf(2.5) is 1.
         */
        private fun signOf(value: Double): Int =
            if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Looks up a reflected method once, caches it and calls it statically
        private fun invokeCached(key: Int, arguments: Array<Any?>, lookup: () -> Method): Any? {
            // Both the lookup and the call are covered by this block. Method.invoke wraps an
            // exception thrown by the target in InvocationTargetException, so rethrowing its cause
            // surfaces the original exception; an error with no cause is rethrown as is.
            try {
                val cache = ReflectiveLoader.methodCache
                // The cache is keyed only by the integer. The first lookup stored under a key is
                // used from then on, and later lambdas passed with the same key are never run.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // Invoked with a null receiver, so the looked-up method has to be static.
                return (method as Method).invoke(null, *arguments)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }

        /**
         * Runs every element through the cached method under one fixed key, and the output keeps
         * the input's length and order.
         */
        private fun transformKeys(source: IntArray, lookup: () -> Method): IntArray {
            val result = IntArray(source.size)
            for (index in source.indices) {
                result[index] = invokeCached(-374351133, arrayOf<Any?>(source[index]), lookup) as Int
            }
            return result
        }

        // Decodes a string stored as 32-bit blocks with a 16-round cipher
        private fun decodeBlocks(data: IntArray, length: Int): String {
            // The state object holds index, left and right, and it is passed to the reflected
            // calls themselves, so those calls can read and change it.
            val state = BlockCipher()
            val block = CharArray(4)
            // Each int holds two 16-bit chars, and each pass turns two ints into four output
            // chars.
            val output = CharArray(data.size * 2)
            val methodName = StringDecoder.decode("")

            // This first transform is used only for its size. Since transformKeys always uses the
            // same cache key, the second call reuses whichever method this lookup stored.
            val keyCount = transformKeys(keySchedule) {
                (ReflectiveLoader.loadClass(
                    ViewConfiguration.getPressedStateDuration() shr 16,
                    (41506 - TextUtils.getTrimmedLength("")).toChar(),
                    50 - View.MeasureSpec.getMode(0)
                ) as Class<*>).getMethod(methodName, Int::class.java)
            }.size
            val keys = IntArray(keyCount)
            val transformed = transformKeys(keySchedule) {
                (ReflectiveLoader.loadClass(
                    KeyEvent.normalizeMetaState(0),
                    (TextUtils.lastIndexOf("", '0', 0) + 41507).toChar(),
                    50 - Color.alpha(0)
                ) as Class<*>).getMethod(methodName, Int::class.java)
            }
            // Copies the transformed schedule into keys, which the rounds index from 0 to 17.
            System.arraycopy(transformed, 0, keys, 0, keyCount)

            state.index = 0
            // Nothing in this loop body increments state.index, so the loop ends only if the
            // reflected call at the end of the pass advances it.
            while (state.index < data.size) {
                val position = state.index
                val first = data[position]
                // Each int is split into its high and low halves. For example, 0x12345678 becomes
                // the chars 0x1234 and 0x5678; position + 1 is read as well, so data is consumed
                // in pairs.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                // Char codes are unsigned 16-bit values, so (high shl 16) + low rebuilds the
                // original 32-bit word for left and right.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The keys are prepared before each block's rounds and again after the block is
                // written.
                BlockCipher.prepareKeys(keys)

                // Sixteen Feistel-style rounds: the left half is xored with a round key and
                // scrambled, a reflected call derives the new right half from it, and the halves
                // swap.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = BlockCipher.scramble(state.left)
                    val next = invokeCached(-952944945, arrayOf<Any?>(state, mixed, state, state)) {
                        (ReflectiveLoader.loadClass(
                            1 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                            (41506 - View.getDefaultSize(0, 0)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 50
                        ) as Class<*>).getMethod(
                            StringDecoder.decode(""),
                            Any::class.java,
                            Int::class.java,
                            Any::class.java,
                            Any::class.java
                        )
                    } as Int
                    state.left = state.right
                    state.right = next
                }

                val left = state.left
                val right = state.right
                // After the rounds the halves are swapped once more and xored with keys[16] and
                // keys[17], which gives the final words for this block.
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipher.prepareKeys(keys)

                // Output is indexed at twice state.index. For example, index 2 reads data[2] and
                // data[3] and writes output[4] to output[7].
                val index = state.index
                output[index * 2] = block[0]
                output[index * 2 + 1] = block[1]
                output[index * 2 + 2] = block[2]
                output[index * 2 + 3] = block[3]

                // This call receives the state and is the only step in the loop that can move
                // state.index forward.
                invokeCached(1102413033, arrayOf<Any?>(state, state)) {
                    (ReflectiveLoader.loadClass(
                        ViewConfiguration.getKeyRepeatDelay() shr 16,
                        (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 49
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }

            // Only the first length chars are returned, so length cannot exceed data.size * 2.
            return String(output, 0, length)
        }

        // Decodes a string by shifting each char, then rotating and optionally reversing it
        private fun decodeRotated(rotation: Int, offset: Int, source: String, reverse: Boolean, length: Int): String {
            // Characters are read at indices 0 until length, so source must hold at least length
            // characters.
            val chars = source.toCharArray()
            val state = BlockDecodeState()
            var output = CharArray(length)
            state.index = 0

            var methodName = StringDecoder.decode("")
            while (state.index < length) {
                val index = state.index
                state.current = chars[index]
                // Adds the offset to the char code. For example, an offset of 100 on 'A' (65)
                // gives char 165, which the reflected call then replaces using charKey.
                val shifted = (offset + state.current.code).toChar()
                output[index] = shifted
                output[index] = invokeCached(1623683776, arrayOf<Any?>(shifted.code, charKey)) {
                    (ReflectiveLoader.loadClass(
                        TextUtils.indexOf("", ""),
                        (41506 - signOf(AudioTrack.getMinVolume().toDouble())).toChar(),
                        signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 50
                    ) as Class<*>).getMethod(StringDecoder.decode(""), Int::class.java, Int::class.java)
                } as Char

                // Captures the current methodName for the lambda. Because the cache key is fixed,
                // only the name used on the very first lookup has any effect.
                val name = methodName
                // The loop body never increments state.index, so this reflected call on the state
                // is what moves the loop forward.
                invokeCached(795766463, arrayOf<Any?>(state, state)) {
                    (ReflectiveLoader.loadClass(
                        MotionEvent.axisFromString("") + 1,
                        ((Process.getThreadPriority(0) + 20 shr 6) + 41506).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 50
                    ) as Class<*>).getMethod(name, Any::class.java, Any::class.java)
                }
                methodName = StringDecoder.decode("")
            }

            // Rotates left by rotation, which has to lie between 1 and length. For example,
            // "abcde" with rotation 2: copy[0..1] moves to positions 3 and 4, copy[2..4] moves to
            // positions 0 to 2, and the result is "cdeab".
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                System.arraycopy(copy, 0, output, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, output, 0, length - state.rotation)
            }

            // Reversal is applied after the rotation, so "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                val name = methodName
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = output[length - index - 1]
                    // Shares cache key 795766463 with the first loop, so the method stored there
                    // is used again here and this lambda is never run once that key is cached.
                    invokeCached(795766463, arrayOf<Any?>(state, state)) {
                        (ReflectiveLoader.loadClass(
                            View.resolveSizeAndState(0, 0, 0),
                            (signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 41506).toChar(),
                            MotionEvent.axisFromString("") + 51
                        ) as Class<*>).getMethod(name, Any::class.java, Any::class.java)
                    }
                }
                // The reversed buffer replaces output, which is why output is declared as var.
                output = reversed
            }

            return String(output)
        }
    }

}
