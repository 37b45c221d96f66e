/*
 * StringDecoder holds a CardStateSource that setHandler stores and getHandler returns. When none
 * is stored, getHandler builds a message with decodeChars and throws it as an Exception, so
 * setHandler must be called first. decodeChars reads length chars from chars starting at offset
 * and turns each one into a long through two reflectively loaded methods. The second method mixes
 * in the position, key and salt. A third method, called with the shared Counter, moves the loop
 * forward, and the longs are then narrowed back to chars. initStatics resets chars and key.
 * decodeName builds the name of the counter method from table.
 */
package com.pelvinex.mobileEnablement.displayCard.model

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import app.strings.StringUtil2
import java.lang.reflect.Method
import kotlin.math.sign

object StringDecoder {

    var table: ByteArray? = ByteArray(0)
    val seed: Int = 242

    /**
     * Stays null until setHandler runs; getHandler never assigns it.
     */
    private var handler: CardStateSource? = null
    /**
     * Passed unchanged into every per-char mix call.
     */
    private var key: Long = 0
    private var chars: CharArray = CharArray(0)

    init {
        initStatics()
    }

    // Builds a short name from the byte table, one byte per char
    private fun decodeName(base: Int, start: Short, count: Short, out: Array<Any?>) {
        val array = table
        var index = start + 4
        // Length is 1 - count*4, so only count of zero or less gives a positive size; with count 0
        // the loop writes the start value and returns without reading the table.
        val size = 1 - count * 4
        var value = 112 - base * 3
        val bytes = ByteArray(size)
        if (array == null) {
            value = -value + index
        }
        var pos = 0
        while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            // index moves forward before the end check, so the first table entry read is at
            // start+5.
            index++
            if (next == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = -array!![index] + value
            pos = next
        }
    }

    fun initStatics() {
        chars = CharArray(0)
        key = 4249947296500513249L
    }

    // Rebuilds a string from the char table; each char passes through reflectively resolved transforms
    private fun decodeChars(length: Int, salt: Char, offset: Int, out: Array<Any?>) {
        val counter = Counter()
        val values = LongArray(length)
        // counter.index controls both loops but is never incremented in this method; only the
        // reflective call on counter moves it forward.
        counter.index = 0
        var probe = StringUtil2.lookup("18015")
        while (counter.index < length) {
            val position = counter.index
            val ch = chars[offset + position]
            val methodCache = ResourceLoader.methodCache
            val transformed = try {
                var method = methodCache[-199819749]
                if (method == null) {
                    method = (ResourceLoader.loadClass(
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        View.getDefaultSize(0, 0) + 47,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1977
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    methodCache[-199819749] = method
                }
                (method as Method).invoke(null, ch.code) as Long
            } catch (error: Throwable) {
                throw error.cause ?: error
            }

            val mixed = try {
                var method = methodCache[-1469327076]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        (TextUtils.indexOf(probe, probe, 0, 0) + 18398).toChar(),
                        (KeyEvent.getMaxKeyCode() shr 16) + 47,
                        View.resolveSize(0, 0) + 2210
                    ) as Class<*>
                    val methodName = StringUtil2.lookup("18016")
                    val longType = Long::class.javaPrimitiveType
                    method = loaded.getMethod(methodName, longType, longType, longType, Int::class.javaPrimitiveType)
                    methodCache[-1469327076] = method
                }
                (method as Method).invoke(null, transformed, counter.index.toLong(), key, salt.code) as Long
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // Stored at the position taken before the counter advances, so each slot matches its
            // source char.
            values[position] = mixed

            try {
                var method = methodCache[-2015086892]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        TextUtils.getCapsMode(probe, 0, 0).toChar(),
                        47 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        TextUtils.indexOf(probe, '0', 0) + 1601
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    // The name is built only on first resolution; both loops share cache key
                    // -2015086892, so whichever runs first caches the method for the other.
                    decodeName(zero.toInt(), minusOne.toShort(), (minusOne + 1).toByte().toShort(), nameHolder)
                    method = loaded.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    methodCache[-2015086892] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // probe is fetched again at the end of every pass.
            probe = StringUtil2.lookup("18015")
        }

        val result = CharArray(length)
        counter.index = 0
        while (counter.index < length) {
            val position = counter.index
            // toInt then toChar keeps the low 16 bits of each mixed long.
            result[position] = values[position].toInt().toChar()
            try {
                val methodCache = ResourceLoader.methodCache
                var method = methodCache[-2015086892]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        (MotionEvent.axisFromString(probe) + 1).toChar(),
                        SystemClock.elapsedRealtimeNanos().sign + 46,
                        1599 - TextUtils.lastIndexOf(probe, '0', 0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), minusOne.toShort(), (minusOne + 1).toByte().toShort(), nameHolder)
                    method = loaded.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    methodCache[-2015086892] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }

        out[0] = String(result)
    }

    fun getHandler(): CardStateSource {
        val current = handler
        if (current != null) {
            return current
        }
        val messageHolder = arrayOfNulls<Any>(1)
        // TextUtils.lastIndexOf on an empty string returns -1, so the offset is 0 and reading
        // starts at the first char.
        decodeChars(
            36 - KeyEvent.getDeadChar(0, 0),
            ((Process.myTid() shr 22) + 64298).toChar(),
            TextUtils.lastIndexOf("", '0', 0, 0) + 1,
            messageHolder
        )
        // Reached only when no handler was set; the built message becomes the exception text.
        throw Exception((messageHolder[0] as String).intern())
    }

    /**
     * Replaces any handler set before, with no check.
     */
    fun setHandler(handler: CardStateSource) {
        this.handler = handler
    }
}
