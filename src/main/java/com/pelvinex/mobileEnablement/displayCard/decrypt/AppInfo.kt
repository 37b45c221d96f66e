/*
 * Formats an AppInfo as text whose three labels are rebuilt at runtime by decodeString instead of
 * being held as plain fields. toString decodes each label and joins the labels with version, os
 * and packageName. decodeString runs pairs of chars through 16 rounds. Each round calls a round
 * method, and each pair ends with a call to a cursor-advance method; both methods are loaded by
 * reflection through ResourceLoader, with their names produced by decodeBytes. The loaded methods
 * are kept in the shared ResourceLoader.methodCache, so each one is looked up only while its cache
 * key is empty and is reused after that.
 */
package com.pelvinex.mobileEnablement.displayCard.decrypt

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import app.strings.StringDecoder

/**
 * Equality and hashing come from all three constructor properties, while toString is replaced
 * below.
 */
data class AppInfo(val version: String, val os: String, val packageName: String) {

    /**
     * The result is the prefix label, version, OS label, os, package label and packageName, in
     * that order; the labels are decoded again on every call.
     */
    override fun toString(): String {
        // Each label length is a fixed count plus a library call on empty or zero input, and
        // decodeString keeps only that many leading chars of its output.
        val prefixLength = TextUtils.indexOf("", "", 0) + 29
        val prefix = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decode(""), prefixLength, prefix)
        // intern() makes equal label text share one pooled String instance across calls.
        val prefixText = (prefix[0] as String).intern()
        val version = this.version
        // Color.blue(0) masks the lowest byte of 0, giving 0, so this label is 5 chars.
        val osLabelLength = Color.blue(0) + 5
        val osLabel = arrayOfNulls<Any>(1)
        decodeString("", osLabelLength, osLabel)
        val osLabelText = (osLabel[0] as String).intern()
        val os = this.os
        // lastIndexOf finds no '0' in an empty string and returns -1, so this label is 14 chars.
        val packageLabelLength = TextUtils.lastIndexOf("", '0') + 15
        val packageLabel = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decode(""), packageLabelLength, packageLabel)
        return prefixText + version + osLabelText + os + (packageLabel[0] as String).intern() + packageName + ""
    }

    companion object {
        /**
         * Byte offsets that decodeBytes adds one at a time after its first byte.
         */
        private val data: ByteArray? = byteArrayOf()
        /**
         * The round keys are passed to the reflected round method as its fourth argument, while
         * the mix keys enter the shifted term of each half-round.
         */
        private val secondRoundKey: Char = '\u4dc0'
        private val firstMixKey: Char = '\u2d0e'
        private val firstRoundKey: Char = '\u7c56'
        private val secondMixKey: Char = '\u040a'

        // Decodes the input two chars at a time with 16 mixing rounds per pair; the round
        // function and the cursor step are resolved by reflection and cached by key.
        private fun decodeString(input: String?, length: Int, out: Array<Any?>) {
            // input!! throws NullPointerException on null, and the input length must be even
            // because each step reads the chars at position and position + 1.
            val processed = input!!.toCharArray()
            val cursor = Cursor2()
            val result = CharArray(processed.size)
            cursor.position = 0
            // The loop ends only when the reflected cursor call at the end of each pass moves
            // position past the input.
            while (cursor.position < processed.size) {
                val chunk = CharArray(2)
                chunk[0] = processed[cursor.position]
                chunk[1] = processed[cursor.position + 1]
                // baseKey restarts at 58224 for each pair and drops by 40503 per round: 58224,
                // then 17721, then -22782, and so on for 16 rounds.
                var baseKey: Int = 58224
                for (i in 0 until 16) {
                    val t1 = chunk[1]
                    val t2 = chunk[0]
                    // First half-round: chunk[0] plus baseKey is xored with chunk[0] shifted left
                    // 4 plus a 16-bit key made from firstMixKey xor a 64-bit constant. The round
                    // method combines this value with chunk[1], the shifted value and the round
                    // key, and its result replaces chunk[1].
                    val mixed = (t2.code + baseKey) xor ((t2.code shl 4) + (firstMixKey.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
                    val shifted = t2.code ushr 5
                    val roundKey = firstRoundKey
                    val cache = ResourceLoader.methodCache
                    val first: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = t1.code
                        // Both half-rounds use the same cache key, so whichever branch fills it
                        // first supplies the method for both.
                        var method = cache[-220918014]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            // complexToFloat(0) is 0.0f, so the first argument here is char 0.
                            val loaded = ResourceLoader.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                47 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                1321 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val low: Byte = 0
                            val high: Byte = (low + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // decodeBytes(0, 1, -1) gives length 1 and a first value of 105 - 8 =
                            // 97, so it returns a one-char name without reading data.
                            decodeBytes(low.toShort(), high, (-high).toByte().toInt(), name)
                            val types = arrayOfNulls<Class<*>>(4)
                            val intType = Int::class.javaPrimitiveType
                            types[0] = intType
                            types[1] = intType
                            types[2] = intType
                            types[3] = intType
                            // getMethod needs the exact signature, which is four primitive int
                            // parameters.
                            method = loaded.getMethod(name[0] as String, *types)
                            cache[-220918014] = method
                        }
                        first = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exceptions in
                        // InvocationTargetException, so rethrowing the cause surfaces the round
                        // method's own exception.
                        throw e.cause ?: e
                    }
                    chunk[1] = first
                    val other = chunk[0]
                    // The second half-round mirrors the first, using the new chunk[1] and
                    // secondMixKey, and writes chunk[0], so each round updates both chars in turn.
                    val mixedSecond = (first.code + baseKey) xor ((first.code shl 4) + (secondMixKey.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
                    val shiftedSecond = first.code ushr 5
                    val roundKeySecond = secondRoundKey
                    val second: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKeySecond.code
                        args[2] = shiftedSecond
                        args[1] = mixedSecond
                        args[0] = other.code
                        var method = cache[-220918014]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                (android.os.Process.myPid() shr 22).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1321
                            ) as Class<*>
                            val low: Byte = 0
                            val high: Byte = (low + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(low.toShort(), high, (-high).toByte().toInt(), name)
                            val types = arrayOfNulls<Class<*>>(4)
                            val intType = Int::class.javaPrimitiveType
                            types[0] = intType
                            types[1] = intType
                            types[2] = intType
                            types[3] = intType
                            method = loaded.getMethod(name[0] as String, *types)
                            cache[-220918014] = method
                        }
                        second = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    chunk[0] = second
                    baseKey -= 40503
                }
                val at = cursor.position
                // The decoded pair goes back into the same two slots it was read from.
                result[at] = chunk[0]
                result[at + 1] = chunk[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ResourceLoader.methodCache
                    var method = cache[-657481503]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        // complexToFloat(0) is 0.0f, and with measure spec 0 both resolveSize and
                        // getMode return 0, so the arguments are char 60250, 47 and 1228.
                        val loaded = ResourceLoader.loadClass(
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 60250).toChar(),
                            View.resolveSize(0, 0) + 47,
                            1228 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val low: Byte = 0
                        val high: Byte = low
                        val name = arrayOfNulls<Any>(1)
                        // decodeBytes(0, 0, -1) gives a one-char name with code 105.
                        decodeBytes(low.toShort(), high, (high - 1).toByte().toInt(), name)
                        // The cursor method takes two Object parameters, and the same cursor is
                        // passed for both.
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-657481503] = method
                    }
                    // Advances the cursor to the next char pair
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, and length must not exceed the input size or
            // the String constructor throws.
            out[0] = String(result, 0, length)
        }

        // Builds a short name from a base value and the running offsets in data
        private fun decodeBytes(lengthKey: Short, baseKey: Byte, start: Int, out: Array<Any?>) {
            // Reads of data start at start + 5, because index is incremented before each read.
            var index = start + 4
            val source = data
            // The length is 1 - 2 * lengthKey, so lengthKey 0 gives 1 byte and lengthKey -1 gives
            // 3 bytes.
            val length = 1 - lengthKey * 2
            // The first byte is 105 - 8 * baseKey; each later byte is the previous value plus the
            // next data byte, cut to 8 bits when stored.
            var acc = 105 - baseKey * 8
            val bytes = ByteArray(length)
            val last = length - 1
            var pos: Int
            // With null data, the first value is shifted by last.
            if (source == null) {
                pos = 0
                acc = last + acc
            } else {
                pos = 0
            }
            while (true) {
                index++
                bytes[pos] = acc.toByte()
                if (pos == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, from 0 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = source!![index]
                pos++
                acc = next + acc
            }
        }

    }
}
