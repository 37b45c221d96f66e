/*
 * Handles a push-provisioning initialization failure: it refreshes the implementation's
 * application context, maps the VICError to a push-provisioning error, picks an analytics event
 * name from the error type, reports an extended analytics event and finally notifies the listener.
 * Event and action strings come from the companion's decodeString, which rebuilds each character
 * through helper methods loaded by reflection and cached in ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CharDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import java.lang.reflect.Method

internal class InitializationFailureAction(
    private val impl: VisaVCEHPushProvisioningInterfaceImpl,
    private val error: VICError
) {

    fun run() {
        // The context is copied from the in-app config before any reporting, so later code on impl
        // sees it.
        with(impl) { applicationContext = getInAppConfig().getApplicationContext() }
        val vpError = ErrorMapper.fromVICError(error)
        val errorType = error.errorType
        val fallback = StringDecoder.decode("")
        // Each listed error type has its own encoded name; DeviceRegistrationFailed and every
        // unlisted type share the fallback string.
        val eventName = when (errorType) {
            VICErrorType.DeviceAuthenticationFailed -> decodeString(StringDecoder.decode(""), 0)
            VICErrorType.DeviceAuthorizationFailed  -> decodeString("", 0)
            VICErrorType.DeviceRootDetection        -> decodeString(StringDecoder.decode(""), 0)
            VICErrorType.HookDetection              -> decodeString("", 0)
            VICErrorType.DeviceRegistrationFailed   -> decodeString(fallback, 0)
            VICErrorType.PlayIntegrityCheckFailed   -> decodeString(StringDecoder.decode(""), 0)
            else                                    -> decodeString(fallback, 0)
        }
        val action = decodeString("", 0)
        // With no networkError the safe call yields null, and null.toString() sends the text
        // "null" as the status code.
        AnalyticsReporter.trackExtendedEvent(
            action,
            eventName,
            vpError.type.description,
            error.networkError?.getStatusCode().toString(),
            vpError.type.code
        )
        // The listener is told last, after the analytics event has been sent.
        impl.listener.initializationFailure(impl, vpError)
    }

    private companion object {
        const val KEY_SEED = 4632539963160209046L
        val KEY_MASK = 0xacb75bcfcad48076uL.toLong()

        // Decodes an obfuscated string; each character is transformed by reflectively loaded helper methods.
        fun decodeString(text: String?, key: Int): String {
            val chars = text?.toCharArray()
            val state = CharDecoder()
            // The seed is xored with the mask to form the key for prepare. The buffer's first four
            // characters act as a key prefix, so decoding starts at index 4.
            val buffer = CharDecoder.prepare(KEY_SEED xor KEY_MASK, chars, key)
            state.index = 4
            while (state.index < buffer.size) {
                val position = state.index
                val offset = position - 4
                state.offset = offset
                // Each character is xored with one of the four prefix characters chosen by
                // position % 4; position 6, for example, uses buffer[2].
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val cache = ReflectiveLoader.methodCache
                val decoded = try {
                    // The helper method is looked up only when the cache has no entry for this
                    // key, then stored for reuse by later calls.
                    var method = cache[990525636]
                    if (method == null) {
                        val helper = ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>
                        method = helper.getMethod(
                            StringDecoder.decode(""),
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[990525636] = method
                    }
                    (method as Method).invoke(null, mixed, offset.toLong(), KEY_SEED) as Char
                } catch (e: Throwable) {
                    // The cause is rethrown so a failure inside the helper surfaces instead of its
                    // reflection wrapper.
                    throw e.cause ?: e
                }
                buffer[position] = decoded
                try {
                    var method = cache[-1439467299]
                    if (method == null) {
                        val helper = ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>
                        method = helper.getMethod("", Any::class.java, Any::class.java)
                        cache[-1439467299] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The key prefix is dropped; a 9-character buffer gives a 5-character string.
            return String(buffer, 4, buffer.size - 4)
        }
    }
}
