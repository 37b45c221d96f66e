/*
 * Bridges integrity-check callbacks into a suspended coroutine. onIntegrityPassed resumes the
 * continuation with FetchResult.Pending and stores the current time in encrypted storage.
 * onIntegrityFailed resumes it with FetchResult.Failure carrying the error. Log texts and the
 * storage key come from decodeString, which turns charTable entries into characters through static
 * methods found by reflection and cached in ResourceLoader.methodCache. The callbacks and
 * decodeString share the companion counters stepA/stepB and lastSlot/nextSlot. Resuming a
 * Continuation twice throws IllegalStateException, so at most one callback may run per instance.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.prefs.EncryptedPreferencesStorage
import com.pelvinex.mobileEnablement.displayCard.session.ServiceSettings
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.math.sign

class SessionContinuation internal constructor(
    private val continuation: Continuation<FetchResult>,
    private val storage: EncryptedPreferencesStorage,
) : ServiceSettings {
    override fun onIntegrityPassed() {
        // stepA and stepB stay within 0..127 because they start non-negative, only grow by
        // constants and are reduced % 128. For example, stepB 1 gives stepA 42.
        stepA = (stepB + 41) % 128
        val encoded = StringDecoder.decode("19535")
        // The decodeString arguments (length, key character and charTable offset) are computed
        // from platform values at each call, and the result is interned.
        Logger.log(
            decodeString(
                72 - (ViewConfiguration.getPressedStateDuration() shr 16),
                (SystemClock.elapsedRealtime().sign - 1).toChar(),
                TextUtils.indexOf(encoded, '0', 0, 0) + 1
            ).intern()
        )
        // The timestamp is written only after resume, so code run by the continuation cannot rely
        // on it already being stored.
        continuation.resume(FetchResult.Pending)
        // Stores System.currentTimeMillis() under a key decoded the same way as the log text.
        storage.put(
            decodeString(
                34 - ExpandableListView.getPackedPositionForGroup(0).sign,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                TextUtils.getCapsMode(encoded, 0, 0) + 72
            ).intern(),
            System.currentTimeMillis()
        )
        val next = stepA + 3
        stepB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun onIntegrityFailed(error: NetworkError?) {
        val minVolume = AudioTrack.getMinVolume()
        // Maps the minimum volume to -1, 0 or 1, and that value becomes the key character passed
        // to decodeString.
        val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        Logger.log(
            decodeString(
                36 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                volumeSign.toChar(),
                KeyEvent.keyCodeFromString("") + 106
            ).intern()
        )
        // The error is passed through as given, so a Failure may carry null.
        continuation.resume(FetchResult.Failure(error))
        val next = stepB + 5
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    companion object {
        @JvmField
        var encodedBytes: ByteArray? = null
        const val ENCODED_OFFSET = 46

        /**
         * Runs when the companion is first loaded, so encodedBytes is non-null before decodeChunk
         * reads it.
         */
        init {
            initTables()
        }

        private var lastSlot = 0
        private var nextSlot = 1
        private var stepA = 0
        private var stepB = 1
        /**
         * decodeString reads charTable[offset] through charTable[offset + length - 1], so offset +
         * length must not exceed its size.
         */
        private var charTable = charArrayOf()
        /**
         * seedKey is passed unchanged to the second reflected method for every character decoded.
         */
        private var seedKey = -3422038519226009927L

        internal fun initTables() {
            encodedBytes = byteArrayOf()
        }

        // Builds a method name from the byte table, each byte adding to a running value.
        private fun decodeChunk(lengthSeed: Byte, offsetSeed: Int, valueSeed: Short, out: Array<Any?>) {
            // Output length is lengthSeed*4+1 and reading starts at 4 - offsetSeed*4. For example,
            // lengthSeed 1 gives 5 output bytes built from 4 table bytes read from that start.
            val start = 4 - offsetSeed * 4
            val bytes = encodedBytes
            var value = valueSeed * 2 + 112
            val size = lengthSeed * 4 + 1
            val buffer = ByteArray(size)
            var written: Int
            var readIndex: Int
            if (bytes == null) {
                readIndex = start + 1
                written = 0
                value = size + start
            } else {
                written = 0
                readIndex = start
            }
            while (true) {
                val next = written + 1
                buffer[written] = value.toByte()
                if (next == size) {
                    // ISO_8859_1 maps each byte to exactly one char in 0..255, so the String has
                    // as many characters as buffer has bytes.
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                // Output byte i equals valueSeed*2+112 plus the first i table bytes from start.
                // toByte keeps only the low 8 bits of each sum.
                val current = bytes!![readIndex]
                readIndex++
                written = next
                value = current + value
            }
        }

        // Decodes characters of the char table through helper methods resolved by reflection and cached.
        private fun decodeString(length: Int, key: Char, offset: Int): String {
            // One Counter serves as the position for both passes. Its index is reset to 0 before
            // each pass.
            val counter = Counter()
            val values = LongArray(length)
            counter.index = 0
            // The loop never changes counter.index itself. Progress depends on the third reflected
            // call updating the Counter it receives.
            while (counter.index < length) {
                val position = counter.index
                val salt = charTable[offset + position]
                // The cache is keyed by fixed integers, so each reflected Method is looked up once
                // and then reused.
                val cache = ResourceLoader.methodCache
                var mixed: Long
                try {
                    val args = arrayOf<Any?>(salt.code)
                    var method: Any? = cache[-199819749]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ResourceLoader.loadClass(
                            (1 - zoomControlsTimeout.sign).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 48,
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1977
                        ) as Class<*>).getMethod(StringDecoder.decode("19534"), Int::class.javaPrimitiveType)
                        cache[-199819749] = method
                    }
                    // The Method is invoked as a static method (null receiver) with the
                    // character's code. Its return value is cast to Long.
                    mixed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The second stage takes the first stage's result, the position, seedKey and the
                // key character's code, in that argument order.
                val index = counter.index.toLong()
                val seed = seedKey
                var decrypted: Long
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = seed
                    args[1] = index
                    args[0] = mixed
                    var method: Any? = cache[-1469327076]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val decoderClass = ResourceLoader.loadClass(
                            (uptimeMillis.sign + 18397).toChar(),
                            47 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            2209 - Process.getGidForName("")
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = decoderClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[-1469327076] = method
                    }
                    decrypted = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The result for each position is kept as a Long until the second pass converts
                // it.
                values[position] = decrypted
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    var method: Any? = cache[-2015086892]
                    if (method == null) {
                        val counterClass = ResourceLoader.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            47 - (Process.myPid() shr 22),
                            1600 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val zero = 0.toByte()
                        val zeroCopy = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(zero, zeroCopy.toInt(), zeroCopy.toShort(), nameOut)
                        // The method name is built by decodeChunk, and the method takes two Object
                        // parameters; the same Counter is passed for both.
                        method = counterClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            // The second pass walks the stored values with the same Counter, reset to 0, and
            // relies on the same reflected call to advance it.
            val decoded = CharArray(length)
            counter.index = 0
            // For example, nextSlot 1 gives lastSlot 112. On return, 112 + 71 = 183 sets nextSlot
            // to 55.
            val slot = nextSlot + 111
            lastSlot = slot % 128
            while (true) {
                val position = counter.index
                if (position >= length) {
                    val output = String(decoded)
                    val next = lastSlot + 71
                    nextSlot = next % 128
                    if (next % 2 != 0) {
                        return output
                    }
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val unreachable = 14 / 0
                    return output
                }
                // toInt keeps the low 32 bits and toChar the low 16, so only the bottom 16 bits of
                // each decoded Long become the character.
                decoded[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[-2015086892]
                    if (method == null) {
                        val counterClass = ResourceLoader.loadClass(
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            View.MeasureSpec.getSize(0) + 47,
                            1599 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val zero = 0.toByte()
                        val zeroCopy = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(zero, zeroCopy.toInt(), zeroCopy.toShort(), nameOut)
                        method = counterClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Each character recomputes nextSlot from lastSlot + 7. lastSlot itself is set
                // only before this loop.
                val next = lastSlot + 7
                nextSlot = next % 128
            }
        }
    }
}
