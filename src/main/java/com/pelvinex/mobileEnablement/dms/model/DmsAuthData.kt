/*
 * Holds the nonce, server nonce and MAC tag of a serializable authentication record, and Gson maps
 * the snake_case JSON keys to these properties. toString builds its labels at run time:
 * decodeChars turns slices of charTable into text through two methods that ResourceLoader loads by
 * reflection, and advance steps a Counter through a third method. The name of that third method
 * comes from decodeString. Each resolved Method is stored in ResourceLoader.methodCache under a
 * fixed integer key.
 */
package com.pelvinex.mobileEnablement.dms.model

import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method

data class DmsAuthData(
    @SerializedName("nonce") val nonce: String,
    @SerializedName("server_nonce") val serverNonce: String,
    @SerializedName("mac_tag") val macTag: String
) : Serializable {
    companion object {
        private var charTable: CharArray = CharArray(0)
        @JvmField
        var encodedBytes: ByteArray? = null
        private var keyLong: Long = 0L
        @JvmField
        var decodeKey: Int = 0

        init {
            charTable = CharArray(0)
            encodedBytes = ByteArray(0)
            keyLong = -8634167396002909308L
            decodeKey = 44
        }

        /**
         * Writes a string with one char per byte into result[0]. The length is 1 - 3*size, reading
         * starts at encodedBytes index 4 - 3*offset, and the first byte is 112 - 4*mask. Each
         * later byte is the previous byte minus the next source byte.
         */
        private fun decodeString(size: Byte, mask: Byte, offset: Short, result: Array<Any?>) {
            var current = 112 - mask * 4
            val length = 1 - size * 3
            val source = encodedBytes
            var startIndex = 4 - offset * 3
            val dest = ByteArray(length)
            val last = length - 1
            var i = 0

            if (source == null) {
                startIndex++
                current -= last
            }

            while (true) {
                dest[i] = current.toByte()
                if (i == last) break
                current -= source!![startIndex]
                startIndex++
                i++
            }
            // Each byte becomes one char with a zero high byte
            result[0] = String(CharArray(dest.size) { (dest[it].toInt() and 0xff).toChar() })
        }

        // Moves the counter on through the loader's reflective step routine
        private fun advance(counter: Counter) {
            try {
                val cache = ResourceLoader.methodCache
                // The key is fixed, so the class is loaded and the name is built only on the first
                // call. Later calls reuse the cached Method.
                var method = cache[-2015086892]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(0.toChar(), 47, 1600) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 0, name)
                    // The looked-up method takes two Object parameters. It is invoked statically,
                    // with the same counter passed as both arguments.
                    method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-2015086892] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the target method, so rethrowing the
                // cause shows callers the original error.
                throw e.cause ?: e
            }
        }

        /**
         * Puts a string of size chars into result[0], read from charTable starting at index mask.
         * Each char code goes to one reflective method to give a Long, and a second method
         * combines that Long with the index, keyLong and seed. Both loops end only when advance
         * raises count.
         */
        private fun decodeChars(size: Int, seed: Char, mask: Int, result: Array<Any?>) {
            val decrypter = Counter()
            val decrypt = LongArray(size)
            decrypter.count = 0

            while (decrypter.count < size) {
                val index = decrypter.count
                val char = charTable[mask + index]
                val cache = ResourceLoader.methodCache

                val value = try {
                    var method = cache[-199819749]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(0.toChar(), 47, 1977) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType)
                        cache[-199819749] = method
                    }
                    (method as Method).invoke(null, char.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val dec = try {
                    var method = cache[-1469327076]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(18398.toChar(), 47, 2210) as Class<*>)
                            .getMethod(
                                StringDecoder.decodeStringSecure("19275"),
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        cache[-1469327076] = method
                    }
                    (method as Method).invoke(null, value, index.toLong(), keyLong, seed.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decrypt[index] = dec
                advance(decrypter)
            }

            // The counter is reset to zero so the second pass can go over every index again. Each
            // Long is narrowed to its low 16 bits to make a Char.
            val resultArray = CharArray(size)
            decrypter.count = 0
            while (decrypter.count < size) {
                resultArray[decrypter.count] = decrypt[decrypter.count].toInt().toChar()
                advance(decrypter)
            }
            result[0] = String(resultArray)
        }
    }

    /**
     * Builds the text from three back-to-back charTable slices: 18 chars from index 0, 14 from
     * index 18 and 9 from index 32. These labels are joined with the three properties and a
     * closing parenthesis.
     */
    override fun toString(): String {
        val array = arrayOfNulls<Any>(1)
        decodeChars(18, 0.toChar(), 0, array)
        val prefix = (array[0] as String).intern()

        val array2 = arrayOfNulls<Any>(1)
        decodeChars(14, 0.toChar(), 18, array2)
        val serverNonceLabel = (array2[0] as String).intern()

        val array3 = arrayOfNulls<Any>(1)
        decodeChars(9, 0.toChar(), 32, array3)
        val macTagLabel = (array3[0] as String).intern()

        return prefix + nonce + serverNonceLabel + serverNonce + macTagLabel + macTag + ")"
    }
}
