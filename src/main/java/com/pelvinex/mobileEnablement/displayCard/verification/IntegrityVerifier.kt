/*
 * Posts a VerifyTokenRequest to the backend and returns the NetworkResult, after adding one header
 * whose name and value are built at run time by decodeText. decodeText maps a character table and
 * a pivot through a static method found by reflection, then turns the input string into output
 * characters two at a time, sharing a CharState with two more reflected helpers. Each reflected
 * Method is looked up once and kept in ResourceLoader.cache under a fixed integer key, with
 * decodeKey supplying the method name. verify only delegates, so every call rebuilds the header.
 */
package com.pelvinex.mobileEnablement.displayCard.verification

import app.strings.EncryptedStrings
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.al.VerifyTokenRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

class IntegrityVerifier(
    configuration: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
) : BaseService(configuration, httpConfig) {

    /**
     * Subclassed so Gson's TypeToken captures Any as the response type handed to post.
     */
    class ResponseTypeToken : TypeToken<Any>()

    // Verify an integrity token with the backend
    suspend fun verify(request: VerifyTokenRequest): NetworkResult<Any> {
        return callVerificationAPI(request)
    }

    // Send request to backend
    private suspend fun callVerificationAPI(request: VerifyTokenRequest): NetworkResult<Any> {
        val endpoint = Endpoint("${environmentConfig.baseUrl}/api/mep/integrity/google/verification")
        // Starts from the service's default headers so the extra header is added to that set.
        val builder = defaultHeaders.newBuilder()
        val headerName = arrayOfNulls<Any>(1)
        // Each decodeText call writes its result into slot 0 of a one-element array, read back
        // below.
        decodeText(88, 6, EncryptedStrings.get("18307"), headerName)
        val headerValue = arrayOfNulls<Any>(1)
        decodeText(82, 74, "", headerValue)
        // The casts hold because decodeText always stores a String in slot 0 before it returns.
        val headers = builder
            .set((headerName[0] as String).intern(), (headerValue[0] as String).intern())
            .build()

        // The request body is JSON from JsonUtil, and whatever NetworkResult post yields is
        // returned as is.
        val response: NetworkResult<Any> = dataProvider.post(
            endpoint,
            headers,
            Content(JsonUtil.convertObjectToJson(request)),
            ResponseTypeToken().type
        )

        return response
    }

    companion object {
        /**
         * Source of the signed step bytes decodeKey adds, one per output byte after the first.
         */
        private val keyData: ByteArray? = byteArrayOf()
        private val keyOffset: Int = 165
        /**
         * Mapped entry by entry through substituteChar on every decodeText call, then indexed as
         * rows of width key.
         */
        private val alphabet: CharArray = CharArray(0)
        /**
         * Mapped through substituteChar to give key, the row width for all table indices in
         * decodeText.
         */
        private val pivot: Char = '\u4b2e'

        // Builds a string from keyData; used as the name of a reflectively looked-up method
        private fun decodeKey(count: Short, start: Short, seed: Byte, objArr: Array<Any?>) {
            // Output size is 1 - count * 2, so count 0 yields one byte and count -3 yields seven;
            // every caller here passes 0.
            val length = 1 - count * 2
            val bytes = keyData
            // First byte is seed * 2 + 102, so seed 1 gives 104.
            var value = seed * 2 + 102
            // Steps are read from keyData starting at start * 3 + 4, so start 0 begins at index 4.
            var position = start * 3 + 4
            val decoded = ByteArray(length)
            val last = length - 1
            var index = 0
            if (bytes == null) {
                value = last + position
                position++
            }
            while (true) {
                decoded[index] = value.toByte()
                val next = index + 1
                // The return comes before a step is read, so count 0 writes only the seed byte and
                // never indexes keyData.
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    objArr[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each step is a signed delta on the running value: from 104, steps 3 and -1 give
                // bytes 104, 107, 106.
                val step = bytes!![position]
                position++
                index = next
                value += step
            }
        }

        // Maps a character through a reflectively resolved, cached method
        private fun substituteChar(value: Char): Char {
            try {
                // The char is passed as its Int code to match the primitive int parameter used in
                // the lookup.
                val args = arrayOf<Any?>(value.code)
                val cache = ResourceLoader.cache
                // A cache miss triggers one reflective lookup that later calls reuse.
                var method = cache[-1517335173]
                if (method == null) {
                    val owner = ResourceLoader.resolveObject(11519.toChar(), 48, 1788) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKey(0, 0, 2, name)
                    // invoke gets a null receiver, so the method found here must be static.
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1517335173] = method
                }
                return (method as Method).invoke(null, *args) as Char
            } catch (throwable: Throwable) {
                // Rethrows the cause when there is one, so an exception from the invoked method
                // surfaces instead of its InvocationTargetException wrapper.
                throw throwable.cause ?: throwable
            }
        }

        // Decodes an obfuscated string into objArr[0]
        private fun decodeText(b: Byte, length: Int, str: String, objArr: Array<Any?>) {
            // str must hold at least length characters, since positions up to length - 1 are read.
            val charArray = str.toCharArray()

            val charState = CharState()

            // The mapped table is rebuilt on every call, unlike the Method objects, which stay
            // cached.
            var table = alphabet
            val substituted = CharArray(table.size)
            for (index in table.indices) {
                substituted[index] = substituteChar(table[index])
            }
            table = substituted

            val key = substituteChar(pivot).code

            val completions = CharArray(length)
            val pairedLength: Int
            // An odd length leaves one char without a partner: with length 5, pairedLength is 4
            // and index 4 is only shifted down by b.
            if (length % 2 != 0) {
                pairedLength = length - 1
                completions[pairedLength] = (charArray[pairedLength].code - b).toChar()
            } else {
                pairedLength = length
            }

            if (pairedLength > 1) {
                charState.flags = 0
                while (charState.flags < pairedLength) {
                    val position = charState.flags
                    val lead = charArray[position]
                    // lead and trail go into charState because the reflected helpers receive
                    // charState, not the chars.
                    charState.lead = lead
                    val trail = charArray[position + 1]
                    charState.trail = trail

                    // Identical chars skip the table; both are shifted down by b like an odd
                    // trailing char.
                    if (lead == trail) {
                        completions[position] = (lead.code - b).toChar()
                        completions[position + 1] = (trail.code - b).toChar()
                    } else {
                        val cache = ResourceLoader.cache
                        // The first helper takes 13 arguments, charState and key in a fixed
                        // pattern; its Int result is compared with charState.rounds.
                        val row = try {
                            val args = arrayOf<Any?>(
                                charState, charState, key, charState, charState, key, charState,
                                charState, key, charState, charState, key, charState
                            )
                            // Each helper has its own cache key and decodeKey seed for its name: 0
                            // here, 1 for the next one.
                            var method = cache[-1004652425]
                            if (method == null) {
                                val owner = ResourceLoader.resolveObject(0.toChar(), 47, 1321) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKey(0, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                // Parameter types must match the argument pattern: Object for each
                                // charState, primitive int for each key.
                                method = owner.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                cache[-1004652425] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }

                        // rounds is read after the helper call, and this local copy is what the
                        // branches below use.
                        val rounds = charState.rounds
                        if (row == rounds) {
                            val column = try {
                                val args = arrayOf<Any?>(
                                    charState, charState, key, key, charState, charState,
                                    key, key, charState, key, charState
                                )
                                var method = cache[791463696]
                                if (method == null) {
                                    val owner = ResourceLoader.resolveObject(55239.toChar(), 46, 1554) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeKey(0, 0, 1, name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache[791463696] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (throwable: Throwable) {
                                throw throwable.cause ?: throwable
                            }
                            // With key 5, bits 2 and rounds 3 the second char is table[13].
                            val secondIndex = charState.bits * key + charState.rounds
                            val flags = charState.flags
                            completions[flags] = table[column]
                            completions[flags + 1] = table[secondIndex]
                        } else {
                            val mode = charState.mode
                            val bits = charState.bits
                            // When mode equals bits, both columns step back one with wrap-around:
                            // with key 5, total 0 becomes 4 and rounds 3 becomes 2.
                            if (mode == bits) {
                                // Adding key - 1 before the modulo keeps the result non-negative;
                                // the new total and rounds stay in charState for later pairs.
                                charState.total = (charState.total + key - 1) % key
                                val totalDiff = charState.total
                                charState.rounds = (rounds + key - 1) % key
                                val roundsDiff = charState.rounds
                                val flags = charState.flags
                                completions[flags] = table[mode * key + totalDiff]
                                completions[flags + 1] = table[bits * key + roundsDiff]
                            } else {
                                // Otherwise mode's row takes rounds and bits's row takes total:
                                // key 5, mode 1, bits 3, rounds 2, total 4 give indices 7 and 19.
                                val secondIndex = bits * key + charState.total
                                val flags = charState.flags
                                completions[flags] = table[mode * key + rounds]
                                completions[flags + 1] = table[secondIndex]
                            }
                        }
                    }

                    // Moves to the next pair; flags is both the read position in str and the write
                    // position in completions.
                    charState.flags += 2
                }
            }

            // The XOR runs after all pairs are filled and covers every char, the odd trailing one
            // included.
            for (index in 0 until length) {
                completions[index] = (completions[index].code xor 0x359a).toChar()
            }

            // Slot 0 always receives a String of exactly length chars.
            objArr[0] = String(completions)
        }
    }
}
