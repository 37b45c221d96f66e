/*
 * Turns an analytics event into a flat map: build() stores name, category and label under keys
 * that the companion's decodeString produces at call time, then merges the caller's parameters on
 * top. decodeString takes a slice of the shared encodedChars table, after passing each table char
 * through a reflectively loaded static method, and then applies optional masking, rotation,
 * reversal and shifting. Reflected methods are found once and kept in ResourceLoader.methodCache
 * under fixed integer keys. decodeName builds two of those method names from the shared keyBytes,
 * and results come back through one-slot out arrays.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.graphics.Color
import android.media.AudioTrack
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.utils.Utils
import java.lang.reflect.Method
import java.util.HashMap

/**
 * Each field overrides AnalyticsEvent; parameters defaults to an empty mutable map, so build()
 * adds nothing beyond name, category and label unless the caller passes entries.
 */
class MepAnalyticsEvent(
    override val name: String,
    override val category: String? = null,
    override val label: String? = null,
    override val parameters: Map<String, Any> = mutableMapOf()
) : AnalyticsEvent {

    private companion object {
        const val keySeed: Int = 0xD3

        var keyBytes: ByteArray? = byteArrayOf()

        var encodedChars: CharArray? = charArrayOf()

        /**
         * Decodes a string from [encodedChars]: the slice described by [params]
         * (start, length, shift, rotation) is optionally unmasked, rotated,
         * reversed and shifted. The result is written to `out[0]`.
         */
        fun decodeString(reverse: Boolean, mask: String?, params: IntArray, out: Array<Any?>) {
            val maskBytes = if (mask != null) mask.toByteArray(charset("")) else null
            val offset = Offset()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // When encodedChars is non-null the whole table, not just the requested slice, is
            // mapped char by char into a fresh array of the same size.
            var table = encodedChars
            val probe = StringUtil2.decodeStringSecure("")
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    val ch = table[i]
                    val value: Char
                    try {
                        val cache = ResourceLoader.methodCache
                        // The one-argument static method is resolved only on a cache miss, from a
                        // class that ResourceLoader.loadClass returns for arguments computed from
                        // platform calls, and is then stored under the same key for reuse.
                        var method: Any? = cache[-201190135]
                        if (method == null) {
                            val first = (-1 - android.os.Process.getGidForName(probe)).toChar()
                            val second = 47 - (ViewConfiguration.getScrollBarSize() shr 8)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ResourceLoader.loadClass(
                                first,
                                second,
                                1976 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-201190135] = method
                        }
                        value = (method as Method).invoke(null, ch.code) as Char
                    } catch (t: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException; rethrowing the cause lets callers see the
                        // original exception, and other failures are rethrown as is.
                        throw t.cause ?: t
                    }
                    decoded[i] = value
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length chars starting at start; start plus length must not exceed the table
            // size, or arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            if (maskBytes != null) {
                val masked = CharArray(length)
                offset.position = 0
                // previous carries the last output char into the next step, so each masked char
                // depends on the one before; the first position pairs with the null char.
                var previous = '\u0000'
                while (offset.position < length) {
                    val pos = offset.position
                    // A mask byte of exactly 1 picks the first two-argument method; any other byte
                    // value picks the second, so the mask chooses per position which mapping
                    // applies.
                    if (maskBytes[pos].toInt() == 1) {
                        val current = chars[pos]
                        val value: Char
                        try {
                            val cache = ResourceLoader.methodCache
                            var method: Any? = cache[-1073120870]
                            if (method == null) {
                                val first = Color.argb(0, 0, 0, 0).toChar()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val type = ResourceLoader.loadClass(
                                    first,
                                    48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    (android.os.Process.getThreadPriority(0) + 20) shr 6
                                ) as Class<*>
                                val methodName = StringUtil2.decodeStringSecure("")
                                method = type.getMethod(
                                    methodName,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1073120870] = method
                            }
                            value = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        masked[pos] = value
                    } else {
                        val current = chars[pos]
                        val value: Char
                        try {
                            val cache = ResourceLoader.methodCache
                            var method: Any? = cache[1718300036]
                            if (method == null) {
                                val first = (20898 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                                val second = (ViewConfiguration.getPressedStateDuration() shr 16) + 47
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ResourceLoader.loadClass(
                                    first,
                                    second,
                                    1182 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                                ) as Class<*>
                                val base: Byte = -1
                                val seed = (-base).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                // Here half is seed minus 1, which is 0, so decodeName builds a
                                // one-byte name and returns before it reads keyBytes.
                                decodeName(base.toInt(), seed, (seed - 1).toByte(), nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[1718300036] = method
                            }
                            value = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        masked[pos] = value
                    }
                    // previous is read before the offset moves, so it holds the char just written
                    // at the current position.
                    previous = masked[offset.position]
                    // Advances the offset position.
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[-105364955]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ResourceLoader.loadClass(
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 4480).toChar(),
                                47 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                MotionEvent.axisFromString(probe) + 1088
                            ) as Class<*>
                            val base: Byte = -1
                            val seed = (base + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), seed, seed, nameOut)
                            // This call is the only step in the loop that changes offset.position,
                            // so the loop ends only once the invoked method moves the position up
                            // to length.
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-105364955] = method
                        }
                        (method as Method).invoke(null, offset, offset)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                chars = masked
            }
            // Rotates left by rotation places: for length 5 and rotation 2, split is 3, copy[0..1]
            // lands at chars[3..4] and copy[2..4] at chars[0..2], so abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                offset.position = 0
                while (offset.position < length) {
                    reversed[offset.position] = chars[length - offset.position - 1]
                    offset.position++
                }
                chars = reversed
            }
            // Subtracts the shift amount from every char code, e.g. a shift of 3 turns d into a; a
            // shift of zero or less leaves chars untouched.
            if (shift > 0) {
                offset.position = 0
                while (offset.position < length) {
                    chars[offset.position] = chars[offset.position] - params[2]
                    offset.position++
                }
            }
            // The result is returned through out[0], which callers cast to String.
            out[0] = String(chars)
        }

        /** Builds a short name from [keyBytes] and writes it to `out[0]`. */
        fun decodeName(base: Int, seed: Byte, half: Byte, out: Array<Any?>) {
            // Each output byte is a running sum: result[0] is seed plus 71, and result[k] adds
            // keyBytes[base+5] through keyBytes[base+4+k], since index is bumped before each write
            // and read; sums keep only their low byte.
            var value = seed + 71
            val bytes = keyBytes
            var index = base + 4
            // The name length is 1 - 2*half: half 0 gives one byte and half -1 gives three.
            val size = 1 - half * 2
            val result = ByteArray(size)
            val last = size - 1
            var i = 0
            if (bytes == null) {
                value += last
            }
            while (true) {
                index++
                result[i] = value.toByte()
                if (i == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val next = bytes!![index]
                i++
                value += next
            }
        }
    }

    override fun build(): Map<String, Any> {
        // Keys are decoded again on every build call and interned, so equal keys share one String
        // instance across events.
        val map = HashMap<String, Any>()
        val nameOut = arrayOfNulls<Any>(1)
        decodeString(false, "", intArrayOf(), nameOut)
        Utils.putIfNotNull(map, (nameOut[0] as String).intern(), name)
        val categoryOut = arrayOfNulls<Any>(1)
        decodeString(false, StringUtil2.decodeStringSecure(""), intArrayOf(), categoryOut)
        Utils.putIfNotNull(map, (categoryOut[0] as String).intern(), category)
        val labelOut = arrayOfNulls<Any>(1)
        decodeString(false, "", intArrayOf(), labelOut)
        Utils.putIfNotNull(map, (labelOut[0] as String).intern(), label)
        // Kotlin's map plus returns a new read-only map, and on a key clash the entry from
        // parameters replaces the name, category or label entry.
        return map + parameters
    }
}
