/*
 * Builds two string constants when the class loads. The companion's init block first fills the
 * seed fields and the byte table. It then twice derives small arguments from static platform calls
 * and passes them to decryptString, which writes its result into a one-slot array that is then
 * interned. decryptString gets a length and a start index from static helpers loaded by
 * reflection, and produces the first character through a third helper. It then walks the byte
 * table backwards, building each further character from the previous one. The seeds, the tables
 * and the loopState/loopCount counters are shared mutable companion state, so initTables must run
 * before any decode.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState3
import app.strings.StringUtil2
import java.lang.reflect.Method

/**
 * Has no instance members; everything lives in the companion, so the constants are built once,
 * when the class is first loaded.
 */
class VPInitExtras {
    companion object {
        /**
         * loopState and loopCount are parity counters kept modulo 128. Each branch that updates
         * one of them reads the other, and their parity gates the table path and the per-character
         * loop.
         */
        private var loopState = 0
        private var loopCount = 1
        /**
         * Read only on the paths where byteTable is null; it is declared null here and initTables
         * does not set it.
         */
        private var handleTable: ShortArray? = null
        private var byteTable: ByteArray? = null
        /**
         * Seeds set by initTables. decryptString unmasks seedD and seedE with the same 64-bit XOR
         * constant before using them as index offsets and length adjustments, passes them raw to
         * the index helper, and passes seedC unchanged to the character helper.
         */
        private var seedC = 0
        private var seedD = 0
        private var seedE = 0
        /**
         * Read once in init, where count + 15 sets stateIndex.
         */
        private var count = 1

        /**
         * The Samsung Pay TSP issuer name
         */
        @JvmField
        val SAMSUNG_PAY_TSP_ISSUER_NAME: String

        /**
         * The Samsung Pay Service ID
         */
        @JvmField
        val SAMSUNG_PAY_SERVICE_ID: String

        /**
         * Set once in init to (count + 15) % 128, which is 16 with count at its starting value of
         * 1.
         */
        private var stateIndex = 0

        init {
            // Must come first: decryptString reads seedC, seedD, seedE and byteTable, which are
            // zero and null until initTables runs.
            initTables()
            // Each argument is a fixed base nudged by a platform call result. Sign comparisons
            // reduce floats and longs to -1, 0 or 1, and shr 16 drops small values to 0. For
            // example, PointF.length(0, 0) is 0, so issuerDelta is 0 - 99 = -99.
            val issuerKey = (25 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
            val minVolume = AudioTrack.getMinVolume()
            val issuerLength = -106 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            val issuerOffset = ExpandableListView.getPackedPositionType(0L) + 899398009
            val issuerSeed = View.resolveSize(0, 0) - 2027932327
            val pointLength = PointF.length(0.0f, 0.0f)
            val issuerDelta =
                ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 99).toShort()
            // decryptString returns through out[0]. The cast to String holds because decryptString
            // stores builder.toString() there on every normal return.
            val issuerResult = arrayOfNulls<Any>(1)
            decryptString(issuerKey, issuerLength, issuerOffset, issuerSeed, issuerDelta, issuerResult)
            // Interning makes equal strings share one instance.
            SAMSUNG_PAY_TSP_ISSUER_NAME = (issuerResult[0] as String).intern()

            // The service id uses the same scheme: the sign of elapsed time, of the max volume and
            // of complexToFraction, and the offset from TextUtils.getOffsetAfter on a looked-up
            // probe, shift fixed bases. complexToFraction(0, 0, 0) is 0, so serviceSeed is
            // -2027932327.
            val realtime = SystemClock.elapsedRealtimeNanos()
            val serviceKey = ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 104).toByte()
            val maxVolume = AudioTrack.getMaxVolume()
            val serviceLength = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 107
            val probe = StringUtil2.lookup("19402")
            val serviceOffset = 899398036 - TextUtils.getOffsetAfter(probe, 0)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val serviceSeed = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) - 2027932327
            val serviceDelta = (TextUtils.getOffsetAfter(probe, 0) - 21).toShort()
            val serviceResult = arrayOfNulls<Any>(1)
            decryptString(serviceKey, serviceLength, serviceOffset, serviceSeed, serviceDelta, serviceResult)
            SAMSUNG_PAY_SERVICE_ID = (serviceResult[0] as String).intern()

