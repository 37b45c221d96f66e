/*
 * Handles a failed card-payload network result by turning it into a provisioning error, sending
 * one analytics event and then telling the listener. The companion builds the event's label
 * strings character by character. It shifts each character, passes it through a method loaded by
 * reflection, and can then rotate or reverse the result. Reflected methods are looked up once and
 * kept in ReflectiveLoader.methodCache under the integer keys below.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.EncryptPayloadResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode

import app.strings.StringDecoder

import java.lang.reflect.Method

/**
 * Reports a failed provisioning network result and notifies the listener.
 */
internal class ProvisioningFailureHandler(
    private val result: NetworkResult<EncryptPayloadResponse>,
    private val impl: VisaVCEHPushProvisioningInterfaceImpl
) {
    fun handle() {
        // The cast requires a Failure result; any other NetworkResult throws ClassCastException
        // here.
        val error = (result as NetworkResult.Failure).error
        val vpError = ErrorMapper.fromNetworkError(VPErrorType.ApiError, error)
        // The arguments are two built labels, then the error description, the status code as text
        // and the error type code.
        AnalyticsReporter.trackExtendedEvent(
            decodeString(5, 172, StringDecoder.decode(""), false, 21).intern(),
            decodeString(18, 164, "", false, 27).intern(),
            vpError.type.description,
            getStatusCode(error).toString(),
            vpError.type.code
        )
        // The listener is called only after the analytics call returns, and receives impl itself
        // as the source.
        impl.listener.cardProvisioningFailure(impl, vpError)
    }

    /**
     * These constants are the cache keys for the two reflected methods; DECODE_KEY is also passed
     * as the second argument of the character transform.
     */
    private companion object {
        private const val DECODE_KEY = -845744225
        private const val TRANSFORM_CHAR_KEY = 1623683776
        private const val ADVANCE_KEY = 795766463

        /** Rethrows the cause of a failed reflective call, or the failure itself. */
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, so
                // rethrowing the cause surfaces the reflected method's own exception.
                throw e.cause ?: e
            }

        /** Looks up a method on the reflectively loaded class, caching it under [key]. */
        private fun cachedMethod(key: Int, name: String, vararg parameterTypes: Class<*>): Method {
            val cache = ReflectiveLoader.methodCache
            var method = cache[key]
            // The first call for a key loads the class and method and stores it; later calls reuse
            // the cached Method.
            if (method == null) {
                method = (ReflectiveLoader.loadClass(0, '\ua222', 50) as Class<*>)
                    .getMethod(name, *parameterTypes)
                cache[key] = method
            }
            return method as Method
        }

        /**
         * Decodes an obfuscated string: shifts each char, maps it through a reflectively
         * loaded transform, then optionally rotates and reverses the result.
         */
        private fun decodeString(
            rotation: Int,
            charOffset: Int,
            encoded: String,
            reverse: Boolean,
            length: Int
        ): String {
            val source = encoded.toCharArray()
            val state = BlockDecodeState()
            var decoded = CharArray(length)
            var advanceName = ""
            state.index = 0
            // The body never changes state.index directly, so the loop ends only if the reflected
            // advance call updates the shared state.
            while (true) {
                val index = state.index
                advanceName = StringDecoder.decode("")
                if (index >= length) break
                state.current = source[index]
                // For example, a charOffset of 172 and a char code of 10 give code 182, which the
                // transform then replaces.
                val shifted = (charOffset + state.current.code).toChar()
                decoded[index] = shifted
                decoded[index] = unwrapping {
                    cachedMethod(
                        TRANSFORM_CHAR_KEY,
                        "",
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!
                    ).invoke(null, shifted.code, DECODE_KEY) as Char
                }
                val name = advanceName
                unwrapping {
                    cachedMethod(ADVANCE_KEY, name, Any::class.java, Any::class.java)
                        .invoke(null, state, state)
                }
            }
            // This rotates left by rotation: with length 5, "abcde" and rotation 2, decoded
            // becomes "cdeab". Rotation must not exceed length.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                // As above, this reverse loop depends on the advance call to move state.index
                // forward.
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = decoded[length - index - 1]
                    val name = advanceName
                    unwrapping {
                        cachedMethod(ADVANCE_KEY, name, Any::class.java, Any::class.java)
                            .invoke(null, state, state)
                    }
                }
                decoded = reversed
            }
            return String(decoded)
        }
    }
}
