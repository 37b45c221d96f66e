/*
 * Holds a device token response that Gson fills from JSON, with the subjects, their auth status, a
 * subject id and auth data. getAppInstanceId and toString get their label text at run time from
 * the companion's decodeString. decodeString runs each pair of chars through 16 rounds. The round
 * step and the cursor advance are methods it finds by reflection and keeps in
 * ResourceLoader.methodCache under fixed keys, using names built by decodeMethodName from
 * decodeBytes. Each decode call writes its string into a one-element array, which the caller reads
 * back and interns.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method
import java.util.Arrays

/**
 * expiresIn is the only mutable field and defaults to 0; subjects is the only nullable array. The
 * other fields have no default and must be present when the object is built.
 */
public data class DeviceAuthenticationDetails(@SerializedName("access_token") public val accessToken: String,@SerializedName("token_type") public val tokenType: String,@SerializedName("expires_in") public var expiresIn: Long = 0L,public val subjects: Array<DeviceSubject>? = null,@SerializedName("subject_auth_status") public val subjectAuthStatus: Array<String>,@SerializedName("subject_id") public val subjectId: String,@SerializedName("auth_data") public val authData: DmsAuthData): Serializable {
    /**
     * Returns the subjectId of the first subject whose subjectEntity equals a decoded label. It
     * returns an empty string when subjects is null, empty or has no match.
     */
    public final fun getAppInstanceId(): String {
        return subjects?.firstOrNull { subject ->
            val decoded = arrayOfNulls<Any>(1)
            // The label is decoded again inside the predicate, so the decode and its reflection
            // run once for each subject checked until a match is found.
            decodeString(StringDecoder.decode(""), (ViewConfiguration.getTouchSlop() shr 8) + 12, decoded)
            // Kotlin == on strings compares content, so interning does not change the result of
            // this test.
            subject.subjectEntity == (decoded[0] as String).intern()
        }?.subjectId ?: ""
    }

