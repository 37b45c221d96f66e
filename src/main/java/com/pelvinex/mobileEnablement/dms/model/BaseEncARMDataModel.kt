/*
 * Builds the text form of a request by rebuilding a prefix string at runtime, then appending the
 * request value and a closing parenthesis. toString gathers numeric arguments from platform calls
 * and passes them to decodeText. decodeText uses reflectively loaded static methods to get the
 * length and the first character. It then walks byteTable or charTable backwards, building each
 * later character from the one before it. decodeName supplies the method names for those lookups.
 * Each found Method is stored in ResourceLoader.methodCache under a fixed integer key, so a lookup
 * is skipped once its key holds a method.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import app.strings.StringDecoder
import java.lang.reflect.Method

/**
 * Data class wrapping one request string; equals, hashCode and copy are generated, and toString is
 * replaced below.
 */
data class BaseEncARMDataModel(
    val request: String
) {
    /**
     * Returns the decoded prefix, interned, followed by request and ")". Every decodeText argument
     * is computed from platform calls with fixed inputs; for example, Color.argb(0, 0, 0, 0) is 0,
     * so seed is just the added constant.
     */
    override fun toString(): String {
        val shift = ((ViewConfiguration.getScrollDefaultDelay() shr 16) - 54).toShort()
        val seed = Color.argb(0, 0, 0, 0) + 960430654
        val start = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 70428615
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val lengthSeed = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) - 92
        val mask = (TextUtils.indexOf(StringDecoder.decode("18326"), '0') + 1).toByte()
        // Single-slot array that decodeText fills, since the rebuilt text comes back through out
        // rather than a return value.
        val out = arrayOfNulls<Any>(1)
        decodeText(shift, seed, start, lengthSeed, mask, out)
        // The cast holds because decodeText always ends by storing builder.toString() in out[0],
        // even when the length is zero.
        return (out[0] as String).intern() + request + ")"
    }

    companion object {

        /**
         * Step table for decodeName, where each byte is added to the running character value.
         * Calls with count 0 return after one character and never read it.
         */
        @JvmField
        val nameTable: ByteArray? = byteArrayOf()

        @JvmField
        val nameBase: Int = 80

        /**
         * XOR key applied to table entries and to the stored keys before use. After toInt and
         * toByte or toShort narrowing, only its low bits take effect.
         */
        private const val MASK = 0x65aa2bd6a3acb876L

        private val charTable: ShortArray? = null
        /**
         * lengthKey, offsetKey and stepKey are either passed as they are to reflective calls or
         * XORed with MASK to correct lengths and indices.
         */
        private var lengthKey = -1548961747
        private var offsetKey = 1482809423
        private var stepKey = 1701594738
        /**
         * A non-null byteTable selects the byte path, and charTable is read only when byteTable is
         * null.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        // Rebuilds a protected string character by character and stores it in out[0]
        private fun decodeText(
            shift: Short,
            seed: Int,
            start: Int,
            lengthSeed: Int,
            mask: Byte,
            out: Array<Any?>
        ) {
            // pair carries index, current, last and count between this method and the reflectively
            // invoked step, so its fields are shared state for the loop below.
            val pair = CharPair()
            val builder = StringBuilder()
            val key = lengthKey
            // The length comes from a static two-int method looked up by name. A result of -1
            // means it must instead be derived from the tables.
            var length: Int = try {
                val args = arrayOf<Any?>(lengthSeed, key)
                val cache = ResourceLoader.methodCache
                // Cache hit skips class loading and name decoding; on a miss the method is
                // resolved once and stored under the same key.
                var method = cache[2026726859]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val loaded = ResourceLoader.loadClass(
                        (8146 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        53 - View.resolveSizeAndState(0, 0, 0),
                        342 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = loaded.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[2026726859] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, so
                // rethrowing the cause passes the original error to callers.
                throw e.cause ?: e
            }
            val encoded = length == -1
            if (encoded) {
                var table = byteTable
                if (table != null) {
                    val converted = ByteArray(table.size)
                    for (index in table.indices) {
                        val value: Byte = try {
                            val args = arrayOf<Any?>(table[index].toInt())
                            val cache = ResourceLoader.methodCache
                            var method = cache[1488790243]
                            if (method == null) {
                                method = (ResourceLoader.loadClass(
                                    Gravity.getAbsoluteGravity(0, 0).toChar(),
                                    46 - View.combineMeasuredStates(0, 0),
                                    Color.green(0) + 2164
                                ) as Class<*>).getMethod(StringDecoder.decode("18325"), Int::class.javaPrimitiveType)
                                cache[1488790243] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                    }
                    table = converted
                }
                // Derives the length from one table entry: the entry at a reflectively chosen
                // index is XORed with MASK, narrowed, and corrected by lengthKey. The charTable
                // branch does the same with shorts at start plus the offset correction.
                length = if (table != null) {
                    val source = byteTable
                    val offset = offsetKey
                    val index: Int = try {
                        val args = arrayOf<Any?>(start, offset)
                        val cache = ResourceLoader.methodCache
                        var method = cache[2026726859]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val loaded = ResourceLoader.loadClass(
                                (8147 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                53 - View.resolveSize(0, 0),
                                AndroidCharacter.getMirror('0').code + 294
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = loaded.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2026726859] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((source!![index].toLong() xor MASK).toInt().toByte() +
                            (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    ((charTable!![start + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                            (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length leaves builder empty, so out[0] receives an empty string.
            if (length > 0) {
                // Points at the entry for the last character, because the loop reads entries
                // downward through pair.index--. The extra 1 applies only when the length came
                // from the tables.
                pair.index = start + length - 2 + (offsetKey.toLong() xor MASK).toInt() + (if (encoded) 1 else 0)
                val step = stepKey
                val result: Any? = try {
                    // The step method receives pair and builder itself, so it can set pair.current
                    // and return the builder used for the first append.
                    val args = arrayOf<Any?>(pair, seed, step, builder)
                    val cache = ResourceLoader.methodCache
                    var method = cache[773915021]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            AndroidCharacter.getMirror('0') - 48,
                            KeyEvent.keyCodeFromString("") + 47,
                            (android.os.Process.myTid() shr 22) + 1507
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[773915021] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(pair.current)
                // last must be set before the loop, since each following character is computed
                // relative to it.
                pair.last = pair.current
                var table = byteTable
                if (table != null) {
                    val converted = ByteArray(table.size)
                    for (index in table.indices) {
                        converted[index] = (table[index].toLong() xor MASK).toInt().toByte()
                    }
                    table = converted
                }
                val useTable = table != null
                // count starts at 1 because the first character was already produced by the
                // reflective call.
                pair.count = 1
                while (pair.count < length) {
                    if (useTable) {
                        val value = (byteTable!![pair.index--].toLong() xor MASK).toInt().toByte()
                        // Characters are stored as deltas: the table byte plus shift is narrowed,
                        // XORed with mask and added to the previous char. For example, a previous
                        // 'A' (65) and a resulting delta of 1 give 'B' (66).
                        pair.current = (pair.last.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (charTable!![pair.index--].toLong() xor MASK).toInt().toShort()
                        // Same delta rule, but shift is added in 16-bit arithmetic because
                        // charTable holds shorts.
                        pair.current = (pair.last.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(pair.current)
                    pair.last = pair.current
                    pair.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a reflective member name from nameTable and stores it in out[0]
        private fun decodeName(count: Int, offset: Byte, step: Byte, out: Array<Any?>) {
            // The output size comes from count, with count 0 giving one character. value and
            // position start from constants adjusted by step and offset.
            val size = 1 - count * 2
            var value = 116 - step * 7
            var position = 4 - offset * 2
            val source = nameTable
            val chars = ByteArray(size)
            val last = size - 1
            val index0 = 0
            var index = index0
            // Without nameTable, the first value is taken from position and last instead of the
            // step-based start.
            if (source == null) {
                value = position + last
                position++
            }
            // Writes the current value and stops once the last index is filled. Otherwise it adds
            // the next table delta, so a size-1 name returns on the first pass.
            while (true) {
                chars[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF widens each byte to a char in the range 0 to 255 instead
                    // of sign-extending it.
                    out[0] = String(CharArray(size) { (chars[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = source!![position]
                index++
                value += delta
                position++
            }
        }
    }
}
