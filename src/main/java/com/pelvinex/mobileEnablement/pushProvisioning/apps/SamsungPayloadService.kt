/*
 * Sends a push-provisioning payload request to a backend endpoint under the configured base URL
 * and returns the decoded response. The public method hands off to a private one that builds the
 * path, computes an auth header over that path, adds a session header, encrypts the request body,
 * posts it, and decodes the encrypted envelope into the response type. Header names come from a
 * companion routine that turns encoded char pairs into text through 16 rounds. Its step function
 * and position update are looked up by reflection and cached by id.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.EncryptPayloadRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.EncryptPayloadResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * environmentConfig, defaultHeaders and dataProvider are not declared here, so they come from
 * BaseService, which this class relies on for configuration and transport.
 */
class SamsungPayloadService(
    baseConfiguration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) :
    BaseService(
        baseConfiguration,
        httpConfiguration
    ) {

    /**
     * Passes the request to the private builder unchanged, so all header, encryption and decoding
     * work happens there.
     */
    suspend fun sendEncryptedPayload(payloadRequest: EncryptPayloadRequest): NetworkResult<EncryptPayloadResponse> {
        return postEncryptedPayload(payloadRequest)
    }

    private suspend fun postEncryptedPayload(payloadRequest: EncryptPayloadRequest): NetworkResult<EncryptPayloadResponse> {
        // The same resourcePath string is appended to the base URL and also passed to
        // createAuthHeader, so any change to the path must keep the two in step.
        val resourcePath = "/" + environmentConfig.apiProductPath + StringDecoder.decode("19753") +
                environmentConfig.externalAppId + "/samsungEncryptPayload"
        val url = environmentConfig.baseUrl + resourcePath
        val endpoint = Endpoint(url)
        // complexToFraction with data 0 gives 0.0, so the sign expression below is 0 and the
        // decoded length is 13.
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val authHeaderName = decodeString(
            StringDecoder.decode("19754"),
            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 13
        ).intern()
        // TextUtils.indexOf on an empty string finds nothing and returns -1, so the length passed
        // here is 4.
        val authHeaderKey = decodeString(
            StringDecoder.decode("19755"),
            TextUtils.indexOf("", '0') + 5
        ).intern()
        val authHeader = createAuthHeader(authHeaderKey, resourcePath)
        // The literal holds 12 chars, or six pairs for decodeString. The length is 12 plus the
        // window touch slop shifted right by 8, so all 12 chars are kept only when that shift is
        // 0.
        val dfpSessionIdHeader = decodeString(
            "\uada2\u79d4\u133b\u989b\u7a27\uac29\ub088\ub0b1\uc455\u6b14\u6c44\u5229",
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 12
        ).intern()
        // Adds the computed auth header and the configured session id on top of the service's
        // default headers.
        val headers = defaultHeaders.newBuilder()
            .add(authHeaderName, authHeader)
            .add(dfpSessionIdHeader, environmentConfig.dfpSessionId)
            .build()

        val body = encryptBody(payloadRequest)
        // An anonymous TypeToken subclass carries the full Type, so the data provider can parse
        // the encrypted envelope before decode maps it to EncryptPayloadResponse.
        val resultType = object : TypeToken<BaseEncDataModel>() {}.type
        val networkResult = dataProvider.post<BaseEncDataModel>(endpoint, headers, body, resultType)
        return networkResult.decode(EncryptPayloadResponse::class.java)
    }

    companion object {
        /**
         * keyOne and keyTwo are XORed with a 64-bit constant and cut to their low 16 bits before
         * use, while keyThree and keyFour go to the round function as plain char codes.
         */
        private var keyOne = '\u3b55'
        private var keyFour = '\u4ce6'
        private var keyThree = '\u08c8'
        private var keyTwo = '\u8f1f'

        // Decodes an obfuscated string two chars at a time in 16 rounds; each
        // round function is looked up reflectively and cached by id.
        @JvmStatic
        private fun decodeString(encoded: String, length: Int): String {
            // Input is read in pairs, so encoded must have even length or input[position + 1]
            // throws. length must not exceed the input size or the final String constructor
            // throws.
            val input = encoded.toCharArray()
            val state = DecodeState()
            val out = CharArray(input.size)
            state.position = 0
            val buffer = CharArray(2)
            while (state.position < input.size) {
                buffer[0] = input[state.position]
                buffer[1] = input[state.position + 1]
                // value starts at 58224 and drops by 40503 each round, so the last round uses
                // 58224 - 15 * 40503 = -549321. It is an Int and is never cut to 16 bits.
                var value = 58224
                var round = 0
                while (round < 16) {
                    val tempValue = buffer[1]
                    val tempValue2 = buffer[0]
                    // Mixes the left char with value and with its own left-shifted code plus
                    // keyOne's derived bits. Together with shifted, this feeds the round function
                    // whose result replaces the right char.
                    val intermediate = (tempValue2.code + value) xor
                            ((tempValue2.code shl 4) +
                                    (keyOne.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shifted = tempValue2.code ushr 5
                    val roundFunctionName = StringDecoder.decode("19756")
                    val first = try {
                        // The class load and getMethod run only when the cache has no entry for
                        // this id. After that, every round reuses the stored method.
                        var method = ReflectiveLoader.methodCache.get(-1332471874)
                        if (method == null) {
                            val roundClass = ReflectiveLoader.loadClass(
                                KeyEvent.getDeadChar(0, 0),
                                ((KeyEvent.getMaxKeyCode() shr 16) + 41506).toChar(),
                                49 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = roundClass.getMethod(roundFunctionName, intType, intType, intType, intType)
                            ReflectiveLoader.methodCache.put(-1332471874, method)
                        }
                        (method as Method).invoke(null, tempValue.code, intermediate, shifted, keyThree.code) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps thrown errors in InvocationTargetException, and
                        // rethrowing the cause surfaces the original exception to callers.
                        throw t.cause ?: t
                    }
                    buffer[1] = first

                    val left = buffer[0]
                    // This half mirrors the first with the roles swapped: the new right char is
                    // mixed with value and keyTwo, keyFour goes to the round function, and the
                    // result replaces buffer[0].
                    val intermediate2 = (first.code + value) xor
                            ((first.code shl 4) +
                                    (keyTwo.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shifted2 = first.code ushr 5
                    val second = try {
                        // Uses the same cache id as the first half, so once the first lookup has
                        // stored the method this branch finds it.
                        var method = ReflectiveLoader.methodCache.get(-1332471874)
                        if (method == null) {
                            val roundClass = ReflectiveLoader.loadClass(
                                -1 - TextUtils.lastIndexOf("", '0'),
                                (41506 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                50 - View.MeasureSpec.getMode(0)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = roundClass.getMethod(roundFunctionName, intType, intType, intType, intType)
                            ReflectiveLoader.methodCache.put(-1332471874, method)
                        }
                        (method as Method).invoke(null, left.code, intermediate2, shifted2, keyFour.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    buffer[0] = second

                    value = value - 40503
                    round = round + 1
                }
                // After all 16 rounds, the pair is written back at the same offset it was read
                // from.
                out[state.position] = buffer[0]
                out[state.position + 1] = buffer[1]

                // Advances the decode position through a reflectively resolved helper.
                try {
                    // The outer loop ends only if this helper moves state.position forward. It
                    // receives the state object as both arguments.
                    var method = ReflectiveLoader.methodCache.get(-592173855)
                    if (method == null) {
                        val tapShift = ViewConfiguration.getTapTimeout() shr 16
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectiveLoader.loadClass(
                            tapShift,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 50
                        ) as Class<*>).getMethod(StringDecoder.decode("19757"), Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-592173855, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Keeps only the first length chars of the decoded buffer and drops the rest.
            return String(out, 0, length)
        }
    }
}
