/*
 * Keeps a process-wide map from string keys to RegistryEntry objects, filled by register and read
 * by lookup, whose default key and missing-key message come from decodeString. decodeString gets a
 * length, a start position and a first character by calling static methods found through
 * reflection. Each Method is cached in ResourceLoader.registry under a fixed integer, so it is
 * resolved only on first use, with its name built by decodeMethodName. The remaining characters
 * are derived one by one from byteTable or shortTable. The flowCounter/flowState and
 * decodeCounter/decodeState pairs advance modulo 128 on each call, and their parity selects
 * branches, so results depend on the order of earlier calls.
 */
package com.pelvinex.mobileEnablement.displayCard.keys

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * indexKey, lengthKey and table entries are XORed with this mask and then narrowed to Int, Short
 * or Byte before use, so only the low bits matter at each width.
 */
private const val XOR_MASK = 0x65aa2bd6a3acb876L

object Registry {
    /**
     * Source bytes read by decodeMethodName; init sets them through initTextBytes before any
     * decoding can run.
     */
    @JvmField
    var textBytes: ByteArray? = null
    @JvmField
    var textSeed: Int = 0
    /**
     * indexKey and lengthKey are XORed with XOR_MASK before use, while stepKey is passed unchanged
     * to the reflective first-character call.
     */
    private var indexKey = 0
    private var lengthKey = 0
    private var stepKey = 0
    /**
     * decodeString reads shortTable only when byteTable is null or when the parity check in
     * useBytes chooses it.
     */
    private var shortTable: ShortArray? = null
    private var byteTable: ByteArray? = null
    /**
     * Each step adds a constant to one field of a pair, stores the sum mod 128 in the partner
     * field, and tests the parity of the unreduced sum.
     */
    private var decodeCounter = 0
    private var decodeState = 1
    private var flowCounter = 0
    private var flowState = 1
    /**
     * Backing map for register and lookup; registering an existing key replaces the earlier entry.
     */
    private val registry = HashMap<String, RegistryEntry>()

    /**
     * The tables are set first. The platform calls that follow have their results discarded, and
     * only the final flowState update changes state: with flowCounter still 0, flowState becomes
     * 45.
     */
    init {
        initTextBytes()
        initTables()
        ViewConfiguration.getTapTimeout()
        KeyEvent.getMaxKeyCode()
        SystemClock.elapsedRealtime()
        ExpandableListView.getPackedPositionGroup(0L)
        AudioTrack.getMinVolume()
        val step = flowCounter + 45
        flowState = step % 128
    }