            // With count at 1, next is 16, so stateIndex becomes 16. Because 16 is even, the
            // selector is 41 and no exception is thrown.
            val next = count + 15
            stateIndex = next % 128
            if ((if (next % 2 != 0) 89 else 41) != 41) {
                throw NullPointerException()
            }
        }

        /**
         * Resets the seeds and the byte table. It is called from init before either decode, and
         * calling it again replaces byteTable with a new array.
         */
        private fun initTables() {
            seedE = -386321166
            seedD = 580743708
            seedC = -1876492703
            byteTable = byteArrayOf(
                41, -33, -29, -42, -62, -20, -20, -41, -27, -25, -19, -51, -30, -36, -46, -44, 25, -1, -48, -48,
                -1, -40, -40, -27, 25, -29, -63, 54, 60, 3, 19, 27, 51, 52, 25, -30, 43, 41, 31, 29, 54, 54, 29, 62, 62,
                27, 31, -31, 7
            )
        }

        /**
         * Decodes an obfuscated string from the tables and stores it in out[0].
         */
        private fun decryptString(
            key: Byte,
            lengthSeed: Int,
            offset: Int,
            charSeed: Int,
            delta: Short,
            out: Array<Any?>
        ) {
            // state carries the read index, the current and previous characters and the loop
            // counter between this method and the reflective character helper.
            val state = DecodeState3()
            val builder = StringBuilder()
            val e = seedE
            val seedName = StringUtil2.lookup("19403")
            // The first length comes from the static method x(lengthSeed, seedE). It is looked up
            // once and cached in ReflectionCache.methods under key 529234932, so later calls skip
            // reflection; the second lookup below shares that key.
            var length = try {
                val lengthArgs = arrayOfNulls<Any>(2)
                lengthArgs[1] = e
                lengthArgs[0] = lengthSeed
                val cache = ReflectionCache.methods
                var method = cache[529234932]
                if (method == null) {
                    val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val target = ReflectionCache.loadClass(
                        if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1,
                        (41505 - MotionEvent.axisFromString(seedName)).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 50
                    ) as Class<*>
                    method = target.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[529234932] = method
                }
                (method as Method).invoke(null, *lengthArgs) as Int
            } catch (t: Throwable) {
                // Method.invoke wraps helper exceptions in InvocationTargetException. Rethrowing
                // the cause surfaces the helper's own exception, falling back to the wrapper when
                // there is no cause.
                throw t.cause ?: t
            }
            // Only a length of -1 makes the table branch possible, and then loopCount + 67 must be
            // even for useTable to be 1. Any other length goes straight to the decode with
            // useTable 0.
            val lengthCheck = if (length == -1) 52 else 59

            val useTable: Int
            if (lengthCheck != 59) {
                val next = loopCount + 67
                loopState = next % 128
                useTable = if (next % 2 == 0) 1 else 0
            } else {
                useTable = 0
            }

            if ((if (useTable != 0) 98 else 51) != 51) {
                // Each byte is mapped through helper v into a fresh local array. byteTable itself
                // stays unchanged; the mapped copy only decides which branch follows.
                var table = byteTable
                if (table != null) {
                    val next = loopState + 87
                    loopCount = next % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val raw = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methods
                            var method = cache[-373874477]
                            if (method == null) {
                                val opacity = Drawable.resolveOpacity(0, 0)
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (ReflectionCache.loadClass(
                                    opacity,
                                    (41507 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 50
                                ) as Class<*>).getMethod("v", Int::class.javaPrimitiveType)
                                cache[-373874477] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }
                // With a non-null table, the entry index comes from x(offset, seedD). The new
                // length is that byteTable entry unmasked, plus unmasked seedE, narrowed to a
                // byte, so it falls in -128..127.
                if ((if (table != null) 0 else 1) != 1) {
                    val source = byteTable
                    val d = seedD
                    val position = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = d
                        args[0] = offset
                        val cache = ReflectionCache.methods
                        var method = cache[529234932]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                TextUtils.indexOf(seedName, seedName),
                                (41506 - Color.argb(0, 0, 0, 0)).toChar(),
                                (android.os.Process.myPid() shr 22) + 50
                            ) as Class<*>
                            method = target.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[529234932] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    length = ((source!![position].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte() +
                            (seedE.toLong() xor 0x3eba2021e8f9349bL).toInt()).toByte().toInt()
                } else {
                    // Without byteTable, handleTable is indexed at offset plus unmasked seedD, and
                    // the sum is narrowed to a short instead.
                    length = ((handleTable!![offset + (seedD.toLong() xor 0x3eba2021e8f9349bL).toInt()].toLong()
                            xor 0x3eba2021e8f9349bL).toInt().toShort() +
                            (seedE.toLong() xor 0x3eba2021e8f9349bL).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips decoding entirely, and builder stays empty for
            // out[0].
            if ((if (length > 0) 0 else 1) != 1) {
                // Decoding starts near the end of the run and walks down. start is offset + length
                // - 2 plus unmasked seedD, and one higher when useTable is set.
                val start = offset + length - 2 + (seedD.toLong() xor 0x3eba2021e8f9349bL).toInt()
                val extra: Int
                if ((if (useTable != 0) 1 else 0) != 1) {
                    extra = 0
                } else {
                    val next = loopState + 17
                    loopCount = next % 128
                    extra = 1
                }
                state.index = start + extra
                val c = seedC
                // The first character comes from a cached four-argument helper given state,
                // charSeed, seedC and builder. It leaves its character in state.current, which is
                // appended to the builder the helper returns.
                val appended = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = c
                    args[1] = charSeed
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[-1129032930]
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val target = ReflectionCache.loadClass(
                            1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                            (41506 - View.combineMeasuredStates(0, 0)).toChar(),
                            Color.argb(0, 0, 0, 0) + 50
                        ) as Class<*>
                        val methodName = StringUtil2.lookup("19404")
                        method = target.getMethod(
                            methodName,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-1129032930] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current

                // This local unmasked copy is built only to test for null. The loop below still
                // reads byteTable and unmasks each entry itself.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while ((if (index < size) 90 else 33) != 33) {
                        decoded[index] = (table[index].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                        index++
                    }
                    table = decoded
                }
                // fromBytes is 1 exactly when byteTable is non-null, which selects the byteTable
                // branch over handleTable.
                val fromBytes = (if (table != null) 0 else 1) xor 1
                state.counter = 1
                // Characters 2 through length are produced here, so the result holds length
                // characters. Each step reads one entry at state.index and then decrements it, so
                // the run is consumed backwards.
                while (state.counter < length) {
                    var flow = loopState
                    val next = flow + 105
                    loopCount = next % 128
                    // The step only runs while loopState + 105 is odd; with loopState at 0 that
                    // sum is 105.
                    if ((if (next % 2 == 0) 0 else 1) == 1) {
                        if ((if (fromBytes != 0) 77 else 85) != 77) {
                            // Each character is the previous code plus the narrowed (entry +
                            // delta), XORed with key. For example, previous 'a' (97) with a
                            // narrowed sum XOR key of 3 gives 'd' (100).
                            val raw = (handleTable!![state.index--].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort()
                            state.current =
                                (state.previous.code + ((raw + delta).toShort().toInt() xor key.toInt())).toChar()
                        } else {
                            flow += 19
                            loopCount = flow % 128
                            val code: Int
                            if (flow % 2 == 0) {
                                val raw = (byteTable!![state.index--] / 4519960506034369691L).toInt().toByte()
                                code = state.previous.code *
                                        ((raw.toInt() ushr delta.toInt()).toByte().toInt() and key.toInt())
                            } else {
                                // Same rule as the handleTable branch, but the sum is narrowed to
                                // a byte instead of a short.
                                val raw = (byteTable!![state.index--].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                                code = state.previous.code + ((raw + delta).toByte().toInt() xor key.toInt())
                            }
                            state.current = code.toChar()
                        }
                        // Chaining through state.previous means a wrong character shifts every
                        // character after it.
                        builder.append(state.current)
                        state.previous = state.current
                        state.counter++
                        continue
                    }
                    throw NullPointerException()
                }
            }
            // Written on every normal return, including when no character was decoded.
            out[0] = builder.toString()
        }
    }
}
