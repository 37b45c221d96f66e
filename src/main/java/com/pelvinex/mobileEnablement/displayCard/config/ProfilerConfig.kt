/*
 * ProfilerConfig holds a profiler's id, label and optional network timeout, and its label default
 * is produced by the companion's unscramble. unscramble first maps the alphabet char by char
 * through a reflectively resolved method. It then gets an integer shift from another resolved
 * method, passing shiftSeed. Finally it reads the source from its last element to its first,
 * indexing the mapped table and subtracting the shift. methodName builds the names used in those
 * reflective lookups from running sums over nameTable, and every resolved Method is cached in
 * RuntimeClasses.methodCache.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.runtime.RuntimeClasses
import java.lang.reflect.Method

/**
 * Holds the configuration of a profiler
 * @param profileId Profiler ID
 * @param label Label of the profile, decoded at runtime by default
 * @param networkTimeOut Optional, the timeout for the network call, default is 10
 */
data class ProfilerConfig(
    val profileId: String,
    val label: String = run {
        /**
         * unscramble returns its result through out[0]. ints and chars are null here, so decoding
         * depends on the byte path, which is the one taken while useBytes stays true; nothing in
         * this class assigns it.
         */
        val out = arrayOfNulls<Any>(1)
        unscramble(null, null, 127 - (ViewConfiguration.getTapTimeout() shr 16), StringDecoder.decode("19326"), out)
        (out[0] as String).intern()
    },
    val networkTimeOut: Int? = 10
) {
    // The label is joined with a separator decoded at runtime rather than through a template, and
    // the closing text is also decoded.
    override fun toString(): String {
        val suffix = StringDecoder.decode("19328")
        val separator = StringDecoder.decode("19329")
        return "SDKProfilerConfig(id=$profileId" +
                separator + label +
                ", networkTimeOut=$networkTimeOut" +
                suffix
    }

    companion object {
        @JvmField
        val nameTable: ByteArray = byteArrayOf()

        @JvmField
        val nameTableSeed: Int = 161

        /**
         * When alphabet is null, the mapping step is skipped and the later table!! dereference
         * throws NullPointerException.
         */
        private var alphabet: CharArray? = charArrayOf()
        private var useBytes = true
        private var preferChars = true
        private var shiftSeed = -1288882080

        // Maps the scrambled input back through the alphabet, reading it from the end
        private fun unscramble(ints: IntArray?, chars: String?, offset: Int, source: String?, out: Array<Any?>) {
            // ISO_8859_1 turns each char code 0–255 into exactly one byte. Kotlin bytes are
            // signed, so codes above 127 become negative before offset is added.
            val bytes = source?.toByteArray(Charsets.ISO_8859_1)
            val charData = chars?.toCharArray()
            val cursor = CharCursor()
            var table = alphabet
            val marker = StringDecoder.decode("19327")
            // The alphabet is first mapped char by char through a runtime-resolved method
            if (table != null) {
                // The mapped copy is built in a new array, so the alphabet field itself is never
                // modified; only the local table is reassigned.
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    mapped[index] = try {
                        val cache = RuntimeClasses.methodCache
                        var method = cache[-1346984520]
                        if (method == null) {
                            val ownerKey = (37806 - TextUtils.lastIndexOf(marker, '0', 0)).toChar()
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val cpuTime = Process.getElapsedCpuTime()
                            val owner = RuntimeClasses.resolve(
                                ownerKey,
                                packedPosition.compareTo(0) + 47,
                                cpuTime.compareTo(0) + 609
                            ) as Class<*>
                            // The name start is the negation of nameTable[3], and the count is one
                            // more than that start. Both are passed on to methodName.
                            val nameStart = (-nameTable[3]).toByte()
                            val nameCount = (nameStart + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            methodName(nameStart.toInt(), nameCount, nameCount.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1346984520] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            // The shift is computed once per call and subtracted from every output char; Char
            // minus Int yields a Char.
            val shift = try {
                val cache = RuntimeClasses.methodCache
                var method = cache[-790019004]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    method = (RuntimeClasses.resolve(
                        (25003 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                        TextUtils.getTrimmedLength(marker) + 47,
                        Color.argb(0, 0, 0, 0) + 2070
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-790019004] = method
                }
                (method as Method).invoke(null, shiftSeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useBytes) {
                // bytes!! throws when source is null, so this path requires a non-null source
                // string.
                cursor.count = bytes!!.size
                val result = CharArray(cursor.count)
                cursor.index = 0
                while (cursor.index < cursor.count) {
                    val position = cursor.index
                    // Output is reversed relative to input. For three bytes, position 0 reads
                    // bytes[2] and position 2 reads bytes[0]. With a byte of 5 and an offset of
                    // 10, it reads table[15].
                    result[position] = table!![bytes[cursor.count - 1 - position] + offset] - shift
                    // Advances the cursor
                    try {
                        val cache = RuntimeClasses.methodCache
                        var method = cache[655888946]
                        if (method == null) {
                            val owner = RuntimeClasses.resolve(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                TextUtils.indexOf(marker, '0', 0) + 48,
                                TextUtils.indexOf(marker, marker, 0, 0) + 1836
                            ) as Class<*>
                            val tableByte = nameTable[3]
                            val nameStart = (-tableByte).toByte()
                            val name = arrayOfNulls<Any>(1)
                            methodName(nameStart.toInt(), (nameStart + 1).toByte(), tableByte.toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[655888946] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // The int path advances the index directly instead of through a reflective call, and
            // it subtracts offset where the byte path adds it.
            if (!preferChars) {
                cursor.count = ints!!.size
                val result = CharArray(cursor.count)
                cursor.index = 0
                while (cursor.index < cursor.count) {
                    val position = cursor.index
                    result[position] = table!![ints[cursor.count - 1 - position] - offset] - shift
                    cursor.index = position + 1
                }
                out[0] = String(result)
                return
            }
            // This char path is reached only when useBytes is false and preferChars is true. It
            // requires non-null chars and subtracts offset from each char code.
            cursor.count = charData!!.size
            val result = CharArray(cursor.count)
            cursor.index = 0
            while (cursor.index < cursor.count) {
                val position = cursor.index
                result[position] = table!![charData[cursor.count - 1 - position].code - offset] - shift
                // Advances the cursor
                try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[655888946]
                    if (method == null) {
                        val owner = RuntimeClasses.resolve(
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            47 - (ViewConfiguration.getEdgeSlop() shr 16),
                            MotionEvent.axisFromString(marker) + 1837
                        ) as Class<*>
                        val tableByte = nameTable[3]
                        val nameStart = (-tableByte).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(nameStart.toInt(), (nameStart + 1).toByte(), tableByte.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[655888946] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        // Builds a method name from running sums over the name table
        private fun methodName(start: Int, size: Byte, base: Int, out: Array<Any?>) {
            // The name has size*3+1 bytes. The first byte is base*3+108, and each later byte adds
            // the next nameTable entry, starting at index start+5. For example, with start 0, size
            // 1 and base 2, it yields 4 bytes: 114, then 114+table[5], and so on.
            val length = size * 3 + 1
            val table = nameTable
            var value = base * 3 + 108
            var position = start + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                // value accumulates as an Int and is truncated to its low 8 bits only when it is
                // stored.
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the char with the same low byte
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                index++
                value += table[position]
            }
        }
    }
}
