/*
 * Holds one subject key as three JSON-mapped fields, with equality and hashing over all three and
 * a toString that joins the field values with text pieces built at run time by the companion's
 * decryptString. decryptString first maps a private character table through a reflectively
 * resolved method. It then transforms a slice of that table one char at a time with a running key,
 * rotates it, optionally reverses it and subtracts a shift. decodeString builds the names of some
 * of those methods from a byte table. Each resolved Method is stored in ResourceLoader.methodCache
 * under a fixed integer key and is looked up only when that key is absent.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import app.strings.StringUtil2
import java.io.Serializable
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Gson maps each property to the JSON key in its annotation, and kidKnd defaults to null when
 * omitted. Java serialization of an instance also serializes jwk, so Jwk has to be serializable
 * for that to succeed.
 */
data class SubjectKey(
    @SerializedName("key_fun")
    val keyFun: String,
    @SerializedName("kid_knd")
    val kidKnd: String? = null,
    @SerializedName("jwk")
    val jwk: Jwk,
) : Serializable {

    companion object {
        /**
         * Byte table read by decodeString; it is declared nullable and decodeString has a separate
         * branch for null.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        /**
         * Source character table for decryptString, which maps it into a fresh array on each call
         * and never writes back to it.
         */
        private val _ci_table: CharArray = CharArray(0)

        // Rethrows the cause of a failed reflective call instead of its wrapper.
        private inline fun <T> unwrapCause(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // A throwable with no cause is rethrown as itself, so failures that are not
                // reflective wrappers pass through unchanged.
                throw e.cause ?: e
            }

        /**
         * Builds a byte string of length 1 - 2 * baseOffset into result[0]. The first byte is seed
         * + 71 and each later byte is the previous one minus the next keyBytes entry, read from
         * index 4 - 4 * input. With baseOffset 0 the length is 1, so only seed + 71 is written and
         * the table is never read.
         */
        private fun decodeString(input: Byte, baseOffset: Short, seed: Int, result: Array<Any?>) {
            var value = seed + 71
            val length = 1 - baseOffset * 2
            var position = 4 - input * 4
            val table = keyBytes
            val output = ByteArray(length)
            val last = length - 1
            var i = 0
            // With no table, the start value and read position are recomputed from each other
            // instead of from seed.
            if (table == null) {
                value = position - last
                position++
            }
            while (true) {
                // A byte is written before the end check, so length must be at least 1, which
                // needs baseOffset of 0 or less.
                output[i] = value.toByte()
                if (i == last) {
                    // Each byte maps to the char of the same value.
                    result[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                i++
                val tableVal = table!![position]
                position++
                value -= tableVal
            }
        }

        /**
         * offsets holds the slice start, the slice length, the shift subtracted at the end and the
         * rotation amount, in that order. The output string goes into result[0], and a null raw
         * skips the keyed step.
         */
        private fun decryptString(
            swap: Boolean,
            raw: String?,
            offsets: IntArray,
            result: Array<Any?>
        ) {
            val bytes = raw?.toByteArray(Charsets.ISO_8859_1)
            val slot = Offset()
            val start = offsets[0]
            val inputLength = offsets[1]
            val first = offsets[2]
            val lastGroup = offsets[3]
            var workingTable = _ci_table
            val hash = StringUtil2.decodeStringSecure("20529")

            // Every table entry is mapped through a reflectively resolved method on each call.
            val copy = CharArray(workingTable.size)
            for (b in workingTable.indices) {
                copy[b] = unwrapCause {
                    // The receiver class comes from three computed values. Thread priority lies
                    // between -20 and 19, so adding 20 and shifting right by 6 always gives 0 for
                    // the first value.
                    val lim1 = ResourceLoader.methodCache[-201190135]
                        ?: (ResourceLoader.resolveObject(
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            47 - View.combineMeasuredStates(0, 0),
                            KeyEvent.getModifierMetaStateMask().toByte() + 1978,
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType).also {
                            ResourceLoader.methodCache[-201190135] = it
                        }
                    (lim1 as Method).invoke(null, workingTable[b].code) as Char
                }
            }
            // The mapped copy is used for the rest of this call only, leaving _ci_table as it was.
            workingTable = copy

            // start + inputLength must not exceed the table size.
            var conv = workingTable.copyOfRange(start, start + inputLength)
            if (bytes != null) {
                val decoded = CharArray(inputLength)
                slot.offset = 0
                // Each decoded char becomes the key for the next one, so every output char depends
                // on all earlier ones.
                var runningKey = '\u0000'
                while (slot.offset < inputLength) {
                    val i = slot.offset
                    decoded[i] = unwrapCause {
                        // A byte of 1 at position i selects one two-int method and any other byte
                        // selects another. Both take the slice char and the running key, so bytes
                        // must be at least inputLength long.
                        if (bytes[i] == 1.toByte()) {
                            val limit = ResourceLoader.methodCache[-1073120870]
                                ?: (ResourceLoader.resolveObject(
                                    TextUtils.indexOf(hash, hash, 0).toChar(),
                                    46 - MotionEvent.axisFromString(hash),
                                    ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                                ) as Class<*>).getMethod(
                                    StringUtil2.decodeStringSecure("20530"),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                ).also {
                                    ResourceLoader.methodCache[-1073120870] = it
                                }
                            (limit as Method).invoke(null, conv[i].code, runningKey.code) as Char
                        } else {
                            val limit = ResourceLoader.methodCache[1718300036] ?: run {
                                val receiver = ResourceLoader.resolveObject(
                                    (20898 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    47 - ((Process.getThreadPriority(0) + 20) shr 6),
                                    ImageFormat.getBitsPerPixel(0) + 1182,
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                // The method name is built by decodeString with seed 1, while the
                                // advance step below uses seed 0.
                                decodeString(0, 0, 1, name)
                                receiver.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                ).also {
                                    ResourceLoader.methodCache[1718300036] = it
                                }
                            }
                            (limit as Method).invoke(null, conv[i].code, runningKey.code) as Char
                        }
                    }
                    runningKey = decoded[slot.offset]
                    // Advances the slot's offset.
                    unwrapCause {
                        // This reflective call is the only thing that moves slot.offset in this
                        // loop, so the loop ends only if the call increases it.
                        val advance = ResourceLoader.methodCache[-105364955] ?: run {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val uptime = SystemClock.uptimeMillis()
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val receiver = ResourceLoader.resolveObject(
                                (4479 - packedPosition.sign).toChar(),
                                uptime.sign + 46,
                                keyTimeout.sign + 1086,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, name)
                            receiver.getMethod(name[0] as String, Any::class.java, Any::class.java).also {
                                ResourceLoader.methodCache[-105364955] = it
                            }
                        }
                        (advance as Method).invoke(null, slot, slot)
                    }
                }
                conv = decoded
            }

            // Rotates left by lastGroup. With length 5 and lastGroup 2, mid is 3, so a, b, c, d, e
            // becomes c, d, e, a, b.
            if (lastGroup > 0) {
                val temp = conv.copyOfRange(0, inputLength)
                val mid = inputLength - lastGroup
                temp.copyInto(conv, destinationOffset = mid, startIndex = 0, endIndex = lastGroup)
                temp.copyInto(conv, destinationOffset = 0, startIndex = lastGroup, endIndex = lastGroup + mid)
            }

            // Reverses into a new array, so with length 3 the sequence x, y, z becomes z, y, x.
            if (swap) {
                val reversed = CharArray(inputLength)
                slot.offset = 0
                while (slot.offset < inputLength) {
                    reversed[slot.offset] = conv[inputLength - slot.offset - 1]
                    slot.offset++
                }
                conv = reversed
            }

            // The test uses first, but the subtraction reads offsets[2] directly, which is the
            // same value.
            if (first > 0) {
                slot.offset = 0
                while (slot.offset < inputLength) {
                    conv[slot.offset] = conv[slot.offset] - offsets[2]
                    slot.offset++
                }
            }
            result[0] = String(conv)
        }
    }

    /**
     * The fields are compared in declaration order, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubjectKey) return false
        if (keyFun != other.keyFun) return false
        if (kidKnd != other.kidKnd) return false
        return jwk == other.jwk
    }

    /**
     * Follows the usual 31-multiplier scheme with 0 for a null kidKnd. For example, hashes of 1
     * for keyFun and 2 for jwk give (31 + 0) * 31 + 2 = 963.
     */
    override fun hashCode(): Int {
        val kidKndHashValue = kidKnd
        var hash = 0
        val result = keyFun.hashCode() * 31
        if (kidKndHashValue != null) {
            hash = kidKndHashValue.hashCode()
        }

        return ((result + hash) * 31 + jwk.hashCode())
    }

    /**
     * Interleaves three interned pieces from decryptString with the field values and a closing
     * parenthesis. String concatenation renders a null kidKnd as "null".
     */
    override fun toString(): String {
        val array = intArrayOf()
        val result = arrayOfNulls<Any>(1)
        decryptString(true, StringUtil2.decodeStringSecure("20531"), array, result)
        val start = (result[0] as String).intern()
        val keyFunValue = keyFun
        val array2 = intArrayOf()
        val result2 = arrayOfNulls<Any>(1)
        decryptString(false, "", array2, result2)
        val secondIntern = (result2[0] as String).intern()
        val kidKndValue = kidKnd
        val array3 = intArrayOf()
        val result3 = arrayOfNulls<Any>(1)
        decryptString(true, StringUtil2.decodeStringSecure("20532"), array3, result3)
        val secondString = (result3[0] as String).intern()
        val jwkValue = jwk
        val closing = ")"
        return start + keyFunValue + secondIntern + kidKndValue + secondString + jwkValue + closing
    }
}
