/*
 * Turns failures from network calls, server error bodies, token life-cycle plugin errors and core
 * SDK errors into VPError values, all stamped with one correlation id. Network failures go through
 * fromNetworkError. For server errors other than 401, it parses the body with fromJsonReason,
 * which can hand off to fromErrorResponse to join the server's messages. Reason strings are
 * rebuilt on each call by decryptString, which depends on xorKey being set by initKey. Property
 * initializers and the init block run in declaration order, so xorKey is set before correlationId
 * is read. Several public functions are other names for the same mapping.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.errors

import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.ErrorReason
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ServiceError as ErrorResponse
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

import app.strings.StringUtil2

import java.lang.reflect.Method

/**
 * Singleton; its state is set up once, on the first access to any member.
 */
internal object ErrorMapper {

    // Key mixed into every decoded character
    private var xorKey = 0L

    /**
     * Must stay above correlationId and any decoding use, because it is what gives xorKey its
     * working value.
     */
    init {
        initKey()
        TextUtils.getTrimmedLength("")
        Process.myPid()
        View.resolveSizeAndState(0, 0, 0)
        View.MeasureSpec.makeMeasureSpec(0, 0)
        ExpandableListView.getPackedPositionChild(0L)
        TextUtils.lastIndexOf("", '0', 0)
    }

    /**
     * Read once at first access and shared by every VPError built here, so a later change to the
     * config's correlation id is not seen.
     */
    private val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getCorrelationId()

    /**
     * With no messages (null or empty list) the result is InvalidInfo with a decoded fixed
     * message. Otherwise the result is InvalidInfo whose text is each non-null message appended in
     * list order. For example, messages "a", null, "b" give the start value followed by "a" then
     * "b", and the null entry is skipped.
     */
    private fun fromErrorResponse(response: ErrorResponse): VPError {
        val messageList = response.errorMessages

        return if (messageList == null || messageList.isEmpty()) {
            val type = VPErrorType.InvalidInfo
            VPError(
                type,
                type.code,
                decryptString(StringUtil2.decodeStringSecure(""), 38317 - KeyEvent.normalizeMetaState(0)).intern(),
                correlationId
            )
        } else {
            val size = messageList.size
            var s = StringUtil2.decodeStringSecure("")
            for (i in 0..size - 1) {
                if (messageList[i].message != null) {
                    if (i == 0) {
                        val message = messageList[i].message
                        s = s + message
                    } else {
                        val message = messageList[i].message
                        s = s + "" + message
                    }
                }
            }
            val type = VPErrorType.InvalidInfo
            VPError(type, type.code, s, correlationId)
        }
    }

