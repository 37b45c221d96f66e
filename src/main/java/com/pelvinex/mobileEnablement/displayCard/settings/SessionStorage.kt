/*
 * Keeps session values in a StorageInterface under key names that decryptKey works out at run
 * time. These values are the account, client and device identifiers, the access and refresh
 * tokens, the device make and model, and the base URL. Each getter or store method first derives
 * its key, interns it, then reads or writes storage with it. reset copies fresh values from a
 * handler into storage, and refresh empties storage when the configured base URL differs from the
 * stored one. Most methods advance counters shared in the companion modulo 128, whose parity picks
 * branches; decryptKey calls methods loaded by reflection through ResourceLoader and cached there.
 */
package com.pelvinex.mobileEnablement.displayCard.settings

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionDataHolder
import com.pelvinex.mobileFoundation.storage.StorageInterface

import app.strings.StringDecoder

import java.lang.reflect.Method

/**
 * Implements SessionInfo over the injected storage. The crypto, token-key and expiry members
 * return the SessionInfo defaults through super, while the other getters read storage directly.
 * The second argument to decryptKey is always the char count of the key being built.
 */
open class SessionStorage(private val storage: StorageInterface) : SessionInfo {

    override fun getAccountId(): String? {
        val step = flowCounter + 21
        flowToggle = step % 128
        val keyHolder = arrayOfNulls<Any>(1)
        // Tap timeouts are far below 65536, so the shift yields 0 and the key is 13 chars long.
        decryptKey(StringDecoder.decode(""), (ViewConfiguration.getTapTimeout() shr 16) + 13, keyHolder)
        val value = storage.getString((keyHolder[0] as String).intern())
        val next = flowToggle + 93
        flowCounter = next % 128
        return value
    }

    /** The access token that [reset] stored. */
    override fun getSessionToken(): String? {
        val keyHolder = arrayOfNulls<Any>(1)
        // View.resolveSize(0, 0) returns 0, so this key is 10 chars, built from the same arguments
        // as in storeAccessToken, which is what pairs this read with that write.
        decryptKey(StringDecoder.decode(""), View.resolveSize(0, 0) + 10, keyHolder)
        return storage.getString((keyHolder[0] as String).intern())
    }

    override fun getManufacturer(): String? {
        val step = flowCounter + 41
        flowToggle = step % 128
        val encoded = StringDecoder.decode("")
        val keyHolder = arrayOfNulls<Any>(1)
        // The parity of the advanced counter picks the key length: indexOf on an empty string
        // gives -1, so the even branch asks for 23 chars and the odd one for 11.
        if (step % 2 == 0) {
            decryptKey(encoded, TextUtils.indexOf("", '2', 0) + 24, keyHolder)
        } else {
            decryptKey(encoded, TextUtils.indexOf("", '0', 0) + 12, keyHolder)
        }
        return storage.getString((keyHolder[0] as String).intern())
    }

