/*
 * Defines the contract for a store of session credentials, where implementations supply the four
 * string getters, refresh and clear, and the remaining members default to static helpers in
 * Helpers. The helpers read state from the storage instance (isValid), from the platform
 * (manufacturer, package name), from Registry (expiresAt) or from a string decoded at run time
 * (environmentName). Decoding maps each character through a static method located via
 * ResourceLoader, whose name is produced by buildName from nameTable, and the Method is stored in
 * the shared ResourceLoader.methodCache so each lookup happens only once per integer key. All
 * helpers share mutable companion counters, kept in 0..127 by modulo 128, and several branches
 * depend on their parity.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.graphics.Color
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import app.strings.StringDecoder
import java.lang.reflect.Method

/**
 * Members with bodies are defaults; getExpiresAt, getDeviceId and getStorageKey never consult the
 * instance's own data.
 */
internal interface CardStorage {
    fun getSessionId(): String?
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun getUserId(): String?
    fun isValid(): Boolean = Helpers.isValid(this)
    /**
     * Returns Registry.lookup().lastUpdated, so every implementation reports the same value.
     */
    fun getExpiresAt(): Long = Helpers.expiresAt(this)
    fun getEnvironmentName(): String = Helpers.environmentName(this)
    /**
     * Returns Build.MANUFACTURER rather than a per-install identifier.
     */
    fun getDeviceId(): String = Helpers.manufacturer(this)
    fun refresh()
    /**
     * The key is the context's package name, so every implementation in one app yields the same
     * key.
     */
    fun getStorageKey(context: Context): String = Helpers.storageKey(this, context)
    fun clear()

