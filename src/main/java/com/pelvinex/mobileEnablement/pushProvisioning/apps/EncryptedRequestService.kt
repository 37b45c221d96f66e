/*
 * Sends an encrypted provisioning request to an endpoint built from the environment configuration
 * and decrypts the reply. postEncrypted builds the path, gets a header name and an auth argument
 * from decodeChars, adds an auth header computed over the path, encrypts the body, posts it
 * expecting a BaseEncDataModel, then decodes that into the response class. decodeChars pushes each
 * input char through reflectively loaded helpers that share one DecodeState6, whose position those
 * helpers advance. The companion counters are shared by every instance and call, and no locking is
 * shown around them.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.EncryptPayloadResponse as ProvisioningResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

class EncryptedRequestService(
    environment: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(environment, httpConfiguration) {

    /**
     * POST an encrypted [ProvisioningRequest] and decrypt the reply into a [ProvisioningResponse].
     *
     * @return [NetworkResult] of [ProvisioningResponse]
     */
    suspend fun postEncrypted(
        request: ProvisioningRequest
    ): NetworkResult<ProvisioningResponse> {
        val count = callCount + 115
        callState = count % 128

        val apiProductPath = environmentConfig.apiProductPath
        val externalAppId = environmentConfig.externalAppId
        // The same path string is later passed to createAuthHeader, so the auth header is computed
        // over the path alone, without the base URL.
        val fullUrl = StringUtil2.decrypt("") + apiProductPath + "" + externalAppId + StringUtil2.decrypt("")
        val endpoint = Endpoint("${environmentConfig.baseUrl}$fullUrl")

        // Create the Headers
        val headerName = arrayOfNulls<Any>(1)
        // decodeChars returns nothing and writes its string into the one-element array, so the
        // casts below depend on it having filled index 0.
        decodeChars("", 22511 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), headerName)
        val authMethod = arrayOfNulls<Any>(1)
        decodeChars(StringUtil2.decrypt(""), (Process.myPid() shr 22) + 22567, authMethod)
        // The auth header is added on top of the service's default headers through a builder.
        val httpRequestHeaders = defaultHeaders
            .newBuilder()
            .add((headerName[0] as String).intern(), createAuthHeader((authMethod[0] as String).intern(), fullUrl))
            .build()

        // Encrypt the request body
        val content = encryptBody(request)

        // Subclassing TypeToken lets Gson keep the generic type BaseEncDataModel, and this Type
        // tells the data provider how to deserialize the reply.
        val type = EncDataTypeToken().type

        // Post the httpRequest as an HttpRequest object, but with a generic response type:
        val response = dataProvider.post<BaseEncDataModel>(
            endpoint,
            httpRequestHeaders,
            content,
            type
        )

        // Decode with a generic decode function:
        return with(response) {
            // decode runs as an extension on the network result and turns the encrypted model into
            // the response class.
            decode(ProvisioningResponse::class.java)
        }
    }

    /**
     * These fields are static to the class, so their values carry over between calls and between
     * service instances.
     */
    private companion object {
        private var decodeStep = 0
        private var decodeRound = 1
        private var callState = 1
        private var callCount = 0
        private const val KEY_MASK: Long = -2393881990180066204L

        /**
         * Decodes an obfuscated string with the given key through reflectively loaded helpers
         * and stores the result in out[0].
         */
        fun decodeChars(input: String, key: Int, out: Array<Any?>) {
            val step = decodeStep + 19
            decodeRound = step % 128
            val chars = input.toCharArray()
            // One state object is passed to both helpers as both of their object arguments, so
            // they share the key and position set here.
            val state = DecodeState6()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            // This loop never advances position itself, so it ends only because the second helper
            // moves state.position forward.
            while (state.position < chars.size) {
                val index = state.position
                val current = chars[index]
                val cache = ReflectiveLoader.methodCache
                val empty = StringUtil2.decrypt("")
                val value = try {
                    val args = arrayOf<Any?>(current.code, state, state)
                    // Helpers are looked up by integer key in a shared cache, loaded and stored on
                    // the first miss, and reused on later calls.
                    var method = cache[2118262480]
                    if (method == null) {
                        val pidBits = Process.myPid() shr 22
                        val keyChar = (41506 - TextUtils.indexOf(empty, empty, 0)).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectiveLoader.loadClass(
                            pidBits,
                            keyChar,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 50
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[2118262480] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (t: Throwable) {
                    // Reflective calls wrap failures in an outer exception, so the cause is
                    // rethrown when there is one, letting callers see the helper's own error.
                    throw t.cause ?: t
                }
                // Each helper result is combined with two fixed constants before it is stored.
                values[index] = value xor (KEY_MASK xor 0x5f0fa6fe9cebb634L)
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[-1497967375]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            View.combineMeasuredStates(0, 0),
                            (41506 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            50 - TextUtils.getTrimmedLength(empty)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1497967375] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The second pass works on the values already in the array, so it needs no further
            // helper results.
            val result = CharArray(length)
            // Position is reset because the first loop left it at the end of the input.
            state.position = 0
            while (state.position < chars.size) {
                val index = state.position
                val round = decodeRound + 33
                decodeStep = round % 128
                // toInt().toChar() keeps only the low 16 bits, so a stored value of 0x10041
                // becomes 65601 and then the char 0x0041, 'A'.
                result[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectiveLoader.methodCache
                    // This uses the same cache key as the first loop's second helper, so the
                    // method stored there is normally found here without loading.
                    var method = cache[-1497967375]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val maxVolumeAgain = AudioTrack.getMaxVolume()
                        method = (ReflectiveLoader.loadClass(
                            -1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                            51 - (if (maxVolumeAgain > 0.0f) 1 else if (maxVolumeAgain == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1497967375] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val next = decodeStep + 31
                decodeRound = next % 128
            }
            // Empty input skips both loops and stores an empty string.
            out[0] = String(result)
        }
    }
}
