/*
 * Turns app lifecycle start and stop events into log lines and on/off switching of the in-app core
 * and its analytics gateway. Each callback first builds its log text by passing an encoded string
 * to decrypt, which runs a 16-round, two-char block cipher over it. decrypt finds its round
 * function and cursor-advance step by reflection through ResourceLoader and keeps them in
 * ResourceLoader.methodCache, so only the first lookup of each pays the reflection cost.
 * decodeName supplies the method names for those lookups.
 */
package com.pelvinex.mobileEnablement.inAppCore

import android.graphics.ImageFormat
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.LifecycleObserver
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

/**
 * Its methods run only once an instance is added to a Lifecycle, which happens outside this class.
 */
class VisaInAppCoreApplicationObserver : LifecycleObserver {
    /**
     * Runs on the observed lifecycle's ON_STOP event, so the core is switched off while the app is
     * in the background.
     */
    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
    fun onBackground() {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The conditional is the sign of the boot clock, which is positive once the device has
        // booted, so length comes out as 24.
        val length = 25 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        // decrypt hands back its text through the one-slot array rather than a return value.
        decrypt("", length, out)
        Logger.log((out[0] as String).intern())
        // Logging comes first, then the core is disabled, and only then is analytics told the app
        // left the foreground.
        com.pelvinex.mobileEnablement.module.inAppCore.InAppCoreInitializer.disable()
        com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway.onForeground(false)
    }

    /**
     * Runs on ON_START and mirrors onBackground, enabling the core before analytics is told the
     * app is in the foreground.
     */
    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
    fun onForeground() {
        // The length depends on a group id looked up at run time, so it can differ from device to
        // device.
        val length = 23 - android.os.Process.getGidForName(StringDecoder.decode(""))
        val out = arrayOfNulls<Any>(1)
        decrypt("", length, out)
        Logger.log((out[0] as String).intern())
        com.pelvinex.mobileEnablement.module.inAppCore.InAppCoreInitializer.enable()
        com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway.onForeground(true)
    }

    /**
     * Shared by every instance, so the keys, the name table and TAG exist once per process.
     */
    companion object {
        // Equals 0xeb6b8ba17368abcb as a signed long.
        private const val KEY_MASK = -0x1494745e8c975435L

        /**
         * decodeName reads this table as a run of differences, but only when it is asked for more
         * than one character.
         */
        private var nameTable: ByteArray? = byteArrayOf()

        /**
         * These four chars are fixed keys: roundKey1 and roundKey2 are passed to the round
         * function, and mixKey1 and mixKey2 go into the mix terms after masking.
         */
        private val roundKey2: Char = '\u22d0'
        private val mixKey1: Char = '\uefbb'
        private val roundKey1: Char = '\u2f84'
        private val mixKey2: Char = '\ufd99'

        /**
         * Computed once, when the companion object is first initialized.
         */
        private val TAG: String = run {
            val length = KeyEvent.getModifierMetaStateMask().toByte() + 33
            val out = arrayOfNulls<Any>(1)
            decrypt(StringDecoder.decode(""), length, out)
            (out[0] as String).intern()
        }

        /**
         * Decrypts [encoded] in blocks of two chars with 16 rounds each; the round function and the
         * cursor step are looked up reflectively and cached. The first [length] chars go to out[0].
         */
        private fun decrypt(encoded: String, length: Int, out: Array<Any?>) {
            // The loop reads source two chars at a time, so encoded needs an even length.
            val source = encoded.toCharArray()
            val cursor = Cursor2()
            val result = CharArray(source.size)
            // decrypt is only finished once the reflective step has moved this position to
            // source.size or beyond.
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < source.size) {
                var index = cursor.position
                block[0] = source[index]
                index++
                block[1] = source[index]
                // sum starts at 58224 and drops by 40503 each round: 17721 after round one, −22782
                // after round two, and so on through int arithmetic.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val firstMix = (left.code + sum) xor
                        ((left.code shl 4) + (mixKey1.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val firstShift = left.code ushr 5
                    val cache = ResourceLoader.methodCache
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, firstMix, firstShift, roundKey1.code)
                        // Both half-rounds share cache key −220918014, so whichever lookup runs
                        // first stores the method that every later half-round uses.
                        var method: Any? = cache[-220918014]
                        if (method == null) {
                            val ownerChar = (android.os.Process.myTid() shr 22).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ResourceLoader.loadClass(
                                ownerChar,
                                48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1321
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            // With count 0 the name is a single byte taken from seed alone, so
                            // nameTable is not read.
                            decodeName(0, 0, 0, nameOut)
                            val intType = Int::class.java
                            method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            cache[-220918014] = method
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps what the callee throws in InvocationTargetException,
                        // and unwrapping it lets the callee's own exception reach the caller.
                        throw e.cause ?: e
                    }
                    // This is the Feistel-style order: the new right half is computed from the
                    // left one, then the new left half from that new right one.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val secondMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (mixKey2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val secondShift = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(currentLeft.code, secondMix, secondShift, roundKey2.code)
                        var method: Any? = cache[-220918014]
                        if (method == null) {
                            val ownerChar = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            val ownerIndex = ImageFormat.getBitsPerPixel(0) + 48
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ResourceLoader.loadClass(
                                ownerChar,
                                ownerIndex,
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1320
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            val intType = Int::class.java
                            method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            cache[-220918014] = method
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    // The round constant is subtracted only after both halves are updated, so each
                    // half of a round sees the same sum.
                    sum -= 40503
                }
                val position = cursor.position
                // Output chars go to the same positions as their input chars, so result stays
                // aligned with source.
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    // The same Cursor2 is passed as both arguments, and this step is the only
                    // thing that moves the loop forward.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[-657481503]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ResourceLoader.loadClass(
                            ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 60250).toChar(),
                            47 - View.getDefaultSize(0, 0),
                            (ViewConfiguration.getTouchSlop() shr 8) + 1228
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // Seed 1 selects a different one-byte name from the round function's seed
                        // 0.
                        decodeName(0, 0, 1, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-657481503] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length may not exceed the number of decrypted chars, or the String constructor
            // throws.
            out[0] = String(result, 0, length)
        }

        /** Builds a method name from [nameTable] by running differences; the result goes to out[0]. */
        private fun decodeName(count: Short, offset: Byte, seed: Int, out: Array<Any?>) {
            // offset shifts the start of the table walk back three bytes per unit, and count sets
            // the output length as count × 3 + 1.
            var index = 3 - offset * 3
            val table = nameTable
            var value = seed * 8 + 97
            val size = count * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                // Only a null nameTable makes the start value be mirrored against last. The table
                // declared here starts as an empty array, not null.
                value = last + -value
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte straight to one char, so the name has exactly size
                    // chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Reached only when size is greater than 1. Each next byte is the previous value
                // minus a table entry.
                val next = table!![index]
                position++
                value += -next
            }
        }
    }
}