    /**
     * When no key is passed, the default is the interned result of decodeString, with arguments
     * derived from timeouts and from process and thread ids.
     */
    fun lookup(key: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeString(
            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3).toShort(),
            -961638622 - (Process.myPid() shr 22),
            (Process.myTid() shr 22) + 1999512650,
            -18 - TextUtils.indexOf("", '0', 0, 0),
            ((Process.myTid() shr 22) + 81).toByte(),
            out
        )
        (out[0] as String).intern()
    }): RegistryEntry {
        // Right after init, flowState is 45, so step is 146, flowCounter becomes 18, step is even
        // and mode is 62, which takes the map branch.
        val step = flowState + 101
        flowCounter = step % 128
        val mode = if (step % 2 != 0) 1 else 62
        val probe = StringDecoder.decode("17638")
        if (mode != 1) {
            val entry = registry[key]
            if (entry != null) {
                // A hit advances flowCounter again before the entry is returned.
                val next = flowState + 77
                flowCounter = next % 128
                return entry
            }
            // On a miss, decodeString builds a message prefix, and the Exception message is that
            // prefix followed by the key.
            val out = arrayOfNulls<Any>(1)
            decodeString(
                (115 - KeyEvent.keyCodeFromString(probe)).toShort(),
                -961638597 - TextUtils.indexOf(probe, probe),
                View.combineMeasuredStates(0, 0) + 1999512602,
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 17,
                (View.resolveSize(0, 0) - 115).toByte(),
                out
            )
            throw Exception((out[0] as String).intern() + key)
        }
        registry[key]
        throw NullPointerException()
    }

    /**
     * Stores obj under n. With flowCounter 18, flowState becomes 95 and next is 166, which is
     * even, so the method returns normally.
     */
    fun register(obj: RegistryEntry, n: String) {
        val step = flowCounter + 77
        flowState = step % 128
        registry[n] = obj
        val next = flowState + 71
        flowCounter = next % 128
        if (next % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Called from init; calling it again later replaces textBytes and textSeed while decoding may
     * still depend on them.
     */
    internal fun initTextBytes() {
        textBytes = byteArrayOf()
        textSeed = 83
    }

    /**
     * Called from init; sets the three keys and byteTable and leaves shortTable as it was.
     */
    internal fun initTables() {
        lengthKey = -1548961690
        indexKey = 729637776
        stepKey = -1694643899
        byteTable = byteArrayOf()
    }

    // Rebuilds an obfuscated string through reflective helpers and stores it in out[0].
    private fun decodeString(seed: Short, step: Int, offset: Int, lengthBase: Int, mask: Byte, out: Array<Any?>) {
        // lengthBase feeds the length call, offset fixes the table position, step goes to the
        // first-character call, and seed and mask alter every later character. The result goes
        // into out[0] and is empty when the length is not positive.
        val chars = CharPair()
        val builder = StringBuilder()
        val baseKey = lengthKey
        val probe = StringDecoder.decode("17637")
        // The length comes from a static (Int, Int) method cached under 2026726859, called with
        // lengthBase and lengthKey; the same cached Method later yields the table index.
        var length = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = baseKey
            args[0] = lengthBase
            val methods = ResourceLoader.registry
            var method = methods[2026726859]
            // Only on first use are the owner class resolved and the method name built; the Method
            // is then stored for all later calls.
            if (method == null) {
                val symbol = (View.MeasureSpec.getMode(0) + 8146).toChar()
                val timeout = ViewConfiguration.getZoomControlsTimeout()
                val owner = ResourceLoader.resolveObject(
                    symbol,
                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 52,
                    341 - Process.getGidForName(probe)
                ) as Class<*>
                val first: Byte = 0
                val second = (first + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(first, second.toInt(), (-second).toByte().toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[2026726859] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps thrown exceptions, so rethrowing the cause gives callers the
            // original exception.
            throw e.cause ?: e
        }
        val fromTable: Int
        // A result of -1 means the length must be read from a table instead, and this path also
        // advances decodeState.
        if (length == -1) {
            val next = decodeCounter + 49
            decodeState = next % 128
            fromTable = 1
        } else {
            fromTable = 0
        }
        if (fromTable != 0) {
            // Each byteTable entry passes through a reflective (Int) method cached under
            // 1488790243. The converted array only decides which branch follows, because the later
            // read uses byteTable itself.
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (n in 0 until size) {
                    val value = table[n]
                    val decodedValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = ResourceLoader.registry
                        var method = methods[1488790243]
                        if (method == null) {
                            method = (ResourceLoader.resolveObject(
                                (MotionEvent.axisFromString(probe) + 1).toChar(),
                                45 - TextUtils.indexOf(probe, '0', 0),
                                2164 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methods[1488790243] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[n] = decodedValue
                }
                table = decoded
            }
            if (table != null) {
                val source = byteTable
                val base = indexKey
                // The index reuses the cached length method, this time with offset and indexKey.
                val index = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = base
                    args[0] = offset
                    val methods = ResourceLoader.registry
                    var method = methods[2026726859]
                    if (method == null) {
                        val owner = ResourceLoader.resolveObject(
                            (8146 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 53,
                            342 - TextUtils.getCapsMode(probe, 0, 0)
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toInt(), (-second).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[2026726859] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table byte and lengthKey are each XORed with the mask and narrowed, then
                // summed and narrowed to a byte, so the length lies in -128..127.
                length = ((source!![index].toLong() xor XOR_MASK).toInt().toByte()
                        + (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                // Without a byte table, the length is the shortTable entry at offset plus the
                // masked indexKey, narrowed to a short.
                length = ((shortTable!![offset + (indexKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK).toInt().toShort()
                        + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }
        // Non-positive lengths skip decoding, so out[0] becomes an empty string.
        if (length > 0) {
            // Reading starts at length - 2 past offset plus the masked indexKey, shifted by one
            // when the parity check sets adjust, and then moves downward.
            val start = offset + length - 2 + (indexKey.toLong() xor XOR_MASK).toInt()
            val adjust: Int
            if (fromTable != 0) {
                val next = decodeState + 77
                decodeCounter = next % 128
                adjust = if (next % 2 == 0) 1 else 0
            } else {
                adjust = 0
            }
            chars.position = start + adjust
            val key = stepKey
            // The reflective (Object, Int, Int, Object) method cached under 773915021 receives
            // chars, step, stepKey and builder and returns a StringBuilder. chars.current is then
            // appended as the first character.
            val result = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = key
                args[1] = step
                args[0] = chars
                val methods = ResourceLoader.registry
                var method = methods[773915021]
                if (method == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ResourceLoader.resolveObject(
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                        47 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        1506 - TextUtils.lastIndexOf(probe, '0')
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(first, second.toInt(), (second - 1).toByte().toShort(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods[773915021] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(chars.current)
            chars.previous = chars.current
            // This converted copy of byteTable only decides, through useBytes, which table the
            // loop reads; the loop itself indexes the stored arrays.
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                var n = 0
                while (n < size) {
                    val next = decodeCounter + 107
                    decodeState = next % 128
                    if (next % 2 == 0) {
                        decoded[n] = (table[n].toLong() and XOR_MASK).toInt().toByte()
                        n %= 1
                        continue
                    }
                    decoded[n] = (table[n].toLong() xor XOR_MASK).toInt().toByte()
                    n++
                }
                table = decoded
            }
            val useBytes: Int
            if (table != null) {
                val next = decodeState + 91
                decodeCounter = next % 128
                useBytes = if (next % 2 == 0) 1 else 0
            } else {
                useBytes = 0
            }
            // count starts at 1 because the first character is already appended. Each pass adds
            // ((value + seed) narrowed, XOR mask) to the previous character code. For example,
            // previous code 100, value 5, seed 2 and mask 0 give code 107.
            chars.count = 1
            while (chars.count < length) {
                val next = decodeState + 89
                decodeCounter = next % 128
                if (useBytes != 0) {
                    // position falls by one on every read, so the table must hold length - 1
                    // entries at or below the start position.
                    val value = (byteTable!![chars.position--].toLong() xor XOR_MASK).toInt().toByte()
                    chars.current = (chars.previous.code + ((value + seed).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable!![chars.position--].toLong() xor XOR_MASK).toInt().toShort()
                    chars.current = (chars.previous.code + ((value + seed).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(chars.current)
                chars.previous = chars.current
                chars.count++
            }
        }
        out[0] = builder.toString()
    }

    // Builds a short reflective method name from textBytes and stores it in out[0].
    private fun decodeMethodName(count: Byte, offset: Int, start: Short, out: Array<Any?>) {
        // Produces 1 - 2 * count bytes, so count 0 gives a one-character name. The first byte is
        // 116 - 7 * offset, and each later byte subtracts the next textBytes entry.
        var value = 116 - offset * 7
        val source = textBytes
        var index = start + 4
        val size = 1 - count * 2
        val result = ByteArray(size)
        val last = size - 1
        var position: Int
        // When textBytes is null, the first byte becomes last minus index instead, and only a
        // one-byte result avoids reading the null source.
        if (source == null) {
            value = last + -index
            position = 0
        } else {
            position = 0
        }
        while (true) {
            // index is incremented before each read, so the first source byte used is at start +
            // 5.
            index++
            result[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to exactly one character, so the name has one
                // character per byte.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            position++
            value += -delta
        }
    }
}
