/*
 * Caches session strings in one map shared by every instance, keyed by strings that decodeKey
 * decrypts from word arrays with a 16-round cipher. reset pulls values from the config handler and
 * its state and stores each non-null one, and the getters read them back through the same key
 * lengths. refresh clears the whole map when the session configuration's baseUrl differs from the
 * value under the 13-char key. decodeKey reaches its round step, its block-index advance and its
 * word unmasking through reflected methods that are looked up once and then kept in
 * ResourceLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.displayCard.settings

import android.os.Build
import android.text.TextUtils
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.model.StringDecoder as ConfigProvider
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionDataHolder
import java.lang.reflect.Method

class CardSettings : SessionInfo {
    /**
     * Null input is ignored, so an earlier entry under the 10-char key survives.
     */
    private fun storeValueA(s: String?) {
        if (s != null) {
            valueCache[decodeKey(intArrayOf(), 10).intern()] = s
        }
    }

    /**
     * Writes under the 13-char key, the same key that getAccountId and refresh read, so refresh
     * later compares against whatever was stored here.
     */
    private fun storeValueB(s: String?) {
        if (s != null) {
            valueCache[decodeKey(intArrayOf(), 13).intern()] = s
        }
    }

    /**
     * Writes under the 17-char key, which getSessionToken reads back.
     */
    private fun storeValueD(s: String?) {
        if (s != null) {
            valueCache[decodeKey(intArrayOf(), 17).intern()] = s
        }
    }

    /**
     * Writes under the 11-char key, which getManufacturer reads back.
     */
    private fun storeValueE(s: String?) {
        if (s != null) {
            valueCache[decodeKey(intArrayOf(), 11).intern()] = s
        }
    }

    /**
     * Returns what reset took from the state's refresh token, or the baseUrl if refresh replaced
     * it; it is null until one of them has run.
     */
    override fun getAccountId(): String? {
        return valueCache[decodeKey(intArrayOf(), 13).intern()]
    }

    override fun getManufacturer(): String? {
        return valueCache[decodeKey(intArrayOf(), 11).intern()]
    }

    override fun getSessionToken(): String? {
        return valueCache[decodeKey(intArrayOf(), 17).intern()]
    }

    /**
     * Each store overwrites only when its source is non-null, so a later reset keeps the old entry
     * for any value that has since become null.
     */
    override fun reset() {
        val config = ConfigProvider.getHandler()
        storeValueB(config.getState().getRefreshToken())
        storeValueD(config.getState().getUserId())
        storeValueA(config.getTitle())
        storeValueE(config.getSubtitle())
    }

    /**
     * Read from the platform on each call and never stored in the cache.
     */
    override fun getDeviceModel(): String? = Build.MODEL

    override fun getClientId(): String? {
        // The key length depends on where the last '0' sits in a decoded string, so it changes if
        // that string changes.
        val length = 9 - TextUtils.lastIndexOf(StringDecoder.decode("19189"), '0')
        return valueCache[decodeKey(intArrayOf(), length).intern()]
    }

    override fun refresh() {
        val baseUrl = valueCache[decodeKey(intArrayOf(), 13).intern()]
        val sessionDataHolder = SessionDataHolder
        // A mismatch drops every cached entry, not only this one, so the values from reset are
        // gone until reset runs again; the new baseUrl is then stored under the 13-char key.
        if (sessionDataHolder.getConfiguration().baseUrl != baseUrl) {
            valueCache.clear()
            valueCache[decodeKey(intArrayOf(), 13).intern()] = sessionDataHolder.getConfiguration().baseUrl
        }
    }

    companion object {
        @JvmField
        var nameBytes: ByteArray? = null

        @JvmField
        val nameSeed: Int = 106

        private var keyWords: IntArray? = null

        /**
         * Held in the companion, so every CardSettings instance reads and writes the same map,
         * which keeps insertion order.
         */
        private val valueCache: MutableMap<String, String> = LinkedHashMap()

        init {
            // Both arrays start empty; nameBytes is a public field and can be replaced from
            // outside.
            nameBytes = byteArrayOf()
            keyWords = intArrayOf()
        }

        // Decrypts a map key from its encrypted words, two words per four-char block.
        private fun decodeKey(data: IntArray, length: Int): String {
            val state = CipherWords()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            val wordMethodName = StringDecoder.decode("19187")
            var words = keyWords
            if (words != null) {
                val source = words
                words = IntArray(source.size) { unmaskWord(source[it], wordMethodName) }
            }
            // If keyWords is null, words stays null and the !! throws; schedule[16] and
            // schedule[17] are read after the rounds, so at least 18 words are needed.
            val size = words!!.size
            val schedule = IntArray(size)
            var unmasked = keyWords
            if (unmasked != null) {
                val source = unmasked
                unmasked = IntArray(source.size) { unmaskWord(source[it], wordMethodName) }
            }
            // schedule gets its own copy of the unmasked words, so reversing it never touches
            // keyWords.
            System.arraycopy(unmasked, 0, schedule, 0, size)
            state.index = 0
            while (state.index < data.size) {
                val index = state.index
                // Each int carries two chars with the high 16 bits first, so two ints make one
                // four-char block.
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The schedule is reversed before the rounds and again after each block, so every
                // block starts from the same order.
                CipherWords.reverse(schedule)
                // In each of the 16 rounds, left is XORed with the round word and mixed, the
                // reflected call turns that into the new right half, and the old right half moves
                // to left.
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = CipherWords.roundFunction(state.left)
                    val value = try {
                        var method = ResourceLoader.methodCache[-554022626]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(55408.toChar(), 47, 2117) as Class<*>
                            method = loaded.getMethod(
                                StringDecoder.decode("19188"),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ResourceLoader.methodCache[-554022626] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e1: Throwable) {
                        // Rethrowing the cause unwraps reflection's InvocationTargetException, so
                        // callers see the exception the invoked method actually threw.
                        throw e1.cause ?: e1
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // The last two schedule words are XORed into the halves, which swap places for the
                // output.
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherWords.reverse(schedule)
                val position = state.index
                // out holds two chars per input word, so a block that starts at word i fills
                // out[2i] through out[2i+3]; for four words, out is eight chars long.
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                // advances the block index
                try {
                    var method = ResourceLoader.methodCache[376521775]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(55239.toChar(), 46, 1554) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        ResourceLoader.methodCache[376521775] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
            }
            // length picks how many of the decrypted chars form the key.
            return String(out, 0, length)
        }

        private fun unmaskWord(word: Int, methodName: String): Int {
            return try {
                // The cache slot is fixed, so the Method found on the first call is reused
                // whatever methodName later calls pass.
                var method = ResourceLoader.methodCache[1487449648]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(0.toChar(), 46, 2164) as Class<*>
                    method = loaded.getMethod(methodName, Int::class.javaPrimitiveType)
                    ResourceLoader.methodCache[1487449648] = method
                }
                (method as Method).invoke(null, word) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
        }

        private fun decodeMethodName(seed: Byte, offset: Int, lengthSeed: Byte): String {
            // decodeKey passes 0 for every argument, so length is 1, and the loop returns after
            // writing its first byte without reading nameBytes.
            val length = 1 - lengthSeed * 4
            val source = nameBytes
            var position = offset * 3 + 4
            var value = 66 - seed * 3
            val bytes = ByteArray(length)
            var written = -1
            val last = length - 1
            // Without a source table, the start value is taken from position instead; a name
            // longer than one byte would then throw at the !! below.
            if (source == null) {
                value = position - value
                position++
            }
            while (true) {
                written++
                bytes[written] = value.toByte()
                if (written == last) {
                    // each byte becomes one char, as with String(bytes, hibyte = 0)
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous byte minus the next table byte, so the table
                // holds differences.
                value -= source!![position].toInt()
                position++
            }
        }
    }
}