    class Helpers {
        companion object {
            @JvmField
            var nameTable: ByteArray? = byteArrayOf()

            @JvmField
            val tableSeed: Int = 226

            /**
             * Rolling counters: each step adds a constant to one counter and stores the sum modulo
             * 128 into another, so all four stay within 0..127.
             */
            private var decodeState = 0
            private var decodeCounter = 1
            private var branchCounter = 0
            private var branchState = 1
            /**
             * Used twice per decode: XORed with a constant as the permute key, and passed
             * unchanged as the third argument of the per-character transform.
             */
            private val cipherKey: Long = 4094164187060144132L

            // Decodes an obfuscated string; each char is mapped through a reflectively loaded transform.
            private fun decode(encoded: String?, offset: Int, result: Array<Any?>) {
                val source: CharArray?
                if (encoded != null) {
                    var next = decodeState + 15
                    decodeCounter = next % 128
                    source = encoded.toCharArray()
                    next = decodeCounter + 77
                    decodeState = next % 128
                } else {
                    source = null
                }
                val state = CharPermuter()
                // The permuted array carries a four-character prefix; the loop starts at index 4
                // and the prefix is dropped from the returned string.
                val chars = CharPermuter.permute(cipherKey xor 0x6b51156d169905f2L, source, offset)
                state.index = 4
                while (state.index < chars.size) {
                    val index = state.index
                    val next = decodeState + 59
                    decodeCounter = next % 128
                    // Position is the zero-based offset within the payload, so index 9 gives
                    // position 5.
                    state.position = index - 4
                    // Each payload char is XORed with one prefix char chosen by index % 4, e.g.
                    // index 9 mixes with chars[1].
                    val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                    val position = state.position.toLong()
                    val cache = ResourceLoader.methodCache
                    chars[index] = try {
                        // Lookup by a fixed integer key in a cache shared with other classes; the
                        // reflective load below runs only on a miss.
                        var method = cache[-1509144643]
                        if (method == null) {
                            // These platform calls take constant inputs, so the three loader
                            // arguments resolve to fixed values.
                            val classKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 35544).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = ResourceLoader.loadClass(
                                classKey,
                                timeout.compareTo(0L) + 46,
                                Color.blue(0) + 946
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            // Shift 0 selects this transform's method name; the advance method
                            // below uses shift 1.
                            buildName(0, 0, 0, nameResult)
                            method = loaded.getMethod(
                                nameResult[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                            cache[-1509144643] = method
                        }
                        (method as Method).invoke(null, mixed, position, cipherKey) as Char
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException so callers see the transform's own
                        // exception.
                        throw e.cause ?: e
                    }
                    // The loop never increments state.index itself, so termination depends on this
                    // call changing it.
                    try {
                        var advance = cache[2055012183]
                        if (advance == null) {
                            val loaded = ResourceLoader.loadClass(
                                (TextUtils.indexOf("", '0') + 20160).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46,
                                1461 - View.MeasureSpec.getMode(0)
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            buildName(0, 0, 1, nameResult)
                            advance = loaded.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            cache[2055012183] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result[0] = String(chars, 4, chars.size - 4)
            }

            /**
             * Returns true only when userId, sessionId, refresh token and access token are all
             * non-null and non-empty; any null or empty value yields false. The result also
             * depends on the shared counters, since on several branches an even counter ends in
             * NullPointerException instead of a result.
             */
            fun isValid(storage: CardStorage): Boolean {
                val next = branchCounter + 45
                branchState = next % 128
                if (next % 2 == 0) {
                    storage.getUserId()
                    throw NullPointerException()
                }
                val userId: CharSequence? = storage.getUserId()
                if (userId != null && userId.length != 0) {
                    var step = branchState + 23
                    branchCounter = step % 128
                    val sessionId: CharSequence? = storage.getSessionId()
                    if (sessionId != null && sessionId.length != 0) {
                        step = branchCounter + 55
                        branchState = step % 128
                        if (step % 2 == 0) {
                            storage.getRefreshToken()
                            throw NullPointerException()
                        }
                        val refreshToken: CharSequence? = storage.getRefreshToken()
                        val refreshMissing: Boolean
                        if (refreshToken != null) {
                            step = branchCounter + 23
                            branchState = step % 128
                            // An empty refresh token is treated the same as a null one.
                            refreshMissing = refreshToken.length == 0
                        } else {
                            refreshMissing = true
                        }
                        if (!refreshMissing) {
                            val accessToken: CharSequence? = storage.getAccessToken()
                            if (accessToken == null || accessToken.length == 0) {
                                step = branchState + 5
                                branchCounter = step % 128
                            } else {
                                step = branchState + 119
                                branchCounter = step % 128
                                if (step % 2 == 0) {
                                    return true
                                }
                                throw NullPointerException()
                            }
                        }
                    }
                }
                return false
            }

            /**
             * The storage argument is ignored; the value comes from Build.
             */
            fun manufacturer(storage: CardStorage): String {
                var next = branchState + 99
                branchCounter = next % 128
                val manufacturer = Build.MANUFACTURER
                next = branchCounter + 73
                branchState = next % 128
                return manufacturer
            }

            fun environmentName(storage: CardStorage): String {
                var next = branchCounter + 41
                branchState = next % 128
                // TextUtils.indexOf on two empty strings returns 0, so decoding starts at offset
                // 0.
                val offset = TextUtils.indexOf("", "", 0)
                val result = arrayOfNulls<Any>(1)
                // Two layers: StringDecoder turns the key into the encoded text, which decode then
                // transforms; intern makes repeated calls share one String instance.
                decode(StringDecoder.decode("19014"), offset, result)
                val name = (result[0] as String).intern()
                next = branchState + 71
                branchCounter = next % 128
                // When the updated counter is odd the call throws instead of returning the name.
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                return name
            }

            fun storageKey(storage: CardStorage, context: Context): String {
                var next = branchCounter + 3
                branchState = next % 128
                // The storage argument is ignored; only the context is used.
                val packageName = context.packageName
                next = branchCounter + 11
                branchState = next % 128
                return packageName
            }

            fun expiresAt(storage: CardStorage): Long {
                var next = branchCounter + 53
                branchState = next % 128
                val value = Registry.lookup().lastUpdated
                next = branchState + 49
                branchCounter = next % 128
                return value
            }

            // Builds a short method name from the name table.
            private fun buildName(count: Int, start: Byte, shift: Int, result: Array<Any?>) {
                // Only count 0 gives a positive length, and every call here passes 0, so names are
                // one byte long.
                val length = 1 - count * 4
                // The single byte is 117 + 3 * shift: 117 for shift 0, 120 for shift 1.
                var value = shift * 3 + 117
                val table = nameTable
                var position = 4 - start * 4
                val bytes = ByteArray(length)
                val last = length - 1
                var index = 0
                // With a null table the start value is raised by position, 4 when start is 0, so
                // shift 0 would give 124.
                if (table == null) {
                    value += position
                    position++
                }
                while (true) {
                    bytes[index] = value.toByte()
                    // For a one-byte name, index 0 equals last, so the method returns before
                    // reading the table.
                    if (index == last) {
                        result[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val next = table!![position]
                    position++
                    index++
                    value += next
                }
            }
        }
    }
}
