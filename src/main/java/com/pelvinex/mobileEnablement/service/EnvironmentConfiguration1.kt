/*
 * Produces one decoded string on request: invoke calls decodeValue, which runs decodeChars over
 * nine entries of decodedChars and interns the result. decodeChars maps each entry through two
 * reflected static methods, resolved once through ResourceLoader.loadClass and kept in
 * ResourceLoader.methodCache. It advances its Counter through a third reflected method, whose name
 * decodeBytes builds from encodedBytes. The object's init must run first, because it fills
 * encodedBytes, decodedChars and seedValue and resets the counters. The counter fields pick
 * branches by parity, and with their starting values the branches that throw NullPointerException
 * or divide by zero are never reached.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Implements Function0 with arity 0, so it can be passed wherever a () -> Any is expected; calling
 * it returns the decoded string.
 */
internal object EnvironmentConfiguration1 : Lambda<Any>(0), Function0<Any> {
    /**
     * Byte source read by decodeBytes, starting at index key; initEncodedBytes sets it to an empty
     * array during init.
     */
    @JvmField
    var encodedBytes: ByteArray? = null

    @JvmField
    var xorKey: Int = 0

    /**
     * Input table that decodeChars reads at offset + index; initTables resets it.
     */
    private var decodedChars: CharArray = CharArray(0)
    /**
     * Passed as the third argument to the per-character mixing method on every step, so changing
     * it changes every decoded character.
     */
    private var seedValue: Long = -3899875271902937573L
    /**
     * stateB is only ever assigned 0, so stateB + 67 and stateB + 111 in decodeChars stay odd and
     * the even branches there never run; stateA receives the step results.
     */
    private var stateB = 0
    private var stateA = 1
    /**
     * stepC and stepD carry parity between invoke and decodeValue; stepD starts at 1 and stays
     * odd.
     */
    private var stepC = 0
    private var stepD = 1

