/*
 * Turns failures from the network layer and from the in-app core into VTLError values, each
 * carrying a correlation id read when the error is built. mapVicError handles NoNetwork first,
 * maps most core error types one to one, and hands DeviceAuthorizationFailed to mapNetworkError.
 * mapNetworkError in turn calls parseApiError for server responses other than 401. parseApiError
 * reads the server body as JSON and picks an error type by the reason's hash, confirming each hit
 * against text produced by decipher, whose helpers are found by reflection and memoised in
 * ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.errors2

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState2
import com.pelvinex.mobileEnablement.tlcmFeature.model.APIErrorDetail
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

import app.strings.StringUtil2

import java.lang.reflect.Method

internal object ErrorMapper {

    /**
     * These four char constants only feed the round arithmetic in decipher; changing any of them
     * changes every deciphered reason and so which server reasons are recognised.
     */
    private const val FIRST_MIX = '\u2dc4'
    private const val FIRST_EXTRA = '\u7b32'
    private const val SECOND_MIX = '\u9bff'
    private const val SECOND_EXTRA = '\uf1a9'

    /**
     * A null or unlisted error reaches the else branch and yields the caller's fallback type,
     * while Timeout and Unknown ignore the fallback and give ApiError.
     */
    fun mapNetworkError(
        fallback: VTLErrorType,
        error: NetworkError? = null,
    ): VTLError {
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getCorrelationId()
        return when (error) {
            is NetworkError.NoNetwork -> VTLErrorType.NetworkFailure.let { VTLError(it.code, it.description, it, correlationId) }
            is NetworkError.Server -> {
                // A 401 clears stored session data before SessionExpired is reported, so later
                // calls start without that session; any other status is classified from the
                // response body.
                if (error.httpStatusCode == 401) {
                    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.clearSessionData()
                    VTLErrorType.SessionExpired.let { VTLError(it.code, it.description, it, correlationId) }
                } else {
                    parseApiError(error.message)
                }
            }
            is NetworkError.Timeout, is NetworkError.Unknown -> VTLErrorType.ApiError.let { VTLError(it.code, it.description, it, correlationId) }
            else -> VTLError(fallback.code, fallback.description, fallback, correlationId)
        }
    }

    /** [mapNetworkError] under its caller's name. */
    fun createError(fallback: VTLErrorType, error: NetworkError? = null): VTLError = mapNetworkError(fallback, error)

    fun mapVicError(error: VICError): VTLError {
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getCorrelationId()
        // Check for network error first — some VIC errors wrap a NetworkError
        val networkError = error.networkError
        // NoNetwork takes precedence over errorType, so a DeviceAuthenticationFailed error
        // carrying NoNetwork still comes out as NetworkFailure.
        if (networkError is NetworkError.NoNetwork) {
            return VTLErrorType.NetworkFailure.let { VTLError(it.code, it.description, it, correlationId) }
        }
        // The when is an expression with no else, so a new VICErrorType value needs a branch here
        // before this compiles.
        return when (error.errorType) {
            VICErrorType.EmptyAppId -> VTLErrorType.EmptyAppId.let { VTLError(it.code, it.description, it, correlationId) }
            VICErrorType.DeviceRegistrationFailed,
            VICErrorType.DeviceAuthenticationFailed,
            -> VTLErrorType.DeviceAuthenticationFailed.let { VTLError(it.code, it.description, it, correlationId) }
            VICErrorType.DeviceRootDetection -> VTLErrorType.DeviceRootDetection.let { VTLError(it.code, it.description, it, correlationId) }
            VICErrorType.HookDetection -> VTLErrorType.HookDetection.let { VTLError(it.code, it.description, it, correlationId) }
            // With a null networkError this ends in mapNetworkError's else branch and yields
            // ApiError; a Server 401 arriving here also clears the session.
            VICErrorType.DeviceAuthorizationFailed -> {
                // Delegate to network mapping with the underlying error
                mapNetworkError(VTLErrorType.ApiError, error.networkError)
            }
            VICErrorType.PlayIntegrityCheckFailed -> VTLErrorType.PlayIntegrityCheckFailed.let { VTLError(it.code, it.description, it, correlationId) }
        }
    }

    private fun parseApiError(message: String?): VTLError {
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getCorrelationId()
        // A null body, or one Gson rejects, leaves apiError and therefore reason null;
        // reason?.hashCode() is then null and the else branch gives ApiError.
        val apiError = if (message != null) {
            try {
                Gson().fromJson(message, APIErrorDetail::class.java)
            } catch (e: JsonSyntaxException) {
                Logger.log(StringUtil2.decode("") + e.stackTrace)
                null
            }
        } else {
            null
        }
        val reason = apiError?.reason
        // Reasons are matched by hash first, then against the decoded reason text
        val errorType = when (reason?.hashCode()) {
            -1536510080 -> if (reason == decipher("", 9 - TextUtils.getOffsetAfter(StringUtil2.decode(""), 0))) VTLErrorType.PayloadDecryptionFailed else VTLErrorType.ApiError
            -1536510079 -> if (reason == decipher(StringUtil2.decode(""), 9)) VTLErrorType.SDKLockout else VTLErrorType.ApiError
            -1296669606 -> if (reason == decipher("", 8)) VTLErrorType.InvalidNonce else VTLErrorType.ApiError
            -557100040 -> if (reason == decipher(StringUtil2.decode(""), 9 - TextUtils.lastIndexOf(StringUtil2.decode(""), '0', 0, 0))) VTLErrorType.TokenNotFound else VTLErrorType.ApiError
            -557100039 -> if (reason == decipher("", 10)) VTLErrorType.InvalidRequest else VTLErrorType.ApiError
            -557100036 -> if (reason == decipher(StringUtil2.decode(""), 10)) VTLErrorType.FeatureNotSupported else VTLErrorType.ApiError
            -557100035 -> if (reason == decipher("", 9 - android.os.Process.getGidForName(StringUtil2.decode("")))) VTLErrorType.FeatureNotSupported else VTLErrorType.ApiError
            -557100034 -> if (reason == decipher(StringUtil2.decode(""), 10)) VTLErrorType.TokenStatusExists else VTLErrorType.ApiError
            106734111 -> if (reason == decipher("", 10)) VTLErrorType.InvalidCardId else VTLErrorType.ApiError
            else -> VTLErrorType.ApiError
        }
        return VTLError(errorType.code, errorType.description, errorType, correlationId)
    }

    // Decodes an obfuscated string two chars at a time; the round function and the
    // index step are resolved reflectively and cached in ReflectiveLoader.methodCache.
    private fun decipher(encoded: String, length: Int): String {
        val chars = encoded.toCharArray()
        val state = DecodeState2()
        val out = CharArray(chars.size)
        state.index = 0
        val pair = CharArray(2)
        // Each pass consumes chars[index] and chars[index + 1], so encoded needs an even length.
        // The loop relies on the reflective call below to move state.index forward, since nothing
        // else here changes it.
        while (state.index < chars.size) {
            pair[0] = chars[state.index]
            pair[1] = chars[state.index + 1]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so the second
            // round uses 17721.
            var sum = 58224
            for (round in 0 until 16) {
                val first = pair[0].code
                // Each half is mixed from the other half's current code, that code shifted by 4
                // and by 5, and the running sum, then combined through invokeRound. The second
                // half is updated first, and its new value feeds the first half's update.
                val mixedFirst = (first + sum) xor ((first shl 4) + (FIRST_MIX.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                pair[1] = invokeRound(pair[1].code, mixedFirst, first ushr 5, FIRST_EXTRA.code)
                val second = pair[1].code
                val mixedSecond = (second + sum) xor ((second shl 4) + (SECOND_MIX.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                pair[0] = invokeRound(pair[0].code, mixedSecond, second ushr 5, SECOND_EXTRA.code)
                sum -= 40503
            }
            val index = state.index
            // The transformed pair is written back at the same positions, so out lines up index
            // for index with encoded.
            out[index] = pair[0]
            out[index + 1] = pair[1]
            try {
                val cache = ReflectiveLoader.methodCache
                // The method is looked up once and memoised under a fixed key, and later pairs and
                // later calls reuse it.
                var method = cache[-592173855]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    cache[-592173855] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (t: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, and rethrowing the cause lets callers see the
                // original error.
                throw t.cause ?: t
            }
        }
        // Only the first length chars are kept, so length must not exceed the encoded length,
        // because String(char[], int, int) throws otherwise.
        return String(out, 0, length)
    }

    /**
     * Passes all four ints to a static method found by reflection on the class
     * ReflectiveLoader.loadClass returns. The method is cached under its own key, and its result
     * is cast to a Char.
     */
    private fun invokeRound(value: Int, mixed: Int, shifted: Int, extra: Int): Char {
        try {
            val cache = ReflectiveLoader.methodCache
            var method = cache[-1332471874]
            if (method == null) {
                val owner = ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>
                method = owner.getMethod(
                    StringUtil2.decode(""),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                )
                cache[-1332471874] = method
            }
            return (method as Method).invoke(null, value, mixed, shifted, extra) as Char
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
    }
}