    /**
     * Replaces the data-class toString. Each field is written as a decoded label followed by its
     * value, so accessToken and authData both appear in the returned text.
     */
    override fun toString(): String {
        val prefixLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 40
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decode(""), prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val accessToken = this.accessToken
        val tokenTypeLength = TextUtils.getTrimmedLength("") + 12
        val tokenTypeOut = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decode(""), tokenTypeLength, tokenTypeOut)
        val tokenTypeLabel = (tokenTypeOut[0] as String).intern()
        val tokenType = this.tokenType
        val expiresInLength = 12 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val expiresInOut = arrayOfNulls<Any>(1)
        decodeString("", expiresInLength, expiresInOut)
        val expiresInLabel = (expiresInOut[0] as String).intern()
        val expiresIn = this.expiresIn
        val subjectsLength = 11 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val subjectsOut = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decode(""), subjectsLength, subjectsOut)
        val subjectsLabel = (subjectsOut[0] as String).intern()
        // Arrays.toString gives "null" when subjects is null, so a missing subjects list is still
        // printed.
        val subjectsText = Arrays.toString(subjects)
        val statusLength = TextUtils.indexOf("", "", 0) + 20
        val statusOut = arrayOfNulls<Any>(1)
        decodeString("", statusLength, statusOut)
        val statusLabel = (statusOut[0] as String).intern()
        val statusText = Arrays.toString(subjectAuthStatus)
        val subjectIdLength = 12 - KeyEvent.keyCodeFromString("")
        val subjectIdOut = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decode(""), subjectIdLength, subjectIdOut)
        val subjectIdLabel = (subjectIdOut[0] as String).intern()
        val subjectId = this.subjectId
        val authDataLength = Gravity.getAbsoluteGravity(0, 0) + 11
        val authDataOut = arrayOfNulls<Any>(1)
        decodeString("", authDataLength, authDataOut)
        // The order of the concatenation sets the output layout: prefix and token first, then
        // type, expiry, subjects, status, subject id and auth data.
        return prefix + accessToken + tokenTypeLabel + tokenType + expiresInLabel + expiresIn + subjectsLabel + subjectsText + statusLabel + statusText + subjectIdLabel + subjectId + (authDataOut[0] as String).intern() + authData + ""
    }

    companion object {
        @JvmField
        public val decodeBytes: ByteArray? = byteArrayOf()
        @JvmField
        public val decodeSeed: Int = 73

        private val rightShiftKey2: Char = '\u3aae'
        private val leftShiftKey1: Char = '\u8e7c'
        private val rightShiftKey1: Char = '\u2168'
        private val leftShiftKey2: Char = '\uf5be'
        /**
         * XORed with a key char's code and cut to Int and then Char to form the 16-bit constant
         * added in each mixing step.
         */
        private const val KEY_MASK: Long = -0x1494745e8c975435L

        // Decodes char pairs through 16 Feistel-style rounds; the round and cursor-advance
        // functions are resolved by reflection and cached.
        private fun decodeString(encoded: String, length: Int, out: Array<Any?>) {
            // Reads two chars per step, so encoded must have an even length, and length must not
            // exceed its size.
            val source = encoded.toCharArray()
            // cursor.index is moved only by the reflected advance method, so the outer loop relies
            // on that call to make progress.
            val cursor = Cursor2()
            val result = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (cursor.index < source.size) {
                pair[0] = source[cursor.index]
                pair[1] = source[cursor.index + 1]
                // sum starts at 58224 and drops by 40503 after each round: 17721 after round one,
                // -22782 after round two.
                var sum = 58224
                var round = 0
                while (true) {
                    val filler = StringDecoder.decode("")
                    // After 16 rounds, the finished pair goes back to the same two positions, and
                    // only then is the cursor advanced.
                    if (round >= 16) {
                        result[cursor.index] = pair[0]
                        result[cursor.index + 1] = pair[1]
                        try {
                            val cache = ResourceLoader.methodCache
                            // On a cache miss, the class is loaded, its method name is decoded and
                            // the lookup is stored, so later pairs skip reflection.
                            var advance = cache.get(-657481503)
                            if (advance == null) {
                                val cls = ResourceLoader.loadClass((Gravity.getAbsoluteGravity(0, 0) + 60250).toChar(), 46 - TextUtils.lastIndexOf(filler, '0'), 1228 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, name)
                                advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(-657481503, advance)
                            }
                            (advance as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            // Rethrows the cause of the reflective failure, so callers see the
                            // invoked method's own exception rather than the reflection wrapper.
                            throw e.cause ?: e
                        }
                        break
                    }
                    val right = pair[1]
                    val left = pair[0]
                    // mixed is (left + sum) xor ((left shl 4) + key constant). The round method
                    // combines it with right, left ushr 5 and a second key to produce the new
                    // right char.
                    val mixed = (left.code + sum) xor ((left.code shl 4) + (leftShiftKey1.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val cache = ResourceLoader.methodCache
                    val newRight: Char
                    try {
                        var roundFn = cache.get(-220918014)
                        if (roundFn == null) {
                            val cls = ResourceLoader.loadClass(KeyEvent.normalizeMetaState(0).toChar(), TextUtils.indexOf(filler, filler, 0) + 47, 1321 - Color.red(0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 1, name)
                            val intType = Int::class.javaPrimitiveType
                            roundFn = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(-220918014, roundFn)
                        }
                        newRight = (roundFn as Method).invoke(null, right.code, mixed, shifted, rightShiftKey1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val left2 = pair[0]
                    // The second half mixes the just-updated right char into left, so the two
                    // halves must run in this order within a round.
                    val mixed2 = (newRight.code + sum) xor ((newRight.code shl 4) + (leftShiftKey2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shifted2 = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        // Uses the same cache key as the first half, so whichever half misses
                        // first fills the entry for both.
                        var roundFn = cache.get(-220918014)
                        if (roundFn == null) {
                            val cls = ResourceLoader.loadClass((TextUtils.indexOf(filler, '0', 0) + 1).toChar(), 46 - TextUtils.indexOf(filler, '0'), KeyEvent.getModifierMetaStateMask().toByte() + 1322) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 1, name)
                            val intType = Int::class.javaPrimitiveType
                            roundFn = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(-220918014, roundFn)
                        }
                        newLeft = (roundFn as Method).invoke(null, left2.code, mixed2, shifted2, rightShiftKey2.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                    round++
                }
            }
            // Only the first length chars of the decoded buffer become the string.
            out[0] = String(result, 0, length)
        }

        /**
         * Builds size = 1 - lengthSeed*3 bytes, so lengthSeed 0 gives one byte. The first byte is
         * 105 - offsetSeed*8, which is 105 for offsetSeed 0 and 97 for offsetSeed 1.
         */
        private fun decodeMethodName(seed: Short, lengthSeed: Short, offsetSeed: Int, out: Array<Any?>) {
            val size = 1 - lengthSeed * 3
            var index = seed * 4 + 4
            val table = decodeBytes
            var value = 105 - offsetSeed * 8
            val bytes = ByteArray(size)
            val last = size - 1
            var pos: Int
            // With a null table, the start value is recomputed as index minus last, and index
            // moves one entry ahead.
            if (table == null) {
                pos = 0
                value = index + -last
                index++
            } else {
                pos = 0
            }
            while (true) {
                bytes[pos] = value.toByte()
                // With a single byte, last is 0, so the method returns here before reading the
                // table at all.
                if (pos == last) {
                    // This String constructor takes a high byte of 0 for each char, so every char
                    // is its byte's value masked to 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                pos++
                value += -table!![index]
                index++
            }
        }
    }
}