    /**
     * Every path that does not match a known reason ends in ApiError: null input, a
     * JsonSyntaxException, a null parsed response or reason, or an unmatched reason.
     */
    private fun fromJsonReason(s: String?): VPError {
        try {
            if (s == null) {
                val type = VPErrorType.ApiError
                return VPError(type, type.code, type.description, correlationId)
            }
            // Gson returns null rather than throwing for an empty body, which the safe call on the
            // next line covers.
            val response = Gson().fromJson(s, ErrorResponse::class.java)
            val reason = response?.reason
            if (reason == null) {
                val type = VPErrorType.ApiError
                return VPError(type, type.code, type.description, correlationId)
            }
            // Matches the reason against the known encoded reason strings
            when (reason.hashCode()) {
                // The hash only picks a candidate case. Each case still compares the full string,
                // so a different reason with the same hash falls through to ApiError below.
                106734111 -> {
                    val expected = decryptString("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 16763).intern()
                    if (reason == expected) {
                        val type = VPErrorType.InvalidCardId
                        return VPError(type, type.code, type.description, correlationId)
                    }
                }
                -1296669606 -> {
                    val expected = decryptString("", ImageFormat.getBitsPerPixel(0) + 2550).intern()
                    if (reason == expected) {
                        val type = VPErrorType.InvalidNonce
                        return VPError(type, type.code, type.description, correlationId)
                    }
                }
                -1296699399 -> {
                    val expected = decryptString(
                        StringUtil2.decodeStringSecure(""),
                        44887 - ((Process.getThreadPriority(0) + 20) shr 6)
                    ).intern()
                    if (reason == expected) {
                        // This reason is the only one that keeps the server's own message text, by
                        // building InvalidInfo from the response's errorMessages instead of a
                        // fixed description.
                        return fromErrorResponse(response)
                    }
                }
                -1536510079 -> {
                    val expected = decryptString("", 1972 - TextUtils.indexOf("", '0')).intern()
                    if (reason == expected) {
                        val type = VPErrorType.SDKLockout
                        return VPError(type, type.code, type.description, correlationId)
                    }
                }
                -1536510080 -> {
                    val expected = decryptString("", 23473 - (ViewConfiguration.getScrollBarSize() shr 8)).intern()
                    if (reason == expected) {
                        val type = VPErrorType.PayloadDecryptionFailed
                        return VPError(type, type.code, type.description, correlationId)
                    }
                }
            }

            // Reached when the hash matched no case or the string comparison inside a case failed.
            val type = VPErrorType.ApiError
            return VPError(type, type.code, type.description, correlationId)
        } catch (e: JsonSyntaxException) {
            Logger.log("" + e.stackTrace)
            val type = VPErrorType.ApiError
            return VPError(type, type.code, type.description, correlationId)
        }
    }

    /**
     * Checks run in order: NoNetwork, Server, Timeout, Unknown. A null error, or any other
     * subtype, returns the caller's own type. Timeout and Unknown ignore type and always give
     * ApiError. For example, Server with status 500 goes to fromJsonReason with its message, while
     * status 401 gives SessionExpired.
     */
    fun fromNetworkError(type: VPErrorType, e: NetworkError? = null): VPError {
        if (e is NetworkError.NoNetwork) {
            val errorCode = VPErrorType.NetworkFailure
            return VPError(errorCode, errorCode.code, errorCode.description, correlationId)
        }

        if (e is NetworkError.Server) {
            if (e.httpStatusCode == 401) {
                // Side effect before returning: the core SDK's session data is cleared, so mapping
                // the same 401 twice clears it twice.
                VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.clearSessionData()
                val errorCode = VPErrorType.SessionExpired
                return VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            return fromJsonReason(e.message)
        }
        if (e is NetworkError.Timeout) {
            val timeoutType = VPErrorType.ApiError
            return VPError(timeoutType, timeoutType.code, timeoutType.description, correlationId)
        }
        if (e is NetworkError.Unknown) {
            val unknownType = VPErrorType.ApiError
            return VPError(unknownType, unknownType.code, unknownType.description, correlationId)
        } else {
            return VPError(type, type.code, type.description, correlationId)
        }
    }

    /** The error of [type], or of the network failure when there is one: [fromNetworkError] under its callers' names. */
    fun createError(type: VPErrorType, e: NetworkError? = null): VPError = fromNetworkError(type, e)

    /**
     * Same mapping as createError.
     */
    fun fromResult(type: VPErrorType, e: NetworkError? = null): VPError = fromNetworkError(type, e)

    fun toVPError(type: VPErrorType, e: NetworkError?): VPError = fromNetworkError(type, e)

    /**
     * This overload takes only a type and passes no network error, so it always returns the error
     * of that type. The overload taking a VICError maps by its error type instead.
     */
    fun fromVICError(type: VPErrorType): VPError = fromNetworkError(type)

    /**
     * Same as fromVICError(type): always the error of the given type.
     */
    fun toEntity(type: VPErrorType): VPError = fromNetworkError(type)

    /** The error of a token life-cycle failure: [fromResult] under its caller's name. */
    fun fromTlcmError(error: TLCMPlugError): VPError = fromResult(error)

    /**
     * A when expression with no else branch must cover every ErrorReason, so adding a reason fails
     * to compile until it is mapped here. Most reasons keep their own name. InvalidOperationInput,
     * FeatureNotSupported, TokenNotFound, InvalidRequest and TokenStatusExists map to their
     * TLCM-prefixed types. Unlike the network path, a SessionExpired reason here does not clear
     * session data.
     */
    fun fromResult(a1: TLCMPlugError): VPError =
        when (a1.type) {
            ErrorReason.EmptyAppId -> {
                val errorCode = VPErrorType.EmptyAppId
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.DeviceAuthenticationFailed -> {
                val errorCode = VPErrorType.DeviceAuthenticationFailed
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.DeviceRootDetection -> {
                val errorCode = VPErrorType.DeviceRootDetection
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.HookDetection -> {
                val errorCode = VPErrorType.HookDetection
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.PlayIntegrityCheckFailed -> {
                val errorCode = VPErrorType.PlayIntegrityCheckFailed
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.EmptyEncryptedPayload -> {
                val errorCode = VPErrorType.EmptyEncryptedPayload
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.InvalidOperationInput -> {
                val errorCode = VPErrorType.TLCMInvalidOperationInput
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.FeatureNotSupported -> {
                val errorCode = VPErrorType.TLCMFeatureNotSupported
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.NetworkFailure -> {
                val errorCode = VPErrorType.NetworkFailure
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.SessionExpired -> {
                val errorCode = VPErrorType.SessionExpired
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.ApiError -> {
                val errorCode = VPErrorType.ApiError
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.InvalidNonce -> {
                val errorCode = VPErrorType.InvalidNonce
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.SDKLockout -> {
                val errorCode = VPErrorType.SDKLockout
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.TokenNotFound -> {
                val errorCode = VPErrorType.TLCMTokenNotFound
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.InvalidRequest -> {
                val errorCode = VPErrorType.TLCMInvalidRequest
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.TokenStatusExists -> {
                val errorCode = VPErrorType.TLCMTokenStatusExists
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.InvalidCardId -> {
                val errorCode = VPErrorType.InvalidCardId
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
            ErrorReason.PayloadDecryptionFailed -> {
                val errorCode = VPErrorType.PayloadDecryptionFailed
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
        }

    /**
     * A NoNetwork network error wins over the error type. Otherwise the type decides. Registration
     * and authentication failures share DeviceAuthenticationFailed, and the when must cover every
     * VICErrorType because it has no else branch.
     */
    fun fromVICError(e: VICError): VPError {
        val networkError = e.networkError
        networkError?.let {
            if (networkError is NetworkError.NoNetwork) {
                val errorCode = VPErrorType.NetworkFailure
                return VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
        }

        return when (e.errorType) {
            VICErrorType.EmptyAppId -> {
                val errorCode = VPErrorType.EmptyAppId
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }

            VICErrorType.DeviceRegistrationFailed, VICErrorType.DeviceAuthenticationFailed -> {
                val errorCode = VPErrorType.DeviceAuthenticationFailed
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }

            VICErrorType.DeviceRootDetection -> {
                val errorCode = VPErrorType.DeviceRootDetection
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }

            VICErrorType.HookDetection -> {
                val errorCode = VPErrorType.HookDetection
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }

            VICErrorType.DeviceAuthorizationFailed -> {
                // Uses the full network mapping with ApiError as the fallback. For example, a
                // Server 401 clears the session and yields SessionExpired, and a null network
                // error yields ApiError.
                fromNetworkError(type = VPErrorType.ApiError, e.networkError)
            }

            VICErrorType.PlayIntegrityCheckFailed -> {
                val errorCode = VPErrorType.PlayIntegrityCheckFailed
                VPError(errorCode, errorCode.code, errorCode.description, correlationId)
            }
        }
    }

    /**
     * Must run before any decryptString call. Until it does, the mask applied in decryptString
     * comes from the fixed constant alone.
     */
    private fun initKey() {
        xorKey = 2294713257926368414L
    }

    // Decodes an obfuscated string constant with the given key, stepping the state through reflected helpers
    private fun decryptString(encoded: String, key: Int): String {
        // Works in two passes over a shared DecodeState6 that carries key and index into the
        // reflected helpers. Neither loop changes index itself, so each pass ends only because the
        // reflected method called with (state, state) advances it. Input of length 0 skips both
        // loops and returns an empty string, and the output length always equals the input length.
        val chars = encoded.toCharArray()
        val decodeState = DecodeState6()

        decodeState.key = key
        val length = chars.size
        val longArray = LongArray(length)
        val methodName = StringUtil2.decodeStringSecure("")
        decodeState.index = 0
        while (decodeState.index < chars.size) {
            val index = decodeState.index
            val c = chars[index]
            // Resolved methods are stored in ReflectiveLoader.methodCache under fixed integer
            // keys, so each reflective lookup runs only when its entry is missing.
            val cache = ReflectiveLoader.methodCache
            val value: Long
            try {
                var method = cache[2118262480]
                if (method == null) {
                    method = (ReflectiveLoader.resolveClass(
                        ViewConfiguration.getPressedStateDuration() shr 16,
                        (KeyEvent.getDeadChar(0, 0) + 41506).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 50
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[2118262480] = method
                }
                // The first helper receives the character code and the state, and returns the long
                // that is masked below.
                value = (method as Method).invoke(null, c.code, decodeState, decodeState) as Long
            } catch (t: Throwable) {
                // Unwraps the exception that reflection wraps around the helper's failure, so
                // callers see the helper's own exception. A throwable with no cause is rethrown as
                // is.
                throw t.cause ?: t
            }
            // The mask is xorKey combined with a fixed constant, so it is the same for every
            // character once initKey has run.
            longArray[index] = value xor (xorKey xor 0x5f0fa6fe9cebb634L)
            try {
                var method = cache[-1497967375]
                if (method == null) {
                    method = (ReflectiveLoader.resolveClass(
                        (Process.getThreadPriority(0) + 20) shr 6,
                        (ExpandableListView.getPackedPositionChild(0L) + 41507).toChar(),
                        TextUtils.indexOf(StringUtil2.decodeStringSecure(""), '0', 0, 0) + 51
                    ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                    cache[-1497967375] = method
                }
                (method as Method).invoke(null, decodeState, decodeState)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        // Second pass: turns the stored values into characters, stepping index again through the
        // same helper.
        val charArray = CharArray(length)
        decodeState.index = 0
        while (decodeState.index < chars.size) {
            val index = decodeState.index
            // Keeps only the low 16 bits of each value as the character.
            charArray[index] = longArray[index].toInt().toChar()
            try {
                val cache = ReflectiveLoader.methodCache
                // Same cache key the first pass fills, so for non-empty input the lookup below
                // runs only if that entry is missing.
                var method = cache[-1497967375]
                if (method == null) {
                    method = (ReflectiveLoader.resolveClass(
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1,
                        (PointF.length(0.0f, 0.0f).compareTo(0.0f) + 41506).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 50
                    ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                    cache[-1497967375] = method
                }
                (method as Method).invoke(null, decodeState, decodeState)
            } catch (t: Throwable) {
                // Unwraps reflection's wrapper the same way as the first pass.
                throw t.cause ?: t
            }
        }
        return String(charArray)
    }
}
