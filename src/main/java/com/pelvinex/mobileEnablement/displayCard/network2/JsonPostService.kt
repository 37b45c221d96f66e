/*
 * Posts a JSON request to a path under the environment's base URL and returns the data provider's
 * NetworkResult. submitJson delegates to postJson. postJson converts the org.json object into a
 * Gson JsonObject, wraps its text as Content, and sends that body both to the auth-header builder
 * and to dataProvider.post, with Any as the response type. The path and one header argument come
 * from the companion's decrypt, which works on input chars in pairs over 16 rounds. Each round
 * calls reflectively loaded round and cursor-advance methods that are cached in
 * ResourceLoader.methodCache under fixed ids.
 */
package com.pelvinex.mobileEnablement.displayCard.network2

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import org.json.JSONObject

/**
 *     Posts data provided as JSONObject and returns the parsed response as a part of NetworkResult<Any>
 * */
internal class JsonPostService(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) :
    BaseService(environmentConfig, httpConfig) {
    /**
     * The path is computed once per call and used both in the endpoint URL and as a header
     * argument, so the two always match.
     */
    private suspend fun postJson(request: JSONObject): NetworkResult<Any> {
        val path = decrypt("", Drawable.resolveOpacity(0, 0) + 25).intern()
        // A JSONObject serializes to a JSON object, so the as? cast yields a JsonObject. If the
        // cast produced null, Kotlin's toString on null would give the text "null".
        val jsonObject = JsonParser().parse(request.toString()) as? JsonObject
        val content = Content(jsonObject.toString())
        // The header builder receives the same path and body text that are sent, and an anonymous
        // TypeToken captures Any as the type used to parse the response.
        val result = dataProvider.post<Any>(
            Endpoint(environmentConfig.baseUrl + path),
            defaultWithAuthHeaders(
                decrypt(StringUtil2.resolve(""), View.MeasureSpec.getMode(0) + 4).intern(),
                path,
                body = content.body
            ),
            content,
            (object : TypeToken<Any>() {}).type)
        return result
    }

    /**
     * The return type is nullable, but the value returned is exactly postJson's result.
     */
    suspend fun submitJson(request: JSONObject): NetworkResult<Any>? {
        val postJson = postJson(request)
        return postJson
    }

    private companion object {
        /**
         * seedA and seedB are each XORed with a 64-bit constant and truncated to a char to form
         * each round's additive term. seedD and seedC are passed as the last argument of the round
         * method.
         */
        private val seedC = '\u621e'
        private val seedA = '\u8b58'
        private val seedD = '\u207c'
        private val seedB = '\u5247'
        private val seed: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string two characters at a time in 16 rounds;
         * the round functions are looked up reflectively and cached by id.
         */
        fun decrypt(encoded: String, length: Int): String {
            // Each iteration reads source[index + 1] and writes decoded[position + 1], so the
            // cursor must never stop on the last index of the input.
            val source = encoded.toCharArray()
            val cursor = Cursor2()
            val decoded = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < source.size) {
                val index = cursor.position
                // sum starts at 58224 and falls by 40503 after each round. After 16 rounds it
                // reaches 58224 - 16 × 40503 = -589824, and it is reset for the next pair.
                var sum = 58224
                block[0] = source[index]
                block[1] = source[index + 1]
                repeat(16) {
                    val right = block[1]
                    val left = block[0]
                    // mixLeft is (left + sum) xor ((left shl 4) + K), where K is the low 16 bits
                    // of seedA XOR the constant. Together with left ushr 5, it feeds the
                    // reflective round call.
                    val mixLeft = (left.code + sum) xor
                        ((left.code shl 4) + (seedA.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                    val shiftLeft = left.code ushr 5
                    val keyD = seedD
                    val cache = ResourceLoader.methodCache
                    val newRight = try {
                        var method = cache[-220918014]
                        if (method == null) {
                            val target = ResourceLoader.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                Color.blue(0) + 47,
                                -16775895 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            method = target.getMethod(
                                tableString(0, 1, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-220918014] = method
                        }
                        (method as Method).invoke(null, right.code, mixLeft, shiftLeft, keyD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The right half is updated first, and its new value drives the left-half
                    // update in the same round, so the two calls cannot be swapped.
                    block[1] = newRight
                    val oldLeft = block[0]
                    val mixRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (seedB.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                    val shiftRight = newRight.code ushr 5
                    val keyC = seedC
                    val newLeft = try {
                        // This reuses cache id -220918014, so the second set of loadClass
                        // arguments is used only when the cache does not already hold the method.
                        var method = cache[-220918014]
                        if (method == null) {
                            val target = ResourceLoader.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                (Process.myTid() shr 22) + 47,
                                1321 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            method = target.getMethod(
                                tableString(0, 1, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-220918014] = method
                        }
                        (method as Method).invoke(null, oldLeft.code, mixRight, shiftRight, keyC.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val position = cursor.position
                // The finished pair is stored at the same position it was read from, before the
                // cursor advances.
                decoded[position] = block[0]
                decoded[position + 1] = block[1]
                // Advances the cursor to the next pair
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-657481503]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            (60250 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 48,
                            1228 - Color.alpha(0)
                        ) as Class<*>
                        // The advance method's name comes from tableString(0, 0, 0). It takes two
                        // Object parameters and receives the cursor twice.
                        method = target.getMethod(tableString(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-657481503] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned. String(char[], 0, length) throws if length
            // exceeds the input size.
            return String(decoded, 0, length)
        }

        // Builds a short method name from the byte table
        private fun tableString(count: Short, start: Byte, offset: Byte): String {
            // The starting byte is 105 - start × 8. With count 0 the size is 1, so one byte is
            // written and the table is never indexed.
            var value = 105 - start * 8
            val size = 1 - count * 4
            val table = seed
            var index = 3 - offset * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // When seed is null, the starting value becomes last + index instead of the formula
            // above.
            if (table == null) {
                value = last + index
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                val next = position + 1
                if (position == last) {
                    // Masking with 0xff maps each byte to a char from 0 to 255 instead of
                    // sign-extending negative bytes.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val step = table!![index]
                position = next
                value += step
            }
        }
    }
}
