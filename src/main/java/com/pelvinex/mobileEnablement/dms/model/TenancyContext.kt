/*
 * Holds a product code, client id and app id, with Gson field names for each property. Equality
 * and hashing cover all three fields. The default product code and the toString labels are not
 * literals: decodeString builds them at runtime. It permutes the input chars, then rewrites each
 * char from index 4 on through methods that are loaded by reflection and kept in
 * ResourceLoader.methodCache. methodName produces the names used for those reflective lookups.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * This data class holds information specific to a tenancy context.
 */
data class TenancyContext(
    @SerializedName("product_code") val productCode: String = decodeString(
        StringDecoder.decode(""),
        1 - (ViewConfiguration.getPressedStateDuration() shr 16)
    ).intern(),
    @SerializedName("client_id") val clientId: String? = null,
    @SerializedName("app_id") val appId: String? = null
) {
    /**
     * Nullable ids match only when both sides are null or equal, so all three fields must agree.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TenancyContext) return false
        if (this.productCode != other.productCode) return false
        if (this.clientId != other.clientId) return false
        if (this.appId != other.appId) return false

        return true
    }

    /**
     * Null ids add 0 before the 31 multiplier, which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        var result = productCode.hashCode()
        result = 31 * result + (clientId?.hashCode() ?: 0)
        result = 31 * result + (appId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Each call decodes and interns the labels again, since the labels are not stored between
        // calls.
        val prefix = decodeString(
            "",
            1 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        ).intern()
        val clientIdLabel = decodeString(
            StringDecoder.decode(""),
            1 - (ViewConfiguration.getEdgeSlop() shr 16)
        ).intern()
        val appIdLabel = decodeString(
            "",
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 1
        ).intern()
        // Concatenating a null id appends the text "null".
        return prefix + productCode + clientIdLabel + clientId + appIdLabel + appId + ""
    }

    companion object {
        private const val KEY = 8824774857169623785L
        private val NAME_BYTES = byteArrayOf()

        /**
         * Decodes an encoded string: the input is permuted with the key, then every char
         * from index 4 on is mixed through reflectively loaded helpers.
         */
        private fun decodeString(input: String?, seed: Int): String {
            val permuter = CharPermuter()
            // The key is xored with a second constant before permuting, while the mixer below
            // receives the raw KEY.
            val chars = CharPermuter.permute(KEY xor 0x6b51156d169905f2L, input?.toCharArray(), seed)
            // The first four chars serve only as a cycling mask and are dropped from the result,
            // so index 4 gets offset 0.
            permuter.index = 4
            while (permuter.index < chars.size) {
                val index = permuter.index
                permuter.offset = index - 4
                // For example, index 5 is xored with chars[1], and index 8 wraps back to chars[0].
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val cache = ResourceLoader.methodCache
                try {
                    // The method is looked up once, then reused from the cache under a fixed int
                    // key.
                    var mixer = cache[-1509144643]
                    if (mixer == null) {
                        val owner = ResourceLoader.loadClass(
                            (35543 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 48,
                            946 - Color.green(0)
                        ) as Class<*>
                        mixer = owner.getMethod(
                            methodName(0, -1, 1),
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache.put(-1509144643, mixer)
                    }
                    chars[index] = (mixer as Method).invoke(null, mixed, permuter.offset.toLong(), KEY) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures from the invoked method, so the underlying cause
                    // is rethrown when there is one.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[2055012183]
                    if (advance == null) {
                        val owner = ResourceLoader.loadClass(
                            (TextUtils.indexOf("", "", 0, 0) + 20159).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 47,
                            View.getDefaultSize(0, 0) + 1461
                        ) as Class<*>
                        advance = owner.getMethod(methodName(0, -1, 0), Any::class.java, Any::class.java)
                        cache.put(2055012183, advance)
                    }
                    (advance as Method).invoke(null, permuter, permuter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Needs at least four chars, because a shorter array gives a negative count and the
            // constructor throws.
            return String(chars, 4, chars.size - 4)
        }

        /**
         * Builds the name of a reflectively looked-up method from [NAME_BYTES].
         */
        private fun methodName(seed: Int, offset: Int, step: Int): String {
            // With seed 0 the length is 1, so the loop writes one byte derived from step and
            // returns before reading NAME_BYTES.
            var value = 120 - step * 3
            var position = offset + 4
            val source = NAME_BYTES
            val length = 1 - seed * 2
            val out = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                out[i] = value.toByte()
                position++
                if (i == last) {
                    // ISO_8859_1 maps each byte to exactly one char.
                    return String(out, Charsets.ISO_8859_1)
                }
                i++
                value -= source[position]
            }
        }
    }
}
