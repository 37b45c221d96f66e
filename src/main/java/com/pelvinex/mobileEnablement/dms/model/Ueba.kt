/*
 * Ueba is a serializable model of three nullable fields that Gson maps from the JSON keys in its
 * SerializedName annotations. Its companion keeps counters that are shared by every instance, and
 * equals, hashCode, toString and transformText rewrite them modulo 128 as they run. toString
 * builds its text from segments produced by transformText, placed between the field values.
 * transformText shifts each char, maps it through a static method found by reflection and cached
 * in ResourceLoader.methodCache, then can rotate and reverse the array.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader

import app.strings.StringUtil2

import java.io.Serializable
import java.lang.reflect.Method

/**
 * The explicit equals, hashCode and toString below replace the ones a data class would generate,
 * so all three touch the shared counters.
 */
data class Ueba(

    @SerializedName("ueba_source") val uebaSource: UebaSource? = null,
    @SerializedName("ueba_id") val uebaId: String? = null,
    @SerializedName("ueba_data") val uebaData: String? = null

) : Serializable {
    /**
     * Every write to these counters is reduced modulo 128, so once written they stay in 0..127;
     * there is no synchronization around them.
     */
    companion object {
        private var cycleCounterHigh: Int = 0
        private var cycleCounter: Int = 1
        private var cycleBase: Int = 0
        /**
         * lookupKey is never reassigned here; it is only passed as the second int argument to the
         * reflective mapping call.
         */
        private var lookupKey: Int = -870303065
        private var cycleOffset: Int = 1

        /**
         * Restores an obfuscated text: every char is shifted, mapped through a reflectively
         * loaded method, and the result is then optionally rotated and reversed.
         */
        private fun transformText(length: Int, reverse: Boolean, input: String?, shift: Int, rotation: Int): String {
            // With a null input, source stays null, so any length above zero makes the loop throw
            // at the !! dereference; a length of zero returns an empty string.
            val source: CharArray?
            if (input != null) {
                val cycleCount = cycleCounterHigh + 73
                cycleCounter = cycleCount % 128
                source = input.toCharArray()
            } else {
                source = null
            }
            // The Triple carries the loop position (index), the char being read (current) and the
            // rotation amount (offset). The same object is handed to the reflective advance call,
            // which is how index moves forward.
            val state = Triple()
            // Output size comes from length, not from input, so input must hold at least length
            // chars or indexing throws.
            var result = CharArray(length)
            state.index = 0
            val cycleCount1 = cycleCounterHigh + 87
            cycleCounter = cycleCount1 % 128
            var methodName = StringUtil2.decodeStringSecure("")
            // The loop body never increments state.index itself; progress depends on the advance
            // call further down.
            while (state.index < length) {
                val index = state.index
                state.current = source!![index]
                // For example, shift 140 applied to 'A' (code 65) gives code 205, which is then
                // passed to the mapping method.
                val shifted = (shift + state.current.code).toChar()
                result[index] = shifted
                val cache = ResourceLoader.methodCache
                try {
                    // The Method is looked up once under a fixed cache key; later iterations and
                    // calls reuse it and skip loadClass and getMethod.
                    var decode = cache[-1507955355]
                    if (decode == null) {
                        val loaderClass = ResourceLoader.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 47,
                            2257 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        decode = loaderClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1507955355] = decode
                    }
                    // A null receiver means a static method taking two ints; its Char result
                    // overwrites the shifted value just stored.
                    result[index] = (decode as Method).invoke(null, shifted.code, lookupKey) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps reflection's InvocationTargetException, so
                    // callers see the exception raised inside the invoked method.
                    throw e.cause ?: e
                }
                // advances state.index
                try {
                    var advance = cache[-113518548]
                    if (advance == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        // This lookup is cached under the second key, which the reverse loop below
                        // reads as well.
                        advance = (ResourceLoader.loadClass(
                            ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toChar(),
                            47 - (ViewConfiguration.getEdgeSlop() shr 16),
                            Color.red(0) + 2257
                        ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                        cache[-113518548] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                methodName = StringUtil2.decodeStringSecure("")
            }
            // Rotates left by rotation places: for "abcde" and rotation 2, "ab" moves to positions
            // 3..4 and "cde" to 0..2, giving "cdeab". A rotation above length gives arraycopy a
            // negative length and throws.
            if (rotation > 0) {
                state.offset = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.offset, state.offset)
                System.arraycopy(copy, state.offset, result, 0, length - state.offset)
            }
            // Reversal writes into a fresh array and swaps it in only after the loop, so reads
            // from result are not disturbed by writes.
            if (reverse) {
                val cycleCount2 = cycleCounter + 1
                cycleCounterHigh = cycleCount2 % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val cycleCount3 = cycleCounterHigh + 39
                    cycleCounter = cycleCount3 % 128
                    // The branch depends on the parity of a shared counter, so which one runs can
                    // differ between calls.
                    if (cycleCount3 % 2 == 0) {
                        reversed[index] = result[(length ushr index) / 1]
                        try {
                            val cache = ResourceLoader.methodCache
                            var advance = cache[-113518548]
                            // The method under this key was normally cached by the first loop, so
                            // these loadClass arguments are evaluated only when the cache is still
                            // empty.
                            if (advance == null) {
                                advance = (ResourceLoader.loadClass(
                                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                    TextUtils.getTrimmedLength("") + 47,
                                    2256 - ExpandableListView.getPackedPositionChild(0L)
                                ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                                cache[-113518548] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // The mirrored read: with length 4, index 0 reads result[3] and index 3
                        // reads result[0].
                        reversed[index] = result[length - index - 1]
                        try {
                            val cache = ResourceLoader.methodCache
                            var advance = cache[-113518548]
                            if (advance == null) {
                                advance = (ResourceLoader.loadClass(
                                    View.MeasureSpec.getMode(0).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 47,
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 2257
                                ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                                cache[-113518548] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                val cycleCount4 = cycleCounterHigh + 47
                cycleCounter = cycleCount4 % 128
                result = reversed
            }
            return String(result)
        }
    }

    override fun equals(other: Any?): Boolean {
        val base = cycleBase
        val cycleCount = base + 45
        cycleOffset = cycleCount % 128
        // Checks run in a fixed order (identity, type, uebaSource, uebaId, uebaData), and each
        // early return updates a different counter.
        if (this === other) {
            return true
        }
        if (other !is Ueba) return false

        if (uebaSource != other.uebaSource) {
            val cycleCount1 = base + 87
            cycleOffset = cycleCount1 % 128
            return false
        }
        if (uebaId != other.uebaId) {
            val cycleCount2 = cycleOffset + 1
            cycleBase = cycleCount2 % 128
            return false
        }
        if (uebaData != other.uebaData) {
            val cycleCount3 = cycleOffset + 77
            cycleBase = cycleCount3 % 128
            return false
        }
        val cycleCount4 = cycleOffset + 113
        cycleBase = cycleCount4 % 128
        if (cycleCount4 % 2 != 0) {
            // throws ArithmeticException
            val quotient = 89 / 0
            return true
        }
        return true
    }

    override fun hashCode(): Int {
        // Fields are combined with the usual multiplier 31: with hashes s, i and d the result is
        // 961s + 31i + d, and a null uebaSource or uebaId contributes 0.
        var result = uebaSource?.hashCode() ?: run {
            val cycleCount = cycleBase + 37
            cycleOffset = cycleCount % 128
            0
        }
        result = 31 * result + (uebaId?.hashCode() ?: run {
            val cycleCount = cycleBase + 67
            cycleOffset = cycleCount % 128
            0
        })
        result = 31 * result + (uebaData?.hashCode() ?: run {
            val cycleCount = cycleBase + 31
            cycleOffset = cycleCount % 128
            if (cycleCount % 2 == 0) 1 else 0
        })
        return result
    }

    override fun toString(): String {
        // This local named StringBuilder shadows the class name for the rest of the method. Each
        // decoded segment is interned, so equal segments share one String instance.
        val StringBuilder = StringBuilder(
            transformText(
                ExpandableListView.getPackedPositionType(0L) + 16,
                false,
                StringUtil2.decodeStringSecure(""),
                (ViewConfiguration.getEdgeSlop() shr 16) + 140,
                PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 13
            ).intern()
        )
        // Field values are appended through their own toString, and a null field appears as the
        // text "null".
        StringBuilder.append(uebaSource).append(
            transformText(
                AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 9,
                false,
                "",
                125 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6
            ).intern()
        ).append(uebaId)
            .append(
                transformText(
                    StringUtil2.decodeStringSecure("").let { TextUtils.indexOf(it, it) } + 11,
                    false,
                    "",
                    Gravity.getAbsoluteGravity(0, 0) + 129,
                    (Process.myTid() shr 22) + 1
                ).intern()
            ).append(uebaData).append("")
        // This counter update happens after the text is built and does not change the returned
        // string.
        val cycleCount3 = cycleOffset + 35
        cycleBase = cycleCount3 % 128
        return StringBuilder.toString()
    }
}
