package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.crypto.CharSlot
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

class DeviceSessionManager {

    companion object {
        private lateinit var sessionService: CardEventListener
    }

    class SessionStartAction internal constructor() : SessionLifecycle {

        override suspend fun startSession() {
            callTicks = (callParity + 7) % 128
            val complexToFloat = TypedValue.complexToFloat(0)
            val seed = (30785 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
            val length = PointF.length(0.0f, 0.0f)
            val offset = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 22781452
            val out = arrayOfNulls<Any>(1)
            decodeString(
                seed,
                StringDecoder.decodeStringSecure(""),
                "",
                StringDecoder.decodeStringSecure(""),
                offset,
                out
            )
            Logger.log((out[0] as String).intern())
            sessionService.dismiss()
        }

        override suspend fun endSession() {
            val step = callTicks + 3
            callParity = step % 128
            if (step % 2 == 0) {
                // Not reached while callTicks stays even.
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 89 / 0
            }
            callParity = (callTicks + 3) % 128
        }

        companion object {
            private const val KEY_MASK = -0x2450D9D2BD9C7A76L

            /** Byte table read by [decodeBytes]. */
            @JvmField
            var byteTable: ByteArray? = null

            @JvmField
            var byteTableShift: Int = 0

            // Bookkeeping counters; they only feed each other and the guard in endSession.
            private var decodeTicks = 0
            private var decodeParity = 1
            private var callTicks = 0
            private var callParity = 1

            private var keyLong = -2616830882649766518L
            private var keyInt = 1113818506
            private var keyChar = '\u0d13'

            init {
                initTable()
            }

            internal fun initTable() {
                byteTable = byteArrayOf()
                byteTableShift = 45
            }

            /**
             * Decodes an obfuscated string into out[0]; the mixing steps are
             * looked up reflectively and cached in [ResourceLoader.methodCache].
             */
            private fun decodeString(c: Char, one: String, two: String, three: String, md: Int, out: Array<Any?>) {
                val str1 = three.toCharArray()
                decodeParity = (decodeTicks + 71) % 128
                val str2 = two.toCharArray()
                decodeParity = (decodeTicks + 117) % 128
                val str3 = one.toCharArray()
                val box = CharSlot()

                val v1 = CharArray(str1.size)
                val v2 = CharArray(str3.size)

                System.arraycopy(str1, 0, v1, 0, v1.size)
                System.arraycopy(str3, 0, v2, 0, v2.size)

                v1[0] = (v1[0].code xor c.code).toChar()
                v2[2] = v2[2] + md

                val decoded = CharArray(str2.size)

                box.rootBounds = 0

                while (box.rootBounds < str2.size) {
                    val cache = ResourceLoader.methodCache
                    var lookup = cache[-1035726745]
                    val s1 = StringDecoder.decodeStringSecure("")
                    val h1 = try {
                        if (lookup == null) {
                            val ch = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 11519).toChar()
                            val cls = ResourceLoader.resolveObject(
                                ch,
                                SystemClock.elapsedRealtime().compareTo(0L) + 47,
                                TextUtils.lastIndexOf(s1, '0', 0, 0) + 1789
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            lookup = cls.getMethod(name[0] as String, Any::class.java)
                            cache[-1035726745] = lookup
                        }
                        (lookup as Method).invoke(null, box) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val h2 = try {
                        var lookup2 = cache[-441344094]
                        if (lookup2 == null) {
                            val ch = (551 - TextUtils.indexOf(s1, s1, 0, 0)).toChar()
                            lookup2 = (ResourceLoader.resolveObject(
                                ch,
                                48 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                1930 - View.combineMeasuredStates(0, 0)
                            ) as Class<*>).getMethod("", Any::class.java)
                            cache[-441344094] = lookup2
                        }
                        (lookup2 as Method).invoke(null, box) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val k1 = v1[box.rootBounds % 4].code * 32718
                    val k2 = v2[h1].code

                    try {
                        val args = arrayOf<Any?>(box, k1, k2)
                        var lookup3 = cache[2046300029]
                        if (lookup3 == null) {
                            val ch = View.MeasureSpec.getSize(0).toChar()
                            lookup3 = (ResourceLoader.resolveObject(
                                ch,
                                48 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                                ViewConfiguration.getPressedStateDuration() shr 16
                            ) as Class<*>).getMethod(
                                StringDecoder.decodeStringSecure(""),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2046300029] = lookup3
                        }
                        (lookup3 as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val l1 = v1[h2].code * 32718
                    val l2 = v2[h1].code

                    val idx = try {
                        var lookup4 = cache[-1952208969]
                        if (lookup4 == null) {
                            val ch = (25003 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                            lookup4 = (ResourceLoader.resolveObject(
                                ch,
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 47,
                                TextUtils.indexOf(s1, s1, 0) + 2070
                            ) as Class<*>).getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1952208969] = lookup4
                        }
                        (lookup4 as Method).invoke(null, l1, l2) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    v2[h2] = idx
                    v1[h2] = box.widgetBounds
                    val current = v1[h2]

                    val position = box.rootBounds
                    val mixed = (current.code xor str2[position].code).toLong() xor (keyLong xor KEY_MASK)
                    val r1 = (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor mixed xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()

                    decoded[position] = r1.toInt().toChar()

                    box.rootBounds = position + 1
                }

                out[0] = String(decoded)
            }

            /** Builds a string from [byteTable] into out[0]. */
            private fun decodeBytes(first: Int, second: Byte, third: Int, out: Array<Any?>) {
                var value = second * 3 + 119
                var position = 3 - third * 2
                val length = first * 4 + 1
                val table = byteTable
                val result = ByteArray(length)
                val last = length - 1
                val index: Int
                if (table == null) {
                    index = 0
                    value = last + -value
                } else {
                    index = 0
                }
                var current = index
                while (true) {
                    position++
                    result[current] = value.toByte()
                    if (current == last) {
                        // Each byte becomes the char with the same low eight bits.
                        out[0] = String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    val next = table!![position]
                    current++
                    value += -next
                }
            }
        }
    }
}
