/*
 * Produces one string on demand: invoke calls envName, which takes encoded text from
 * StringDecoder, runs it through decodeString with a key built from the thread priority, and
 * returns the interned result. decodeString makes two passes over a Span, calling helper methods
 * resolved by reflection and cached in ResourceLoader.registry. The cursor fields are shared step
 * counters that every method rewrites. xorKey must be set before decoding, which the init block
 * does on first access.
 */
package com.pelvinex.mobileEnablement.service

import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

internal object VdcaDev4VpnEnvConfigLambda : Function0<String> {
    /**
     * The cursors stay in 0..127 through % 128, and each method reads one cursor and writes
     * another.
     */
    private var cursorC: Int = 0
    private var cursorD: Int = 1
    private var cursorA: Int = 1
    private var xorKey: Long = 0
    private var cursorB: Int = 0

    init {
        initXorKey()
        val i = cursorA + 43
        cursorB = i % 128
    }

    internal fun initXorKey() {
        xorKey = 3208402632964998731L
    }

    /**
     * Decodes [encoded] with [key] through reflectively resolved helper methods
     * and stores the resulting string in out[0].
     */
    private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
        val i = cursorD + 23
        cursorC = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        // ls keeps one masked value per input character between the two passes.
        val cs = encoded.toCharArray()
        // span.high carries the key and span.low the position, and the same span is passed as both
        // helper arguments.
        val span = Span()
        span.high = key
        val ls = LongArray(cs.size)
        span.low = 0
        while (true) {
            val index = span.low
            val marker = StringDecoder.decodeStringSecure("20155")
            if (index < cs.size) {
                val c = cs[index]
                val registry = ResourceLoader.registry
                val longValue = try {
                    // C is resolved once under its registry key and is then reused for every later
                    // character and call.
                    var method = registry[-157907169]
                    if (method == null) {
                        val first = (TextUtils.indexOf(marker, '0') + 40019).toChar()
                        val second = 95 - AndroidCharacter.getMirror('0').code
                        // complexToFraction(0, 0, 0) is 0, so the third argument is 2304 - 0 =
                        // 2304.
                        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                        method = (ResourceLoader.getClassLoader(
                            first,
                            second,
                            2304 - (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1)
                        ) as Class<*>).getMethod("C", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        registry[-157907169] = method
                    }
                    (method as Method).invoke(null, c.code, span, span) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                // Each C result is XORed with both xorKey and the fixed mask before it is stored.
                ls[index] = longValue xor (xorKey xor 0xffd99870f685bac4uL.toLong())
                try {
                    var method = registry[-1193313705]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val first = (9456 - packedPosition.compareTo(0L)).toChar()
                        val second = 46 - ExpandableListView.getPackedPositionChild(0L)
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ResourceLoader.getClassLoader(
                            first,
                            second,
                            (if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1) + 93
                        ) as Class<*>).getMethod("I", Any::class.java, Any::class.java)
                        registry[-1193313705] = method
                    }
                    (method as Method).invoke(null, span, span)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = cursorC + 25
                cursorD = next % 128
                continue
            }
            // The second pass restarts at position 0 and keeps only the low 16 bits of each stored
            // value as a char.
            val decoded = CharArray(cs.size)
            span.low = 0
            while (true) {
                val position = span.low
                if (position < cs.size) {
                    decoded[position] = ls[position].toInt().toChar()
                    try {
                        val registry = ResourceLoader.registry
                        var method = registry[-1193313705]
                        if (method == null) {
                            val cpuTime = Process.getElapsedCpuTime()
                            method = (ResourceLoader.getClassLoader(
                                (cpuTime.compareTo(0L) + 9455).toChar(),
                                47 - TextUtils.indexOf(marker, marker, 0),
                                94 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>).getMethod("I", Any::class.java, Any::class.java)
                            registry[-1193313705] = method
                        }
                        (method as Method).invoke(null, span, span)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    continue
                }
                out[0] = String(decoded)
                return
            }
        }
    }

    override fun invoke(): String {
        val i = cursorB + 5
        cursorA = i % 128
        val result: String
        if (i % 2 == 0) {
            result = envName()
            11 / 0
        } else {
            result = envName()
        }
        val next = cursorB + 99
        cursorA = next % 128
        return result
    }

    /** Returns the decoded, interned environment value. */
    fun envName(): String {
        val i = cursorB + 115
        cursorA = i % 128
        val encoded = StringDecoder.decodeStringSecure("20156")
        val out = arrayOfNulls<Any>(1)
        if (i % 2 != 0) {
            // Thread priorities run from -20 to 19, so (p + 20) shr 6 is 0 and the key is 29629.
            decodeString(encoded, ((Process.getThreadPriority(0) + 20) shr 6) + 29629, out)
        } else {
            // Int shifts use the low five bits of the count; for priority 0 this is 19990 ushr 20,
            // which is 0.
            decodeString(encoded, 19990 ushr ((Process.getThreadPriority(1) ushr 89) - 108), out)
        }
        // intern returns the pooled instance, so repeated calls yield the same String object.
        val result = (out[0] as String).intern()
        // cursorB is updated last, which changes the parity that the next invoke and envName see.
        val next = cursorA + 27
        cursorB = next % 128
        if (next % 2 != 0) {
            69 / 0
        }
        return result
    }

}
