/*
 * Runs a suspend check again and again on a background HandlerThread, and calls onTimeout either
 * after six failed checks in a row or when the card is shown while checks are still running. Card
 * hide and show events become messages 1 (check), 2 (give up) and 3 (restart), which handleMessage
 * handles in order on the looper thread. pendingState is the shared count of failed checks in a
 * row, with -1 meaning the timer has given up, and the listener callbacks read it from the
 * caller's thread. onHide has to come first because it starts the thread and creates the handler,
 * and onDismiss stops the looper. The companion holds the text decoders that build the thread name
 * and log text, and it finds their helper methods by reflection, caching them in
 * ResourceLoader.cache.
 */
package com.pelvinex.mobileEnablement.displayCard.retry

import android.graphics.Color
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringDecoder
import kotlinx.coroutines.runBlocking
import java.lang.reflect.Method

/**
 * As Handler.Callback it receives every message its own handler sends, and as CardEventListener
 * its hide, show and dismiss calls drive the timer; delayMillis is the gap before the next check
 * after any result that doesn't end the run.
 */
class RetryTimer(
    private val delayMillis: Long,
    private val condition: suspend () -> Boolean,
    private val onTimeout: () -> Unit
) : Handler.Callback, CardEventListener {

    /**
     * Holds 0 after a passing check, counts up with each failure and is -1 once given up; it is
     * volatile because the handler thread writes it while onShow and onHide read it through
     * isFailed.
     */
    @Volatile
    private var pendingState = 0
    /**
     * Null until the first onHide starts the thread, so sends made before then go through safe
     * calls and are dropped instead of throwing.
     */
    private var handler: Handler? = null
    /**
     * Named with text from decodeText and run at background priority; it is built with the object
     * but only started by onHide.
     */
    private val handlerThread = HandlerThread(
        run {
            val decoded = StringDecoder.decodeStringSecure("")
            val offset = TextUtils.getOffsetAfter(decoded, 0)
            decodeText("", offset + 23).intern()
        },
        Process.THREAD_PRIORITY_BACKGROUND
    )

    override fun onShow() {
        // Only a running timer that hasn't given up is stopped: message 2 cancels queued checks
        // and fires onTimeout at once.
        if (isThreadAlive() && !isFailed()) {
            Logger.log(
                decodeText("", TypedValue.complexToFloat(0).compareTo(0.0f) + 27).intern()
            )
            handler?.sendEmptyMessage(2)
        }
    }

    override fun onHide() {
        // The first hide starts the thread, attaches a handler bound to this callback and queues
        // the first check.
        if (handlerThread.state == Thread.State.NEW) {
            Logger.log(
                decodeText(
                    StringDecoder.decodeStringSecure(""),
                    (ViewConfiguration.getTouchSlop() shr 8) + 28
                ).intern()
            )
            handlerThread.start()
            // HandlerThread.looper waits until the started thread has prepared its looper, which
            // is why start must come before the Handler is built.
            handler = Handler(handlerThread.looper, this)
            handler!!.sendEmptyMessage(1)
            return
        }
        // A thread that already gave up is restarted.
        if (isThreadAlive() && isFailed()) {
            // The reset itself happens in message 3, so every write to pendingState stays on the
            // handler thread.
            handler?.sendEmptyMessage(3)
        }
    }

    override fun onDismiss() {
        Logger.log(
            decodeText("", KeyEvent.normalizeMetaState(0) + 35).intern()
        )
        // quitSafely still runs messages that are already due but drops delayed ones; a
        // HandlerThread can't be started twice, so once it has ended, later onHide calls do
        // nothing.
        handlerThread.quitSafely()
    }

    /**
     * Always returns true, so the Handler never falls back to its own handleMessage.
     */
    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            1 -> {
                // Clearing queued checks first keeps only one chain of checks going even if
                // several 1 messages have piled up.
                handler?.removeMessages(1)
                launchRetry()
            }
            2 -> {
                handler?.removeMessages(1)
                // -1 is the given-up mark tested by onShow and onHide; onTimeout runs here on the
                // handler thread, not on the caller's thread.
                pendingState = -1
                onTimeout.invoke()
                Logger.log(
                    decodeText(
                        StringDecoder.decodeStringSecure(""),
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 29
                    ).intern()
                )
            }
            3 -> {
                Logger.log(
                    decodeText("", 29 - Color.blue(0)).intern()
                )
                // Clears the count and both kinds of pending message before queuing one new check,
                // so an old give-up message can't end the new run.
                pendingState = 0
                handler?.removeMessages(2)
                handler?.removeMessages(1)
                handler?.sendEmptyMessage(1)
            }
        }
        return true
    }

    private fun launchRetry() {
        // Runs on the handler thread, so the state and its messages change in order.
        runBlocking {
            // runBlocking holds the looper until the suspend check returns, so no other message is
            // handled during a check.
            if (!condition()) {
                pendingState++
                if (pendingState < 6) {
                    // Starting from 0, failures 1 to 5 each queue another check after delayMillis;
                    // the sixth failure in a row brings the count to 6 and sends message 2
                    // instead.
                    handler?.sendEmptyMessageDelayed(1, delayMillis)
                    Logger.log(StringDecoder.decodeStringSecure("") + pendingState)
                } else {
                    handler?.sendEmptyMessage(2)
                    Logger.log(
                        decodeMessage(
                            null,
                            null,
                            126 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                            ""
                        ).intern()
                    )
                }
            } else {
                // A passing check resets the count and keeps checking at the same interval, so
                // only an unbroken run of failures leads to a timeout.
                pendingState = 0
                handler?.sendEmptyMessageDelayed(1, delayMillis)
                Logger.log(
                    decodeMessage(
                        null,
                        null,
                        127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        StringDecoder.decodeStringSecure("")
                    ).intern()
                )
            }
        }
    }

    private fun isThreadAlive(): Boolean = handlerThread.isAlive

    private fun isFailed(): Boolean = pendingState == -1

    /**
     * Decoding helpers with their fixed tables and keys; the text they return is interned, and
     * each reflective helper is looked up only once per cache key.
     */
    companion object {
        private val methodNameBytes = byteArrayOf()
        private val messageNameBytes = byteArrayOf()
        private val firstRoundKey = '\udd7d'
        private val secondRoundKey = '\u5279'
        private val firstMixKey = '\u2226'
        private val secondMixKey = '\ud37c'
        private val lookupTable = charArrayOf()
        private val decodeBytes = true
        private val decodeChars = true
        private val messageSeed = -1288881945

        /**
         * XORs the char code with a 64-bit constant, then keeps only the low 16 bits by going
         * through Int and Char, so the result is always in 0..65535.
         */
        private fun maskKey(key: Char): Int =
            (key.code.toLong() xor -0x1494745e8c975435L).toInt().toChar().code

        /**
         * Each byte is read as unsigned, so byte -1 becomes char 255 and not a negative code.
         */
        private fun asciiString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

        // Builds the name of a reflectively looked-up method.
        private fun methodName(first: Int, second: Int, third: Int): String {
            val table = methodNameBytes
            var index = second + 4
            var value = first * 8 + 97
            // The length is 1 - third * 4, so third = -1 gives 5 bytes; the first byte comes from
            // first, and each later byte subtracts the next table entry, starting at index second
            // + 5, from the one before.
            val length = 1 - third * 4
            val bytes = ByteArray(length)
            var pos = 0
            while (true) {
                bytes[pos] = value.toByte()
                if (++pos == length) return asciiString(bytes)
                index++
                value = -table[index] + value
            }
        }

        /**
         * Works forward from third * 3 + 108 and adds table entries starting at index 4 - first *
         * 2; the length is 1 - second * 3, so second = -1 gives 4 bytes.
         */
        private fun messageName(first: Int, second: Int, third: Int): String {
            var index = 3 - first * 2
            val table = messageNameBytes
            val length = 1 - second * 3
            var value = third * 3 + 108
            val bytes = ByteArray(length)
            val last = length - 1
            var pos = 0
            while (true) {
                index++
                bytes[pos] = value.toByte()
                if (pos == last) return asciiString(bytes)
                pos++
                value += table[index]
            }
        }

        // Decodes two chars at a time over 16 rounds, then trims to the given length.
        private fun decodeText(encoded: String, length: Int): String {
            // Each block reads the char after its start, so the input must have an even length,
            // and length must not be more than the input size or the final String constructor
            // throws.
            val chars = encoded.toCharArray()
            val cursor = Cursor2()
            val out = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < chars.size) {
                val start = cursor.position
                block[0] = chars[start]
                block[1] = chars[start + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so each
                // round mixes in a different value.
                var sum = 58224
                var round = 0
                var decoded = StringDecoder.decodeStringSecure("")
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // This mixes the left char, the running sum, left shifted by 4 and the masked
                    // first key; the helper then combines that with the right char, left shifted
                    // right by 5, and the first round key.
                    val leftMix = (left.code + sum) xor ((left.code shl 4) + maskKey(firstMixKey))
                    block[1] = try {
                        val cache = ResourceLoader.cache
                        // The helper Method is looked up once and stored under a fixed key, and
                        // every later round and call reuses it.
                        var method = cache[-220918014]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = ResourceLoader.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
                                1322 - globalActionKeyTimeout.compareTo(0L)
                            ) as Class<*>
                            method = loaded.getMethod(
                                methodName(0, -1, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-220918014] = method
                        }
                        (method as Method).invoke(null, right.code, leftMix, left.code ushr 5, firstRoundKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors in InvocationTargetException, so
                        // rethrowing the cause passes on the helper's own exception.
                        throw e.cause ?: e
                    }
                    // The second half-step reads the right char that was just updated, so the two
                    // updates in a round must run in this order.
                    val mixed = block[1]
                    val second = block[0]
                    val rightMix = (mixed.code + sum) xor ((mixed.code shl 4) + maskKey(secondMixKey))
                    block[0] = try {
                        val cache = ResourceLoader.cache
                        var method = cache[-220918014]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                Color.green(0).toChar(),
                                47 - View.getDefaultSize(0, 0),
                                1321 - TextUtils.indexOf(decoded, decoded)
                            ) as Class<*>
                            method = loaded.getMethod(
                                methodName(0, -1, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-220918014] = method
                        }
                        (method as Method).invoke(null, second.code, rightMix, mixed.code ushr 5, secondRoundKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                    round++
                    decoded = StringDecoder.decodeStringSecure("")
                }
                val pos = cursor.position
                // The decoded pair is written at the same offsets it was read from, so out stays
                // lined up with the input.
                out[pos] = block[0]
                out[pos + 1] = block[1]
                try {
                    val cache = ResourceLoader.cache
                    var method = cache[-657481503]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            (60250 - Color.alpha(0)).toChar(),
                            TextUtils.getTrimmedLength(decoded) + 47,
                            TextUtils.lastIndexOf(decoded, '0', 0, 0) + 1229
                        ) as Class<*>
                        method = loaded.getMethod(methodName(1, -1, 0), Any::class.java, Any::class.java)
                        cache[-657481503] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out, 0, length)
        }

        // Decodes a message read backwards through the lookup table.
        private fun decodeMessage(codes: IntArray?, text: String?, offset: Int, encoded: String): String {
            // The encoded text becomes bytes through a charset whose name is itself decoded.
            val bytes = encoded.toByteArray(charset(StringDecoder.decodeStringSecure("")))
            val chars = text?.toCharArray()
            val range = Range()
            var table = lookupTable
            val mapped = CharArray(table.size)
            // Each lookup table entry goes through a helper first, and later indexing reads this
            // mapped table, not the raw one.
            for (index in table.indices) {
                mapped[index] = try {
                    val cache = ResourceLoader.cache
                    var method = cache[-1346984520]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 37807).toChar(),
                            46 - Process.getGidForName(""),
                            610 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        method = loaded.getMethod(messageName(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[-1346984520] = method
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = mapped
            // shift is worked out once from messageSeed by another reflective helper and then
            // subtracted from every output char.
            val shift = try {
                val cache = ResourceLoader.cache
                var method = cache[-790019004]
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ResourceLoader.loadClass(
                        (TextUtils.getTrimmedLength("") + 25003).toChar(),
                        48 - elapsedRealtimeNanos.compareTo(0L),
                        2070 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>).getMethod(StringDecoder.decodeStringSecure(""), Int::class.javaPrimitiveType)
                    cache[-790019004] = method
                }
                (method as Method).invoke(null, messageSeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (decodeBytes) {
                range.length = bytes.size
                val out = CharArray(range.length)
                range.position = 0
                while (range.position < range.length) {
                    val pos = range.position
                    // Output is built in reverse: with three bytes, out[0] comes from bytes[2] and
                    // out[2] from bytes[0]; each byte, sign-extended and added to offset, picks
                    // the table entry.
                    out[pos] = (table[bytes[range.length - 1 - pos] + offset].code - shift).toChar()
                    try {
                        val cache = ResourceLoader.cache
                        var method = cache[655888946]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                47 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                1836 - Color.alpha(0)
                            ) as Class<*>
                            method = loaded.getMethod(messageName(0, 0, 1), Any::class.java, Any::class.java)
                            cache[655888946] = method
                        }
                        (method as Method).invoke(null, range, range)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(out)
            }
            if (decodeChars) {
                val source = chars!!
                range.length = source.size
                val out = CharArray(range.length)
                range.position = 0
                while (range.position < range.length) {
                    val pos = range.position
                    out[pos] = (table[source[range.length - 1 - pos].code - offset].code - shift).toChar()
                    try {
                        val cache = ResourceLoader.cache
                        var method = cache[655888946]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ResourceLoader.loadClass(
                                (1 - maxVolume.compareTo(0.0f)).toChar(),
                                minVolume.compareTo(0.0f) + 47,
                                (ViewConfiguration.getTapTimeout() shr 16) + 1836
                            ) as Class<*>
                            method = loaded.getMethod(messageName(0, 0, 1), Any::class.java, Any::class.java)
                            cache[655888946] = method
                        }
                        (method as Method).invoke(null, range, range)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(out)
            }
            // This path reads the int array backwards, subtracts offset before indexing, and moves
            // the position on itself.
            val source = codes!!
            range.length = source.size
            val out = CharArray(range.length)
            range.position = 0
            while (range.position < range.length) {
                val pos = range.position
                out[pos] = (table[source[range.length - 1 - pos] - offset].code - shift).toChar()
                range.position = pos + 1
            }
            return String(out)
        }
    }
}
