/*
 * Posts a form-encoded request to the device authentication endpoint and returns the parsed
 * DeviceAuthenticationDetails wrapped in a NetworkResult. The path prefix and suffix, the form key
 * and value, the content type and the HTTP method are all produced by decode at call time rather
 * than held as plain constants. decode runs a 16-round Feistel-style block routine over packed int
 * words. Its helper methods are found by reflection through ResourceLoader and kept in
 * ResourceLoader.methodCache, so only the first call for each cache key pays for the lookup.
 * decodeName supplies the reflective method name used to advance the block index.
 */
package com.pelvinex.mobileEnablement.displayCard.deviceAuth

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.buildEndpoint
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.encodeFormUrl
import java.lang.reflect.Method

/**
 * Relies on BaseService for environmentConfig, dataProvider and urlEncode, all used by
 * fetchDeviceAuthDetails.
 */
class DeviceAuthenticationService(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration) {

    suspend fun fetchDeviceAuthDetails(): NetworkResult<DeviceAuthenticationDetails> {
        // Each length argument is built from an Android helper called on empty or zero input, for
        // example Color.argb(0, 0, 0, 0) is 0, so the form key below is requested with length 10.
        val pathPrefix = decode(intArrayOf(), 4 - TextUtils.indexOf("", '0', 0, 0)).intern()
        val pathParam = environmentConfig.apiAuthPath
        // The template is the prefix, then the configured apiAuthPath, then a suffix; it builds
        // the endpoint and is also passed unchanged as the url given to defaultWithAuthHeaders.
        val pathTemplate = pathPrefix.plus(pathParam).plus(
            decode(intArrayOf(), View.getDefaultSize(0, 0) + 21).intern()
        )
        val formKey = decode(intArrayOf(), Color.argb(0, 0, 0, 0) + 10).intern()
        // The form body holds a single key and value pair.
        val formParams = urlEncode(mapOf(
            formKey to decode(intArrayOf(), TextUtils.getTrimmedLength("") + 20).intern()
        ))
        val contentType = decode(intArrayOf(), 32 - TextUtils.lastIndexOf("", '0')).intern()
        val content = Content(formParams, contentType)

        // The full URL joins baseUrl and contextPath with the template, while the auth headers see
        // only the template.
        val endpoint = buildEndpoint(environmentConfig.baseUrl, environmentConfig.contextPath, pathTemplate)

        val provider = dataProvider
        // This method string goes only to the header builder; the request itself is sent by post.
        val httpMethod = decode(intArrayOf(-1182560611, -1207769635), 3 - MotionEvent.axisFromString("")).intern()
        // The anonymous TypeToken subclass keeps the generic type at runtime so Gson can build
        // DeviceAuthenticationDetails.
        val result = provider.post<DeviceAuthenticationDetails>(
            endpoint,
            defaultWithAuthHeaders(method = httpMethod, url = pathTemplate, body = content.body),
            content,
            returnType = object : TypeToken<DeviceAuthenticationDetails>() {}.type
        )
        // Runs after the request and leaves the result untouched; the % 128 keeps requestCounter
        // within 0..127.
        val step = requestState + 47
        requestCounter = step % 128
        return result
    }