    /**
     * Byte source, counters and tables are all set before the parity check at the end of this
     * block.
     */
    init {
        initEncodedBytes()

        stateB = 0
        stateA = 1
        stepC = 0
        stepD = 1

        initTables()

        // With stepD = 1, stepD + 59 is 60, which is even, so stepC becomes 60 and init finishes
        // without throwing.
        stepC = (stepD + 59) % 128
        if ((stepD + 59) % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Resets the character table and the seed to their starting values; called from init.
     */
    internal fun initTables() {
        decodedChars = CharArray(0)
        seedValue = -3899875271902937573L
    }

    // Reflected methods are cached in ResourceLoader.methodCache under fixed keys.
    private fun decodeChars(len: Int, xorSeed: Char, offset: Int, out: Array<Any?>) {
        // Fills out[0] with a string of len characters in two passes: the first turns each
        // decodedChars entry into a long, the second keeps each long's low 16 bits as a char. The
        // Counter i is handed to the reflected step method, which is the only thing that moves
        // i.count forward.
        val i = Counter()
        val values = LongArray(len)

        i.count = 0
        // This loop ends only when i.count reaches len, and nothing in it changes i.count except
        // the reflected call made with i at the end of each branch.
        while (true) {
            val index = i.count
            // probe only feeds the loadClass argument arithmetic through TextUtils.indexOf and
            // lastIndexOf, and it is decoded again on every pass of this loop.
            val probe = StringDecoder.decodeStringSecure("21080")
            if (index < len) {
                val step = stateB + 67
                stateA = step % 128
                val parity = step % 2
                val methodName = StringDecoder.decodeStringSecure("21081")
                // Because stateB is always 0, step is 67 and parity is 1, so this block is skipped
                // and the code after it handles every character.
                if (parity == 0) {
                    val ch = decodedChars[offset shl index]
                    val cache: MutableMap<Int, Any>
                    val t: Long
                    try {
                        val args = arrayOf<Any?>(ch.code)
                        cache = ResourceLoader.methodCache
                        var method = cache[-199819749]
                        if (method == null) {
                            // Class and method are resolved only when the cache has no entry for
                            // the key, so loadClass and getMethod run once per key across all
                            // calls.
                            val classKey = (-1 - Process.getGidForName(probe)).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            method = (ResourceLoader.loadClass(
                                classKey,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 46,
                                1977 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>).getMethod(methodName, Int::class.java)
                            cache[-199819749] = method
                        }
                        // The looked-up method takes the character code as an Int and must return
                        // a Long; any other return type fails the cast.
                        t = (method as Method).invoke(null, *args) as Long
                    } catch (e1: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the original exception; the wrapper itself is
                        // rethrown only when it has no cause.
                        val cause = e1.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e1
                    }

                    val counter = i.count.toLong()
                    val state = seedValue
                    val x: Long
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = xorSeed.code
                        args[2] = state
                        args[1] = counter
                        args[0] = t
                        // Both branches share this cache key, so whichever branch runs first fills
                        // it for the other.
                        var method = cache[-1469327076]
                        if (method == null) {
                            val klass = ResourceLoader.loadClass(
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 18398).toChar(),
                                46 - TextUtils.indexOf(probe, '0'),
                                2209 - TextUtils.lastIndexOf(probe, '0', 0)
                            ) as Class<*>
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.java
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.java
                            method = klass.getMethod("", *types)
                            cache[-1469327076] = method
                        }
                        x = (method as Method).invoke(null, *args) as Long
                    } catch (e1: Throwable) {
                        val cause = e1.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e1
                    }

                    values[index] = x

                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = i
                        args[0] = i
                        var method = cache[-2015086892]
                        if (method == null) {
                            val klass1 = ResourceLoader.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                47 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                TextUtils.indexOf(probe, '0', 0) + 1601
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // The step method's name comes from decodeBytes with all-zero
                            // arguments, which always yields a one-character string.
                            decodeBytes(zero.toShort(), zero, zero, name)
                            method = klass1.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-2015086892] = method
                        }
                        (method as Method).invoke(null, *args)
                        // continue restarts the loop, which rereads i.count after the reflected
                        // call has changed it.
                        continue
                    } catch (e1: Throwable) {
                        val cause = e1.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e1
                    }
                }

                // Each character is taken at offset + index, so decodedChars must hold at least
                // offset + len entries or this throws ArrayIndexOutOfBoundsException.
                val ch = decodedChars[offset + index]
                val cache: MutableMap<Int, Any>
                val rawA: Long
                try {
                    val args = arrayOf<Any?>(ch.code)
                    cache = ResourceLoader.methodCache
                    var method = cache[-199819749]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ResourceLoader.loadClass(
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            47 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 1977
                        ) as Class<*>).getMethod(methodName, Int::class.java)
                        cache[-199819749] = method
                    }
                    rawA = (method as Method).invoke(null, *args) as Long
                } catch (e1: Throwable) {
                    val cause = e1.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e1
                }

                // The mixing arguments are, in order, the raw value, the loop position, seedValue
                // and the code of xorSeed; the method returns the decoded long.
                val counter = i.count.toLong()
                val seed = seedValue
                val x: Long
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = xorSeed.code
                    args[2] = seed
                    args[1] = counter
                    args[0] = rawA
                    var method = cache[-1469327076]
                    if (method == null) {
                        val classKey = (TextUtils.lastIndexOf(probe, '0') + 18399).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val klass = ResourceLoader.loadClass(
                            classKey,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 46,
                            2210 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val types = arrayOfNulls<Class<*>>(4)
                        val longType = Long::class.java
                        types[0] = longType
                        types[1] = longType
                        types[2] = longType
                        types[3] = Int::class.java
                        method = klass.getMethod("", *types)
                        cache[-1469327076] = method
                    }
                    x = (method as Method).invoke(null, *args) as Long
                } catch (e1: Throwable) {
                    val cause = e1.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e1
                }

