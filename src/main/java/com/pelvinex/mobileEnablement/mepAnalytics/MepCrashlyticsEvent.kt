/*
 * Represents a crash analytics event holding a name, optional category and label, exception text,
 * stacktrace and extra parameters, and flattens them into one map in build(). Every getter and
 * build() move two companion counters, flowState and flowSeed, modulo 128 while returning the
 * stored value; the category, stacktrace and parameters getters throw when those counters have the
 * wrong parity. Map keys and the default name come from decodeString, which maps a character table
 * through methods loaded by reflection and cached in ResourceLoader.methodCache. The counters are
 * shared by all instances, so the order of getter calls anywhere decides later branches.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.utils.Utils
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

@Suppress("unused")
class MepCrashlyticsEvent(
    name: String = decodeString(
        null, null,
        MotionEvent.axisFromString(StringUtil2.decodeStringSecure("")) + 128, ""
    ).intern(),
    category: String? = null,
    label: String? = null,
    exception: String,
    stacktrace: String,
    parameters: Map<String, Any> = mutableMapOf(),
) : AnalyticsEvent {

    // Read directly by build() without going through the getters.
    private val exceptionText: String = exception
    private val stacktraceText: String = stacktrace

    override val name: String = name
        get() {
            // Always returns the stored name; only the counters change, e.g. flowState 0 gives
            // flowSeed 9 and then flowState 18.
            val step = flowState + 9
            val seed = step % 128
            flowSeed = seed
            val parity = step % 2
            val value = field
            val next = seed + 9
            flowState = next % 128
            val nextParity = next % 2
            return value
        }

    override val category: String? = category
        get() {
            val step = flowSeed + 109
            var seed = step % 128
            flowState = seed
            // A step of flowSeed plus 109 that is odd selects 25 and falls through to the
            // NullPointerException, so this getter returns only while flowSeed is odd; e.g.
            // flowSeed 1 gives step 110, returns, and leaves flowSeed at 125.
            if ((if (step % 2 != 0) 25 else 32) != 25) {
                val value = field
                seed += 15
                flowSeed = seed % 128
                val parity = seed % 2
                return value
            }
            throw NullPointerException()
        }

    override val label: String? = label
        get() {
            // Returns the stored label unchanged; e.g. flowState 18 sets flowSeed to 13 and then
            // flowState to 60.
            val step = flowState + 123
            val seed = step % 128
            flowSeed = seed
            val parity = step % 2
            val value = field
            val next = seed + 47
            flowState = next % 128
            val nextParity = next % 2
            return value
        }

    val exception: String
        get() {
            // Both writes to flowSeed start from the same snapshot of flowState, so only the
            // second, state plus 105 modulo 128, survives and flowState itself is left as it was.
            val state = flowState
            val step = state + 123
            flowSeed = step % 128
            val parity = step % 2
            val value = exceptionText
            val next = state + 105
            flowSeed = next % 128
            val nextParity = next % 2
            return value
        }

    val stacktrace: String
        get() {
            val state = flowState
            val step = state + 99
            flowSeed = step % 128
            val parity = step % 2
            val value = stacktraceText
            val next = state + 35
            flowSeed = next % 128
            // next is state plus 35 without the modulo, so this returns only when flowState is
            // even; an odd flowState reaches the division by zero and throws ArithmeticException.
            if ((if (next % 2 == 0) 0 else 1) != 0) {
                return value
            }
            val check = 30 / 0
            return value
        }

    override val parameters: Map<String, Any> = parameters
        get() {
            val step = flowState + 45
            val seed = step % 128
            flowSeed = seed
            val parity = step % 2
            val value = field
            val next = seed + 125
            flowState = next % 128
            // Returns only when flowState plus 45 modulo 128 is odd, so next is even; e.g.
            // flowState 0 gives seed 45, next 170, a return, and flowState 42; otherwise the
            // division by zero throws.
            if ((if (next % 2 != 0) 0 else 1) != 0) {
                return value
            }
            val check = 63 / 0
            return value
        }

    /**
     * Name, category, label and parameters are read through their getters, so building moves the
     * counters and can throw there, while the exception and stacktrace are read from the backing
     * fields and skip the getter checks.
     */
    override fun build(): Map<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        val utils = Utils
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term is 0 and the name key offset is 127.
        val nameOffset = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127
        utils.putIfNotNull(map, decodeString(null, null, nameOffset, "").intern(), name)
        // A thread id below 2^22 shifts to 0, giving an offset of 127.
        val categoryOffset = (android.os.Process.myTid() shr 22) + 127
        utils.putIfNotNull(
            map,
            decodeString(null, null, categoryOffset, StringUtil2.decodeStringSecure("")).intern(),
            category
        )
        val labelOffset = KeyEvent.keyCodeFromString("") + 127
        utils.putIfNotNull(
            map,
            decodeString(null, null, labelOffset, StringUtil2.decodeStringSecure("")).intern(),
            label
        )
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Any positive elapsed-realtime reading gives a sign of 1, so the offset is 127.
        val exceptionOffset =
            128 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
        utils.putIfNotNull(map, decodeString(null, null, exceptionOffset, "").intern(), exceptionText)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // A positive zoom controls timeout likewise gives 127.
        val stacktraceOffset =
            128 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        utils.putIfNotNull(
            map,
            decodeString(null, null, stacktraceOffset, StringUtil2.decodeStringSecure("")).intern(),
            stacktraceText
        )
        // Plus builds a new map in which entries of parameters replace core entries with the same
        // key.
        val result = map + parameters
        val step = flowSeed + 45
        flowState = step % 128
        val parity = step % 2
        return result
    }

    companion object {
        /**
         * Byte table read by decodeName when it reads past its first output byte.
         */
        @JvmField
        var encodedBytes: ByteArray? = null

        @JvmField
        var keyVersion = 0

        /**
         * Runs from the companion init, so the table is an empty array before any decoding.
         */
        private fun initEncoding() {
            encodedBytes = byteArrayOf()
            keyVersion = 12
        }

        init {
            initEncoding()
        }

        /**
         * loopSeed and loopState are moved by decodeString's loops; flowState and flowSeed are
         * moved by the instance getters and build().
         */
        private var loopSeed = 0
        private var loopState = 1
        private var flowState = 0
        private var flowSeed = 1
        /**
         * Both flags start true and no code in the class assigns them, so decodeString returns
         * from the byte branch.
         */
        private var useByteInput = true
        private var useCharInput = true
        private var offsetKey = -1288881966
        /**
         * Starts empty, so the mapping loop in decodeString runs zero times and the mapped table
         * is also empty.
         */
        private var charTable: CharArray? = charArrayOf()

        // Builds a reflective method name from the encoded byte table.
        private fun decodeName(index: Int, count: Short, offset: Int): String {
            // The first output byte is 111 minus three times index, e.g. index 1 gives 108; each
            // later byte subtracts the next table byte from the previous value.
            var value = 111 - index * 3
            var position = offset + 4
            // count 0 gives length 1, so the loop writes one byte and returns before it reads
            // encodedBytes, which is how both callers here use it.
            val length = count * 3 + 1
            val source = encodedBytes
            val out = ByteArray(length)
            val last = length - 1
            var current: Int
            // With no table the first value is rebased by last, but any read past the first byte
            // would then fail on the null table.
            if (source == null) {
                value = -value + last
                current = 0
            } else {
                current = 0
            }
            while (true) {
                out[current] = value.toByte()
                position++
                if (current == last) {
                    return String(out, StandardCharsets.ISO_8859_1)
                }
                current++
                value = -source!![position] + value
            }
        }

        // Decodes an obfuscated string through the character table and reflectively loaded helpers.
        private fun decodeString(ints: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            // Byte input is encoded with a charset whose name comes from StringUtil2, so an
            // unsupported name throws from Charset.forName.
            val byteInput = bytes?.toByteArray(Charset.forName(StringUtil2.decodeStringSecure("")))
            val charInput = chars?.toCharArray()
            val range = Range()
            // Each table char is passed through a reflected method, cached under one key after the
            // first lookup; results go into a new array and charTable is not updated.
            var table = charTable
            if (table != null) {
                val source: CharArray = table
                val length = source.size
                val mapped = CharArray(length)
                var index = 0
                while (true) {
                    if ((if (index < length) 81 else 50) != 81) {
                        table = mapped
                        break
                    }
                    val step = loopSeed + 49
                    loopState = step % 128
                    val parity = step % 2
                    val c = source[index]
                    // A reflective failure rethrows its cause when it has one, so callers see the
                    // exception from the invoked method rather than the wrapper.
                    val charValue = try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1346984520]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val classKey = (37808 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                            val classIndex = 47 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cls = ResourceLoader.load(
                                classKey, classIndex,
                                611 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            val first: Byte = 1
                            val second = (first - 1).toByte()
                            method = cls.getMethod(
                                decodeName(first.toInt(), second.toShort(), (second - 1).toByte().toInt()),
                                Int::class.javaPrimitiveType
                            )
                            cache[-1346984520] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    mapped[index] = charValue
                    index++
                }
            }
            val key = offsetKey
            // offsetValue is what a second cached reflected method returns for offsetKey; it is
            // subtracted from every output char.
            val offsetValue = try {
                val cache = ResourceLoader.methodCache
                var method = cache[-790019004]
                if (method == null) {
                    method = (ResourceLoader.load(
                        (View.resolveSize(0, 0) + 25003).toChar(),
                        TextUtils.indexOf("", '0', 0) + 48,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2070
                    ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Int::class.javaPrimitiveType)
                    cache[-790019004] = method
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // A null bytes argument fails here with a NullPointerException.
            if (useByteInput) {
                range.limit = byteInput!!.size
                val result = CharArray(range.limit)
                range.position = 0
                while (true) {
                    val position = range.position
                    var limit = range.limit
                    if ((if (position < limit) 33 else 68) != 68) {
                        val step = loopSeed + 49
                        loopState = step % 128
                        val parity = step % 2
                        limit--
                        result[position] = (table!![byteInput[limit - position] + offset].code - offsetValue).toChar()
                        // range.position is not incremented in this loop, so the loop advances
                        // only through the reflected call that receives range.
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[655888946]
                            if (method == null) {
                                val classKey = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                val classIndex = 95 - AndroidCharacter.getMirror('0').code
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ResourceLoader.load(
                                    classKey, classIndex,
                                    1837 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                method = cls.getMethod(
                                    decodeName(first.toInt(), second.toShort(), (second - 1).toByte().toInt()),
                                    Any::class.java, Any::class.java
                                )
                                cache[655888946] = method
                            }
                            (method as Method).invoke(null, range, range)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        continue
                    }
                    return String(result)
                }
            }
            if (useCharInput) {
                range.limit = charInput!!.size
                val result = CharArray(range.limit)
                range.position = 0
                while (true) {
                    val position = range.position
                    var limit = range.limit
                    if ((if (position < limit) 0 else 1) != 1) {
                        limit--
                        result[position] = (table!![charInput[limit - position].code - offset].code - offsetValue).toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[655888946]
                            if (method == null) {
                                val cls = ResourceLoader.load(
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    47 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    1836 - TextUtils.indexOf("", "", 0)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                method = cls.getMethod(
                                    decodeName(first.toInt(), second.toShort(), (second - 1).toByte().toInt()),
                                    Any::class.java, Any::class.java
                                )
                                cache[655888946] = method
                            }
                            (method as Method).invoke(null, range, range)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        continue
                    }
                    return String(result)
                }
            }
            // Reached only when both flags are false; here the loop advances position itself, so
            // no reflected call is involved, and a null ints array fails with a
            // NullPointerException.
            var index = 0
            range.limit = ints!!.size
            val result = CharArray(range.limit)
            while (true) {
                range.position = index
                index = range.position
                var limit = range.limit
                if (index >= limit) {
                    break
                }
                limit--
                result[index] = (table!![ints[limit - index] - offset].code - offsetValue).toChar()
                index++
            }
            return String(result)
        }
    }
}