    companion object {
        @JvmField
        val nameBytes: ByteArray? = byteArrayOf()

        const val NAME_SEED = 196

        /**
         * Every update is another counter plus a constant, taken % 128, starting from 0 and 1, so
         * all four stay within 0..127.
         */
        private var roundCounter = 0
        private var roundState = 1
        private var requestCounter = 0
        private var requestState = 1
        /**
         * decode passes these raw words through the reflective transform twice: once to size
         * subkeys and once for the values copied into it.
         */
        private var keySchedule: IntArray? = intArrayOf()

        // Decodes packed 32-bit words into a string of the given length using a 16-round
        // Feistel cipher whose helpers are looked up reflectively and cached.
        private fun decode(data: IntArray, length: Int): String {
            // state carries index, left and right between the rounds and the reflective helpers;
            // block holds four 16-bit halves; out gets two chars per input int.
            val state = CipherWords()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            var keys = keySchedule
            val transformName = StringDecoder.decode("18606")
            if (keys != null) {
                val step = roundCounter + 39
                roundState = step % 128
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    val next = roundState + 119
                    roundCounter = next % 128
                    val value: Int
                    try {
                        // Both transform loops use cache key 1487449648, so whichever runs first
                        // loads the class and the other reuses the stored Method.
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[1487449648]
                        if (method == null) {
                            method = (ResourceLoader.load(
                                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                46 - TextUtils.getOffsetBefore("", 0),
                                2164 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>).getMethod(transformName, Int::class.java)
                            cache[1487449648] = method
                        }
                        // A null receiver means the looked-up method is static, taking an int and
                        // returning an Int.
                        value = (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps thrown exceptions in InvocationTargetException;
                        // rethrowing the cause surfaces the original exception to the caller.
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                val done = roundState + 21
                roundCounter = done % 128
                keys = transformed
            }
            // Only the length of the transformed keys is used.
            val size = keys!!.size
            val subkeys = IntArray(size)
            var schedule = keySchedule
            if (schedule != null) {
                val step = roundState + 35
                roundCounter = step % 128
                val transformed = IntArray(schedule.size)
                for (i in schedule.indices) {
                    val value: Int
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[1487449648]
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            method = (ResourceLoader.load(
                                ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar(),
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 46,
                                2164 - TextUtils.indexOf("", "", 0, 0)
                            ) as Class<*>).getMethod(transformName, Int::class.java)
                            cache[1487449648] = method
                        }
                        value = (method as Method).invoke(null, schedule[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                schedule = transformed
            }
            // subkeys must hold at least 18 entries, since subkeys[16] and subkeys[17] are read
            // after the rounds.
            System.arraycopy(schedule, 0, subkeys, 0, size)
            state.index = 0
            // Each pass reads data[index] and data[index + 1], so data needs an even length; the
            // loop depends on the reflective call at its end to move state.index forward.
            while (state.index < data.size) {
                val position = state.index
                val first = data[position]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherWords.swapKeyOrder(subkeys)
                // Each round xors left with its subkey and mixes it through roundFunction; the
                // reflective helper turns that into the new right while left takes the old right.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val mixed = CipherWords.roundFunction(state.left)
                    val value: Int
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[-554022626]
                        if (method == null) {
                            method = (ResourceLoader.load(
                                (55408 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                47 - (KeyEvent.getMaxKeyCode() shr 16),
                                2117 - Color.green(0)
                            ) as Class<*>).getMethod(
                                StringDecoder.decode("18607"),
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-554022626] = method
                        }
                        value = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // After 16 rounds the halves are crossed back and whitened with the last two
                // subkeys.
                val left = state.left
                val right = state.right
                val newRight = left xor subkeys[16]
                state.right = newRight
                val newLeft = right xor subkeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                // Pairs with the call before the rounds, so each block starts from the same subkey
                // order.
                CipherWords.swapKeyOrder(subkeys)
                val offset = state.index
                // Word index i lands at chars 2i to 2i + 3, so two ints fill four chars.
                out[offset * 2] = block[0]
                out[offset * 2 + 1] = block[1]
                out[offset * 2 + 2] = block[2]
                out[offset * 2 + 3] = block[3]
                // Advances the block index of the cipher state
                try {
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[376521775]
                    if (method == null) {
                        val loaded = ResourceLoader.load(
                            (55239 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 46,
                            TextUtils.getTrimmedLength("") + 1554
                        ) as Class<*>
                        // The helper takes two objects and is passed state for both.
                        method = loaded.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[376521775] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length trims the output, so chars beyond it in out are dropped.
            return String(out, 0, length)
        }

        // Builds a short name from the running sum of nameBytes, one char per byte.
        private fun decodeName(offset: Short, lengthSeed: Short, valueSeed: Short): String {
            // With all-zero arguments length is 1, value is 66 and position is 3; the loop bumps
            // position to 4, writes one char, reaches length and returns before indexing
            // nameBytes.
            val length = lengthSeed * 3 + 1
            val source = nameBytes
            var value = valueSeed * 3 + 66
            var position = 3 - offset * 4
            val out = CharArray(length)
            var count = 0
            // When nameBytes is null, value is shifted by position before the first char is
            // written.
            if (source == null) {
                value += position
            }
            while (true) {
                position++
                out[count] = (value.toByte().toInt() and 0xff).toChar()
                if (++count == length) {
                    return String(out)
                }
                // Each later char adds the next byte to the running value, the first read being
                // nameBytes[4 - offset * 4].
                value += source!![position]
            }
        }
    }
}
