/*
 * Holds a serializable key description (key function, key kind and a Jwk) and builds its toString
 * prefixes and three companion constants at runtime through a private decoder. The companion init
 * fills the method-name table, then the decoder state, and only then decodes the constants,
 * because decodeString reads charTable, charKey and both flags, and decodeMethodName reads
 * methodNameTable. Helper methods are resolved reflectively through ResourceLoader, and a Method
 * already stored in ResourceLoader.methodCache under a given integer key is reused instead of
 * being looked up again.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method

/**
 * Gson maps keyFun and kidKnd from the JSON names "key_fun" and "kid_knd", while jwk uses its
 * property name. Java serialization of an instance also needs its Jwk value to be serializable.
 */
data class ServiceProviderKeys(
    @SerializedName("key_fun") val keyFun: String? = null,
    @SerializedName("kid_knd") val kidKnd: String? = null,
    val jwk: Jwk? = null
) : Serializable {
    /**
     * Replaces the generated data-class toString; a null field is appended as the text "null" by
     * Kotlin string concatenation.
     */
    override fun toString(): String {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The offset is 128 minus the sign of the friction, so a positive friction gives 127, zero
        // gives 128 and a negative value gives 129.
        val keyFunPrefix = decodeString(
            null,
            null,
            128 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            StringDecoder.decode("")
        ).intern()
        val kidKndPrefix = decodeString(
            null,
            null,
            127 - TextUtils.indexOf("", ""),
            StringDecoder.decode("")
        ).intern()
        // MeasureSpec.getSize(0) strips the mode bits from 0 and yields 0, so this offset is 127.
        val jwkPrefix = decodeString(null, null, 127 - View.MeasureSpec.getSize(0), "").intern()
        return keyFunPrefix + keyFun + kidKndPrefix + kidKnd + jwkPrefix + jwk + ""
    }

    companion object {
        @JvmField
        var methodNameTable: ByteArray? = null

        @JvmField
        var methodNameSeed = 0

        /**
         * Read by decodeString as the lookup table; decodeString maps it into a local copy and
         * never writes the mapped copy back here.
         */
        private var charTable: CharArray? = null
        /**
         * With decodeBytes also true, decodeString always takes the byte branch and returns from
         * it, so this branch is not reached.
         */
        private var decodeChars = false
        /**
         * Passed through a reflective int method to get the key that decodeString subtracts from
         * every table character.
         */
        private var charKey = 0
        private var decodeBytes = false

        @JvmField
        val KEY_KIND_REFID: String

        @JvmField
        val KEY_FUNC_KEY_AUTHENTICITY: String

        @JvmField
        val KEY_FUNC_KEY_AGREEMENT: String

        /**
         * Order matters: both tables and flags must be set before the first decodeString call
         * below.
         */
        init {
            initMethodNameTable()
            initDecoder()
            // A positive maximum volume gives offset 127, zero gives 128 and a negative value
            // gives 129.
            val maxVolume = AudioTrack.getMaxVolume()
            KEY_KIND_REFID = decodeString(
                null,
                null,
                128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                ""
            ).intern()
            // Any pressed-state duration below 65536 shifts to 0, giving offset 127.
            KEY_FUNC_KEY_AUTHENTICITY = decodeString(
                null,
                null,
                (ViewConfiguration.getPressedStateDuration() shr 16) + 127,
                StringDecoder.decode("")
            ).intern()
            KEY_FUNC_KEY_AGREEMENT = decodeString(
                null,
                null,
                TextUtils.getCapsMode("", 0, 0) + 127,
                StringDecoder.decode("")
            ).intern()
        }

        /**
         * Sets every field that decodeString reads; calling decodeString before this leaves
         * charTable null and both flags false.
         */
        private fun initDecoder() {
            decodeBytes = true
            decodeChars = true
            charKey = -1288882038
            charTable = charArrayOf()
        }

        private fun initMethodNameTable() {
            methodNameTable = byteArrayOf()
            methodNameSeed = 71
        }

        // Decodes an obfuscated string by mapping each input unit, read back to front,
        // through the character table; the table and key are resolved by reflection.
        private fun decodeString(ints: IntArray?, chars: String?, offset: Int, encoded: String?): String {
            var source: Any? = encoded
            if (encoded != null) {
                // A non-null encoded string becomes the byte array that the byte branch reads; a
                // null one leaves bytes null.
                source = encoded.toByteArray(charset(""))
            }
            val bytes = source as ByteArray?
            val charInput = chars?.toCharArray()
            // Carries the loop index and length; each loop re-reads range.index after the
            // reflective call, so the loop's progress depends on what that method does to range.
            val range = Range()
            var table = charTable
            // Each character is passed through a static reflective (Int) -> Char method to build a
            // fresh table, so this mapping is repeated on every call.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val charValue: Char
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1346984520]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 37807).toChar(),
                                47 - KeyEvent.normalizeMetaState(0),
                                Color.blue(0) + 610
                            ) as Class<*>
                            method = cls.getMethod(decodeMethodName(-1, 0, 0), Int::class.javaPrimitiveType)
                            cache[-1346984520] = method
                        }
                        // A null receiver means the cached method is static.
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (t: Throwable) {
                        // Unwraps the invocation wrapper so callers see the invoked method's own
                        // exception; a throwable without a cause is rethrown as is.
                        throw t.cause ?: t
                    }
                    mapped[index] = charValue
                }
                table = mapped
            }
            val key: Int
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[-790019004]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    method = (ResourceLoader.loadClass(
                        (25003 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 47,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2070
                    ) as Class<*>).getMethod(StringDecoder.decode(""), Int::class.javaPrimitiveType)
                    cache[-790019004] = method
                }
                // Derives the subtraction key from charKey on every call; it is not cached.
                key = (method as Method).invoke(null, charKey) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            if (decodeBytes) {
                range.length = bytes!!.size
                val out = CharArray(range.length)
                range.index = 0
                while (true) {
                    val index = range.index
                    val last = range.length - 1
                    if (index < range.length) {
                        // Input is read back to front. With 3 bytes, out[0] comes from bytes[2].
                        // Because bytes are signed, the offset shifts them upward: a byte of -5
                        // with offset 128 indexes table[123].
                        out[index] = (table!![bytes[last - index] + offset].code - key).toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[655888946]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ResourceLoader.loadClass(
                                    ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 47,
                                    1836 - KeyEvent.getDeadChar(0, 0)
                                ) as Class<*>
                                method = cls.getMethod(decodeMethodName(-1, 1, 0), Any::class.java, Any::class.java)
                                cache[655888946] = method
                            }
                            (method as Method).invoke(null, range, range)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        continue
                    }
                    // Reached once range.index is no longer below the length.
                    return String(out)
                }
            }
            if (decodeChars) {
                range.length = charInput!!.size
                val out = CharArray(range.length)
                range.index = 0
                while (true) {
                    val index = range.index
                    val last = range.length - 1
                    if (index < range.length) {
                        // Here the offset is subtracted from the char code, unlike the byte
                        // branch. For example, code 200 with offset 127 indexes table[73].
                        out[index] = (table!![charInput[last - index].code - offset].code - key).toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[655888946]
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                    47 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 1836
                                ) as Class<*>
                                method = cls.getMethod(decodeMethodName(-1, 1, 0), Any::class.java, Any::class.java)
                                cache[655888946] = method
                            }
                            (method as Method).invoke(null, range, range)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        continue
                    }
                    return String(out)
                }
            }
            // Uses a local counter instead of the reflective advance; range.index is written and
            // read back each pass.
            var index = 0
            range.length = ints!!.size
            val out = CharArray(range.length)
            while (true) {
                range.index = index
                index = range.index
                val last = range.length - 1
                if (index >= range.length) {
                    break
                }
                // The offset is subtracted as in the char branch: ints[last] = 130 with offset 127
                // reads table[3] for out[0].
                out[index] = (table!![ints[last - index] - offset].code - key).toChar()
                index++
            }
            return String(out)
        }

        // Builds a reflective method name from the running sums over the name table.
        private fun decodeMethodName(start: Int, seed: Int, halfLength: Int): String {
            // Both start values are fixed by the arguments; for example, start -1 and seed 1 give
            // position 3 and value 111.
            var position = start + 4
            var value = seed * 3 + 108
            val table = methodNameTable
            // The length is always odd. With halfLength 0 only one byte is produced, and the loop
            // returns before the table is indexed.
            val length = halfLength * 2 + 1
            val out = ByteArray(length)
            var count = -1
            val last = length - 1
            // With no table, the first byte also adds position; for example, start -1 and seed 0
            // give 3 + 108 = 111.
            if (table == null) {
                count = -1
                value = position + value
            }
            while (true) {
                count++
                out[count] = value.toByte()
                if (count == last) {
                    // ISO-8859-1 maps each byte to one char, so negative bytes become codes 128 to
                    // 255.
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value = table!![position] + value
            }
        }
    }
}