                // Only the low 16 bits of this long survive, in the second pass.
                values[index] = x

                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = i
                    args[0] = i
                    var method = cache[-2015086892]
                    if (method == null) {
                        val klass1 = ResourceLoader.loadClass(
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
                            1600 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), zero, zero, name)
                        method = klass1.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, *args)
                    continue
                } catch (e1: Throwable) {
                    val cause = e1.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e1
                }
            }

            // Second pass: the counter is reset to 0 and advanced again by the same reflected step
            // method.
            val result = CharArray(len)
            i.count = 0
            while (true) {
                val pos = i.count
                if (pos >= len) {
                    out[0] = String(result)
                    return
                }
                // stateB + 111 is 111 and odd, so the even branch that ends in
                // NullPointerException is skipped.
                val step = stateB + 111
                stateA = step % 128
                if (step % 2 == 0) {
                    result[pos] = values[pos].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = i
                        args[0] = i
                        val cache: MutableMap<Int, Any> = ResourceLoader.methodCache
                        var method = cache[-2015086892]
                        if (method == null) {
                            val klass2 = ResourceLoader.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                TextUtils.lastIndexOf(probe, '0') + 48,
                                1599 - TextUtils.indexOf(probe, '0', 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toShort(), zero, zero, name)
                            method = klass2.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-2015086892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e1: Throwable) {
                        val cause = e1.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e1
                    }
                    throw NullPointerException()
                }

                // Converting through Int to Char keeps the low 16 bits; a value of 0x10041, for
                // example, becomes the char with code 0x41.
                result[pos] = values[pos].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = i
                    args[0] = i
                    val cache: MutableMap<Int, Any> = ResourceLoader.methodCache
                    var method = cache[-2015086892]
                    if (method == null) {
                        val klass2 = ResourceLoader.loadClass(
                            Color.green(0).toChar(),
                            47 - (ViewConfiguration.getTapTimeout() shr 16),
                            1600 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), zero, zero, name)
                        method = klass2.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e1: Throwable) {
                    val cause = e1.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e1
                }

                stateA = (stateB + 55) % 128
            }
        }
    }

    /**
     * Builds a string of 1 - 4 * len bytes: key starts at 3 - 3 * seed and indexes encodedBytes,
     * base starts at 112 - 3 * mask, and each output byte is the current base, after which base
     * drops by the next encoded byte. With len 0 the size is 1, so one byte is written and
     * encodedBytes is never read.
     */
    private fun decodeBytes(seed: Short, mask: Byte, len: Byte, out: Array<Any?>) {
        var key = 3 - seed * 3
        val arr = encodedBytes
        val size = 1 - len * 4
        var base = 112 - mask * 3
        val result = ByteArray(size)
        var idx: Int
        // When encodedBytes is null, base is first lowered by key; seed 0, for example, gives key
        // 3 and takes base from 112 to 109.
        if (arr == null) {
            idx = 0
            base = -key + base
        } else {
            idx = 0
        }
        while (true) {
            val next = idx + 1
            result[idx] = base.toByte()
            key++
            if (next == size) {
                // The String(byte[], int) constructor with high byte 0 maps each byte b to the
                // char with code b and 0xff, so every byte gives one char from 0 to 255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // key is incremented before this read, so with seed 0 the first encoded byte used is
            // at index 4.
            val b = arr!![key]
            idx = next
            base = -b + base
        }
    }

    /**
     * Sets the byte source and xorKey; runs first in init, before decodeBytes can be called.
     */
    private fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        xorKey = 188
    }

    /**
     * stepD starts at 1, so stepD + 73 is even and the else branch runs. decodeValue leaves stepC
     * at (stepD + 119) % 128, which is even when stepD is odd because 128 is even. stepC + 125 is
     * then odd, and the new stepD is odd again: 1 gives stepC 120 and stepD 117. Neither
     * NullPointerException is therefore reached.
     */
    override fun invoke(): Any {
        stepC = (stepD + 73) % 128
        return if ((stepD + 73) % 2 != 0) {
            decodeValue()
            throw NullPointerException()
        } else {
            val s = decodeValue()
            stepD = (stepC + 125) % 128

            if ((stepC + 125) % 2 == 0) {
                throw NullPointerException()
            }
            s
        }
    }

    /**
     * Asks decodeChars for Color.red(0) + 9 characters, which is 9 because the red component of 0
     * is 0. The result is interned, so equal results share one String instance.
     */
    fun decodeValue(): String {
        stepC = (stepD + 99) % 128
        val out = arrayOfNulls<Any>(1)
        decodeChars(
            Color.red(0) + 9,
            (16447 - KeyEvent.getDeadChar(0, 0)).toChar(),
            KeyEvent.keyCodeFromString(""),
            out
        )
        val s = (out[0] as String).intern()
        stepC = (stepD + 119) % 128
        // stepD is odd on every call, so stepD + 119 is even and the method returns here.
        if ((stepD + 119) % 2 == 0) return s
        6 / 0
        return s
    }

}
