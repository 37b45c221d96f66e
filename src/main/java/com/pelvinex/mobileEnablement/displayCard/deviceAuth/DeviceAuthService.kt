/*
 * Sends a device-authentication request as a form-encoded POST and returns the response parsed as
 * DeviceAuthenticationDetails inside a NetworkResult. requestDeviceAuthentication starts from the
 * inherited defaultHeaders and adds one optional header. It assembles a path from a decoded
 * prefix, environmentConfig.apiAuthPath and a decoded suffix, then resolves that path against
 * baseUrl and contextPath with buildEndpoint. The header name, path pieces and body type all come
 * from the companion's decrypt, which keys a 16-round Feistel loop with keyWords and calls
 * reflected methods cached in ResourceLoader.methodCache. The companion init must run before
 * decrypt or methodName, because they read keyWords and nameBytes.
 */
package com.pelvinex.mobileEnablement.displayCard.deviceAuth

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileEnablement.service.buildEndpoint
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.encodeFormUrl
import app.strings.StringUtil2
import java.lang.reflect.Method

/**
 * Both configs go only to BaseService, so the environmentConfig, defaultHeaders and dataProvider
 * used below are BaseService members.
 */
internal class DeviceAuthService(
    environmentConfig: EnvironmentConfiguration,
    clientConfig: HttpConfiguration
) : BaseService(environmentConfig, clientConfig) {

    /**
     * JsonUtil.convertObjectToMap flattens the request into a map, and urlEncode turns that map
     * into the POST body; when authHeader is null, the default headers are sent unchanged.
     */
    suspend fun requestDeviceAuthentication(
        deviceAuthenticationRequest: DeviceAuthenticationRequest,
        authHeader: String? = null
    ): NetworkResult<DeviceAuthenticationDetails> {
        val deviceAuthHeaders = defaultHeaders.newBuilder()
            .apply {
                authHeader?.let {
                    // The header name comes from decrypt and is interned, and authHeader supplies
                    // the value; a null authHeader skips this add entirely.
                    add(decrypt(intArrayOf(), 10 - TextUtils.indexOf("", "")).intern(), it)
                }
            }
        // In every decrypt call here, the second argument is the number of decoded characters
        // kept, so each piece of the path is cut to its computed length.
        val deviceAuthPath = decrypt(intArrayOf(), Color.red(0) + 5).intern() +
            environmentConfig.apiAuthPath +
            decrypt(intArrayOf(), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 13).intern()
        val deviceAuthEndpoint = buildEndpoint(
            environmentConfig.baseUrl,
            environmentConfig.contextPath,
            deviceAuthPath
        )

        // The anonymous TypeToken subclass keeps the generic type at runtime, so dataProvider can
        // parse the response into DeviceAuthenticationDetails.
        return dataProvider.post(
            deviceAuthEndpoint,
            deviceAuthHeaders.build(),
            Content(
                urlEncode(JsonUtil.convertObjectToMap(deviceAuthenticationRequest)),
                decrypt(intArrayOf(), (Process.myTid() shr 22) + 33).intern()
            ),
            object : TypeToken<DeviceAuthenticationDetails>() {}.type
        )
    }

    companion object {
        @JvmField
        val nameBytes: ByteArray?

        @JvmField
        val nameSeed: Int

        private val keyWords: IntArray?

        init {
            // These fields are set in init rather than at declaration, and they must hold values
            // before decrypt or methodName runs.
            nameBytes = byteArrayOf()
            nameSeed = 252
            keyWords = intArrayOf()
        }

        // Decodes a string from packed words with a 16-round Feistel cipher keyed by keyWords.
        private fun decrypt(words: IntArray, length: Int): String {
            // CipherWords carries the working left and right halves plus index, which marks the
            // current word position in words and, doubled, the write position in out.
            val state = CipherWords()
            val block = CharArray(4)
            // Each 32-bit word yields two 16-bit chars, so out is twice as long as words.
            val out = CharArray(words.size * 2)
            var key = keyWords
            val probe = StringUtil2.lookup("18531")
            // When keyWords is present, each word goes through a reflected static Int-to-Int
            // method, and the results replace key.
            if (key != null) {
                val count = key.size
                val decoded = IntArray(count)
                var i = 0
                while (i < count) {
                    val word = key[i]
                    val value = try {
                        val cache = ResourceLoader.methodCache
                        // The method is cached under a fixed key, so reflection lookup happens
                        // once and later calls reuse it.
                        var method = cache[1487449648]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ResourceLoader.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                46 - Color.alpha(0),
                                2164 - TextUtils.getOffsetBefore(probe, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1487449648] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (t: Throwable) {
                        // Reflective invoke wraps failures in InvocationTargetException, so
                        // rethrowing the cause surfaces the original error.
                        throw t.cause ?: t
                    }
                    decoded[i] = value
                    i++
                }
                key = decoded
            }
            // The !! throws if keyWords is null. roundKeys[16] and roundKeys[17] are read later,
            // so the size must be at least 18.
            val size = key!!.size
            val roundKeys = IntArray(size)
            // keyWords is decoded a second time into source, and only that copy fills roundKeys;
            // the first pass contributes nothing but its size.
            var source = keyWords
            if (source != null) {
                val count = source.size
                val decoded = IntArray(count)
                for (i in 0 until count) {
                    val word = source[i]
                    val value = try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[1487449648]
                        if (method == null) {
                            method = (ResourceLoader.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                Color.rgb(0, 0, 0) + 16777262,
                                KeyEvent.getDeadChar(0, 0) + 2164
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1487449648] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    decoded[i] = value
                }
                source = decoded
            }
            System.arraycopy(source, 0, roundKeys, 0, size)
            state.index = 0
            while (state.index < words.size) {
                val position = state.index
                val first = words[position]
                // Two words split into four chars and are rebuilt into the halves. For example,
                // 0x00410042 gives the chars 0x0041 and 0x0042, which rebuild to 0x00410042 as
                // left.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                // words[position + 1] is read, so every block needs a following word.
                block[2] = (words[position + 1] shr 16).toChar()
                block[3] = words[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // mixKey changes roundKeys in place before the rounds and again after output, so
                // each block uses different keys and the order of these calls matters.
                CipherWords.mixKey(roundKeys)
                // Each round XORs left with its round key and runs roundFunction. The reflected
                // four-argument method then computes the new right half, and the halves swap.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherWords.roundFunction(state.left)
                    val next = try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-554022626]
                        if (method == null) {
                            method = (ResourceLoader.loadClass(
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 55408).toChar(),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47,
                                KeyEvent.getDeadChar(0, 0) + 2117
                            ) as Class<*>).getMethod(
                                StringUtil2.lookup("18532"),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-554022626] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    state.left = state.right
                    state.right = next
                }
                // After the rounds, the halves swap and are whitened with roundKeys[16] and
                // roundKeys[17].
                val left = state.left
                val right = state.right
                val swappedRight = left xor roundKeys[16]
                state.right = swappedRight
                val swappedLeft = right xor roundKeys[17]
                state.left = swappedLeft
                block[0] = (swappedLeft ushr 16).toChar()
                block[1] = swappedLeft.toChar()
                block[2] = (swappedRight ushr 16).toChar()
                block[3] = swappedRight.toChar()
                CipherWords.mixKey(roundKeys)
                val outIndex = state.index
                // The four output chars land at outIndex * 2 onward, which matches two chars per
                // consumed word.
                out[outIndex * 2] = block[0]
                out[outIndex * 2 + 1] = block[1]
                out[outIndex * 2 + 2] = block[2]
                out[outIndex * 2 + 3] = block[3]
                // Advances the cipher state to the next block.
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[376521775]
                    if (method == null) {
                        val offset = (TextUtils.getOffsetAfter(probe, 0) + 55239).toChar()
                        val nameLength = 46 - Color.red(0)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val loaded = ResourceLoader.loadClass(
                            offset,
                            nameLength,
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1554
                        ) as Class<*>
                        // The reflected method name is built by methodName and takes two Object
                        // parameters.
                        method = loaded.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[376521775] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only length characters are returned, so a length larger than out.size throws.
            return String(out, 0, length)
        }

        // Builds a reflected method name from the bytes in nameBytes.
        private fun methodName(start: Int, count: Int, offset: Byte): String {
            // Writes count * 4 + 1 bytes; a count of 0 produces a single byte.
            val size = count * 4 + 1
            // The first byte written is value, and each later byte subtracts the next nameBytes
            // entry, read from index onward, from the running value.
            var value = offset * 4 + 66
            var index = start * 3 + 4
            val table = nameBytes
            val result = ByteArray(size)
            val last = size - 1
            val position: Int
            // Without a table, value becomes index minus value and index moves forward by one
            // before the first write.
            if (table == null) {
                position = 0
                var next = index
                next++
                value = index + -value
                index = next
            } else {
                position = 0
            }
            var current = position
            while (true) {
                result[current] = value.toByte()
                if (current == last) {
                    // The hibyte constructor with 0 maps each byte to one char in the range 0 to
                    // 255.
                    return java.lang.String(result, 0).toString()
                }
                current++
                val delta = table!![index]
                index++
                value += -delta
            }
        }
    }
}