    override fun getClientId(): String? {
        val step = flowToggle + 79
        flowCounter = step % 128
        val keyHolder = arrayOfNulls<Any>(1)
        // The double-tap timeout shifted right by 16 is 0 for any value under 65536, giving a
        // 17-char key; here the encoded input is passed as is rather than through StringDecoder.
        decryptKey("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 17, keyHolder)
        val value = storage.getString((keyHolder[0] as String).intern())
        val next = flowCounter + 21
        flowToggle = next % 128
        if (next % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Writes run in this order: refresh token, user id stored as client id, title as access token,
     * subtitle as device id. Each store method skips a null value, so a null field leaves the
     * earlier stored value in place.
     */
    override fun reset() {
        val step = flowToggle + 123
        flowCounter = step % 128
        val repository = com.pelvinex.mobileEnablement.displayCard.model.StringDecoder.getHandler()
        storeRefreshToken(repository.getState().getRefreshToken())
        storeClientId(repository.getState().getUserId())
        storeAccessToken(repository.getTitle())
        storeDeviceId(repository.getSubtitle())
        val next = flowCounter + 49
        flowToggle = next % 128
        if (next % 2 == 0) {
            val trap = 49 / 0
        }
    }

    override fun getDeviceModel(): String? {
        val step = flowToggle + 41
        flowCounter = step % 128
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // A positive zoom-controls timeout gives 11 - 1 = 10 chars; zero would give 11 and a
        // negative value 12.
        val length = 11 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val keyHolder = arrayOfNulls<Any>(1)
        decryptKey(StringDecoder.decode(""), length, keyHolder)
        val value = storage.getString((keyHolder[0] as String).intern())
        val next = flowCounter + 25
        flowToggle = next % 128
        return value
    }

    override fun isExpired(): Boolean {
        val step = flowToggle + 77
        flowCounter = step % 128
        val expired: Boolean
        // Both branches take the result from the SessionInfo default.
        if (step % 2 != 0) {
            expired = super.isExpired()
            val trap = 68 / 0
        } else {
            expired = super.isExpired()
        }
        return expired
    }

    /**
     * Detects a change of environment by comparing the base URL saved at the last change with the
     * one configured in SessionDataHolder. On a mismatch all stored session data is dropped and
     * the new URL saved, so the next call finds a match and keeps the data.
     */
    override fun refresh() {
        val step = flowToggle + 5
        flowCounter = step % 128
        val keyHolder = arrayOfNulls<Any>(1)
        val encoded = StringDecoder.decode("")
        // lastIndexOf on an empty string returns -1, so the key is 13 chars; the write below
        // builds the same key from the same encoded string, since Color.argb(0, 0, 0, 0) is 0.
        decryptKey(encoded, 12 - TextUtils.lastIndexOf("", '0'), keyHolder)
        val currentBaseUrl = storage.getString((keyHolder[0] as String).intern())
        val holder = SessionDataHolder
        if (holder.environmentConfiguration.baseUrl != currentBaseUrl) {
            // clear must run before the put so the fresh base URL survives; in the other order the
            // URL would be wiped with everything else.
            storage.clear()
            val newKeyHolder = arrayOfNulls<Any>(1)
            decryptKey(encoded, Color.argb(0, 0, 0, 0) + 13, newKeyHolder)
            storage.put((newKeyHolder[0] as String).intern(), holder.environmentConfiguration.baseUrl)
            val next = flowCounter + 67
            flowToggle = next % 128
        }
    }

    @Throws(Exception::class)
    override fun getCryptoTimestamp(): Long {
        val step = flowToggle + 83
        flowCounter = step % 128
        // The value comes from the SessionInfo default, which may throw; the counters only move
        // around the call.
        val expiration = super.getCryptoTimestamp()
        val next = flowCounter + 11
        flowToggle = next % 128
        if (next % 2 != 0) {
            return expiration
        }
        throw NullPointerException()
    }

    @Throws(Exception::class)
    override fun getCryptoValue(): String? {
        val step = flowCounter + 17
        flowToggle = step % 128
        if (step % 2 != 0) {
            return super.getCryptoValue()
        }
        super.getCryptoValue()
        throw NullPointerException()
    }

    /**
     * The key comes from the SessionInfo default; this override adds nothing but counter updates.
     */
    override fun getTokenKey(): String {
        val step = flowCounter + 117
        flowToggle = step % 128
        val key = super.getTokenKey()
        val next = flowCounter + 1
        flowToggle = next % 128
        if (next % 2 != 0) {
            return key
        }
        throw NullPointerException()
    }

    @Throws(Exception::class)
    override fun getCryptoRecord(): ExpiringToken? {
        val step = flowCounter + 119
        flowToggle = step % 128
        val token = super.getCryptoRecord()
        val next = flowToggle + 61
        flowCounter = next % 128
        if (next % 2 == 0) {
            return token
        }
        throw NullPointerException()
    }

    /**
     * A null token returns before any key is derived, leaving the stored access token untouched;
     * otherwise it goes under the same 10-char key that getSessionToken reads.
     */
    private fun storeAccessToken(accessToken: String?) {
        if (accessToken == null) {
            val step = flowToggle + 123
            flowCounter = step % 128
            if (step % 2 == 0) {
                return
            }
            val trap = 89 / 0
            return
        }
        val step = flowToggle + 81
        flowCounter = step % 128
        val keyHolder = arrayOfNulls<Any>(1)
        decryptKey(StringDecoder.decode(""), View.resolveSize(0, 0) + 10, keyHolder)
        storage.put((keyHolder[0] as String).intern(), accessToken)
    }

    private fun storeRefreshToken(refreshToken: String?) {
        val step = flowCounter + 67
        var next = step % 128
        flowToggle = next
        if (refreshToken != null) {
            next += 79
            flowCounter = next % 128
            val keyHolder = arrayOfNulls<Any>(1)
            // MeasureSpec.getSize(0) is 0, so the refresh token is stored under a 13-char key.
            decryptKey("", View.MeasureSpec.getSize(0) + 13, keyHolder)
            storage.put((keyHolder[0] as String).intern(), refreshToken)
            return
        }
        // A null refresh token only moves the counter; nothing is written.
        next += 61
        flowCounter = next % 128
    }

    /**
     * reset passes the handler's user id here; a non-null value is stored under a 17-char key, as
     * Color.alpha(0) is 0.
     */
    private fun storeClientId(idToken: String?) {
        var current = flowCounter
        val step = current + 121
        flowToggle = step % 128
        if (idToken != null) {
            val keyHolder = arrayOfNulls<Any>(1)
            decryptKey(StringDecoder.decode(""), 17 - Color.alpha(0), keyHolder)
            storage.put((keyHolder[0] as String).intern(), idToken)
            return
        }
        current += 17
        flowToggle = current % 128
        if (current % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    private fun storeDeviceId(deviceId: String?) {
        val step = flowToggle + 109
        var next = step % 128
        flowCounter = next
        // In either branch a null device id returns before any key is derived, so the stored value
        // stays.
        if (step % 2 == 0) {
            if (deviceId == null) {
                next += 61
                flowToggle = next % 128
                return
            }
        } else {
            val trap = 94 / 0
            if (deviceId == null) {
                next += 61
                flowToggle = next % 128
                return
            }
        }
        val keyHolder = arrayOfNulls<Any>(1)
        decryptKey(StringDecoder.decode(""), 11 - KeyEvent.keyCodeFromString(""), keyHolder)
        storage.put((keyHolder[0] as String).intern(), deviceId)
    }

    companion object {
        /** Equals 0xeb6b8ba17368abcb as a signed long. */
        private const val KEY_MASK = -0x1494745e8c975435L

        /**
         * Read by decodeMethodName; initTable sets it to an empty array, so only one-byte names,
         * which need no table bytes, can be built from it.
         */
        @JvmField
        var decodeTable: ByteArray? = null

        @JvmField
        var decodeSeed = 0

        /**
         * Four 16-bit key chars set by initKeys: decryptKey folds cipherKey1 and cipherKey3 with
         * KEY_MASK into each round and passes cipherKey2 and cipherKey4 to the reflected mixing
         * method.
         */
        private var cipherKey1 = '\u0000'
        private var cipherKey2 = '\u0000'
        private var cipherKey3 = '\u0000'
        private var cipherKey4 = '\u0000'

        // Branch counters used by the key decoder and by the instance methods.
        private var decodeCounter = 0
        private var decodeToggle = 0
        /**
         * Each update stores a sum modulo 128, so these stay in 0 to 127; the branches look only
         * at whether an intermediate sum is even or odd.
         */
        private var flowCounter = 0
        private var flowToggle = 0

        /**
         * Runs once when the class is loaded. The table and counters are set before initKeys, and
         * all must be in place before any decryptKey call; the results of the platform calls are
         * discarded.
         */
        init {
            initTable()
            decodeCounter = 0
            decodeToggle = 1
            flowCounter = 0
            flowToggle = 1
            initKeys()
            ViewConfiguration.getKeyRepeatDelay()
            Color.blue(0)
            SystemClock.elapsedRealtimeNanos()
            Color.alpha(0)
            Process.getElapsedCpuTime()
            val step = flowToggle + 13
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        private fun initTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 190
        }

        private fun initKeys() {
            cipherKey4 = '\u58bf'
            cipherKey1 = '\u5d6f'
            cipherKey2 = '\ue34a'
            cipherKey3 = '\u7ddc'
        }

        /**
         * Decrypts an obfuscated storage key in blocks of two chars, 16 rounds each,
         * and puts its first [length] chars into [out].
         */
        private fun decryptKey(encoded: String, length: Int, out: Array<Any?>) {
            val entry = decodeCounter + 71
            decodeToggle = entry % 128
            if (entry % 2 != 0) {
                // The encoded text is taken in pairs, so its length must be even and length must
                // not exceed its char count, or the array accesses and the final String
                // constructor go out of bounds.
                val chars = encoded.toCharArray()
                // The Cursor2 position is the index of the current pair; it moves only through the
                // reflected method called after each block.
                val cursor = Cursor2()
                val decrypted = CharArray(chars.size)
                cursor.position = 0
                val block = CharArray(2)
                outer@ while (true) {
                    var index = cursor.position
                    if (index < chars.size) {
                        val branch = decodeToggle + 25
                        decodeCounter = branch % 128
                        if (branch % 2 != 0) {
                            block[1] = chars[index]
                            block[0] = chars[index * 1]
                        } else {
                            block[0] = chars[index]
                            index++
                            block[1] = chars[index]
                        }
                        // Sixteen rounds start from a sum of 58224 and subtract 40503 each round
                        // in Int arithmetic: 58224, 17721, -22782 and so on.
                        var sum = 58224
                        var round = 0
                        while (true) {
                            // After the last round the pair is written back at the same position.
                            // A method loaded once and kept in ResourceLoader.cache is then called
                            // with the cursor to advance it, and the outer loop fetches the next
                            // pair.
                            if (round >= 16) {
                                val slot = cursor.position
                                decrypted[slot] = block[0]
                                decrypted[slot + 1] = block[1]
                                try {
                                    val cache = ResourceLoader.cache
                                    var advance = cache[-657481503]
                                    if (advance == null) {
                                        val seed = (TextUtils.indexOf("", '0') + 60251).toChar()
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val loaded = ResourceLoader.loadClass(
                                            seed,
                                            47 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                            ImageFormat.getBitsPerPixel(0) + 1229
                                        ) as Class<*>
                                        val first: Byte = 1
                                        val second = (first - 1).toByte()
                                        val nameHolder = arrayOfNulls<Any>(1)
                                        decodeMethodName(first, second.toInt(), second.toShort(), nameHolder)
                                        advance = loaded.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                                        cache[-657481503] = advance
                                    }
                                    (advance as Method).invoke(null, cursor, cursor)
                                    continue@outer
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                            }
                            val right = block[1]
                            val left = block[0]
                            // Left-half mix: (left + sum) xor ((left shl 4) + k), where k is
                            // cipherKey1 xored with KEY_MASK and cut to its low 16 bits by
                            // toInt().toChar().
                            val leftMix = (left.code + sum) xor
                                ((left.code shl 4) + (cipherKey1.code.toLong() xor KEY_MASK).toInt().toChar().code)
                            val leftShift = left.code ushr 5
                            val firstKey = cipherKey2
                            // The new right half comes from a reflected four-int method. It gets
                            // the old right half, the mix, left ushr 5 and cipherKey2. Both
                            // half-rounds share one cache entry, so whichever load runs first
                            // serves the other.
                            val newRight = try {
                                val cache = ResourceLoader.cache
                                var mix = cache[-220918014]
                                if (mix == null) {
                                    val seed = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                                    val nameLength = 47 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                    val loaded = ResourceLoader.loadClass(
                                        seed,
                                        nameLength,
                                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1321
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    decodeMethodName(first, second.toInt(), second.toShort(), nameHolder)
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(intType, intType, intType, intType)
                                    mix = loaded.getMethod(nameHolder[0] as String, *parameterTypes)
                                    cache[-220918014] = mix
                                }
                                (mix as Method).invoke(null, right.code, leftMix, leftShift, firstKey.code) as Char
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            block[1] = newRight
                            val nextLeft = block[0]
                            // The second half-round mirrors the first, using the updated right
                            // half, cipherKey3 in the mix and cipherKey4 for the reflected call,
                            // and yields the new left half.
                            val rightMix = (newRight.code + sum) xor
                                ((newRight.code shl 4) + (cipherKey3.code.toLong() xor KEY_MASK).toInt().toChar().code)
                            val rightShift = newRight.code ushr 5
                            val secondKey = cipherKey4
                            val newLeft = try {
                                val cache = ResourceLoader.cache
                                var mix = cache[-220918014]
                                if (mix == null) {
                                    val seed = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val loaded = ResourceLoader.loadClass(
                                        seed,
                                        48 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                        Color.red(0) + 1321
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    decodeMethodName(first, second.toInt(), second.toShort(), nameHolder)
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(intType, intType, intType, intType)
                                    mix = loaded.getMethod(nameHolder[0] as String, *parameterTypes)
                                    cache[-220918014] = mix
                                }
                                (mix as Method).invoke(null, nextLeft.code, rightMix, rightShift, secondKey.code) as Char
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            block[0] = newLeft
                            sum -= 40503
                            round++
                        }
                    }
                    // Only the first length chars are returned, so the decrypted block may be
                    // longer than the key it yields.
                    out[0] = String(decrypted, 0, length)
                    return
                }
            }
            throw NullPointerException()
        }

        /** Builds the name of a reflectively called method from [decodeTable]. */
        private fun decodeMethodName(first: Byte, second: Int, third: Short, out: Array<Any?>) {
            // For the callers here second is 0, so size is 1 and the single byte is first * 8 +
            // 97; the loop returns at position 0, before any table read.
            var value = first * 8 + 97
            val size = 1 - second * 4
            val table = decodeTable
            var tableIndex = third * 2 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            // With no table, the start value is offset by tableIndex and the index moves on by
            // one.
            if (table == null) {
                value += tableIndex
                tableIndex++
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // Maps each byte to the char of the same unsigned value.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = table!![tableIndex] + value
                tableIndex++
            }
        }
    }
}
