/*
 * Implements the in-app core interface: startup sets up analytics, runs a device check, then
 * follows the SDK manager's state flow to either hand off to the core initializer or report a
 * failure to the listener. The constructor rebuilds two user-property key strings through
 * decryptString, and initAnalytics later uses them. The companion's decoders rebuild strings from
 * static tables and XOR masks. They find helper methods by reflection and store them in
 * MethodCache under fixed integer keys, so each lookup happens only the first time that key is
 * missing. Every decoder returns its result through a one-element out array.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics2

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.config.EnvironmentSelector
import com.pelvinex.mobileEnablement.displayCard.errors.ErrorMapper
import com.pelvinex.mobileEnablement.displayCard.reflect.MethodCache
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider
import com.pelvinex.mobileEnablement.module.inAppCore.InAppCoreInitializer
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import com.pelvinex.mobileEnablement.module.inAppCore.InAppState
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringDecoder
import java.lang.reflect.Method

internal class AnalyticsBootstrap(
    private val listener: VisaInAppCoreListener
) : VisaInAppCoreInterface {

    /**
     * Every failure path in initialize reports to this same constructor-supplied listener.
     */
    override fun getListener(): VisaInAppCoreListener = listener

    /**
     * Assigned only in the Ready branch of initialize; reading it before a Ready state has been
     * collected throws UninitializedPropertyAccessException.
     */
    private lateinit var session: CardStorage

    /**
     * Both keys are fixed once in init and are later used as the user-property names in
     * initAnalytics, so init must finish before initialize runs.
     */
    private val appIdKey: String
    private val sdkVersionKey: String

    init {
        val seed = StringDecoder.decodeStringSecure("")
        val appIdOut = arrayOfNulls<Any>(1)
        // The five arguments are built from platform calls combined with constants and are passed
        // in the order shift, salt, start, lengthSeed, key; the decoded text lands in appIdOut[0].
        decryptString(
            (-1 - TextUtils.indexOf(seed, '0', 0)).toShort(),
            -2122511415 - TextUtils.indexOf(seed, '0', 0, 0),
            -430886517 - (Process.myTid() shr 22),
            -29 - Color.blue(0),
            (35 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte(),
            appIdOut
        )
        // Interning makes equal decoded strings share a single instance.
        appIdKey = (appIdOut[0] as String).intern()
        val versionShift = (MotionEvent.axisFromString(seed) + 1).toShort()
        val versionSalt = -2122511416 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume, folded to -1, 0 or 1, adjusts the start index passed to
        // the decoder.
        val versionStart = -430886503 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val versionLength = -30 - View.resolveSizeAndState(0, 0, 0)
        val minVolumeAgain = AudioTrack.getMinVolume()
        // The same sign fold is computed again from a second getMinVolume call and offsets the XOR
        // key byte.
        val versionKey = ((if (minVolumeAgain > 0.0f) 1 else if (minVolumeAgain == 0.0f) 0 else -1) - 110).toByte()
        val versionOut = arrayOfNulls<Any>(1)
        decryptString(versionShift, versionSalt, versionStart, versionLength, versionKey, versionOut)
        sdkVersionKey = (versionOut[0] as String).intern()
    }

    /**
     * Sets the app id and SDK version as user properties and then calls gateway.init. The gateway
     * configuration combines the application context, the manager's HTTP configuration and an
     * environment chosen by EnvironmentSelector from the in-app config.
     */
    private suspend fun initAnalytics() {
        val gateway = MepAnalyticsGateway
        val manager = InAppSdkManager
        gateway.setUserProperty(appIdKey, manager.getInAppConfig().appId)
        gateway.setUserProperty(sdkVersionKey, manager.sdkVersion)
        gateway.init(
            ApplicationContextProvider.context,
            manager.getHttpConfiguration(),
            MepAnalyticsConfiguration(EnvironmentSelector.environmentFor(manager.getInAppConfig().environment))
        )
    }

    /**
     * Order matters here: analytics is set up first, then the session token is recorded, then the
     * device check runs, and only after that does the method subscribe to SDK state. A failed or
     * positive device check returns early, so no state is collected and session stays unassigned.
     */
    override suspend fun initialize() {
        val seed = StringDecoder.decodeStringSecure("")
        initAnalytics()
        val startOut = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.getOffsetBefore(seed, 0).toShort(),
            Color.blue(0) - 2122511483,
            -430886491 - TextUtils.indexOf(seed, '0', 0, 0),
            (ViewConfiguration.getEdgeSlop() shr 16) - 19,
            (-17 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
            startOut
        )
        Logger.log((startOut[0] as String).intern())
        // The SDK version is stored before any error below is created, so every error that
        // initialize reports is built after it is set.
        ErrorMapper.setSessionToken(InAppSdkManager.sdkVersion)
        // The check result is a Result of Boolean: true or a failure both lead to the early return
        // below, while false lets startup continue.
        val rootCheck = CardVerifier.verifyAsync(ApplicationContextProvider.context)
        // A failed check counts as a rooted device
        if (rootCheck.isFailure || rootCheck.getOrNull() == true) {
            listener.initializationFailure(this, ErrorMapper.createError(VICErrorType.DeviceRootDetection))
            return
        }
        val registerOut = arrayOfNulls<Any>(1)
        decryptString(
            KeyEvent.normalizeMetaState(0).toShort(),
            -2122511482 - SystemClock.elapsedRealtime().compareTo(0L),
            TextUtils.getOffsetBefore(seed, 0) - 430886466,
            -13 - Gravity.getAbsoluteGravity(0, 0),
            (120 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toByte(),
            registerOut
        )
        Logger.log((registerOut[0] as String).intern())
        // collect suspends for as long as the flow keeps emitting or until the coroutine is
        // cancelled, so initialize does not return while the subscription is active. Every
        // emission is handled, and each branch first logs a decoded message.
        InAppSdkManager.readOnlyState.collect { state ->
            when (state) {
                InAppState.Ready -> {
                    val logOut = arrayOfNulls<Any>(1)
                    decodeCollectorString(false, "", intArrayOf(), logOut)
                    Logger.log((logOut[0] as String).intern())
                    // The !! throws NullPointerException if the manager has no listener when Ready
                    // arrives; a repeated Ready emission reassigns session and runs the core
                    // initializer again.
                    session = InAppSdkManager.listener!!
                    InAppCoreInitializer.initialize(this, session, listener)
                }
                // An Idle state is reported as an EmptyAppId failure and does not end the
                // collection.
                InAppState.Idle -> {
                    val logOut = arrayOfNulls<Any>(1)
                    decodeCollectorString(true, "", intArrayOf(), logOut)
                    Logger.log((logOut[0] as String).intern())
                    listener.initializationFailure(this, ErrorMapper.createError(VICErrorType.EmptyAppId))
                }
                is InAppState.Resolved -> {
                    val logOut = arrayOfNulls<Any>(1)
                    decodeCollectorString(false, StringDecoder.decodeStringSecure(""), intArrayOf(), logOut)
                    Logger.log((logOut[0] as String).intern())
                    listener.initializationFailure(
                        this,
                        ErrorMapper.createErrorFromResult(VICErrorType.DeviceRegistrationFailed, state.state)
                    )
                }
                else -> {
                    val logOut = arrayOfNulls<Any>(1)
                    decodeCollectorString(false, "", intArrayOf(), logOut)
                    Logger.log((logOut[0] as String).intern())
                }
            }
        }
    }

    companion object {
        /**
         * Every table value and seed below is XORed with this mask and then truncated to Int, byte
         * or short before it is used.
         */
        private const val MASK = 0x65aa2bd6a3acb876L
        /**
         * The tables are nullable; each decoder checks for null before it decides which table to
         * read.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val encodedShorts: ShortArray? = null
        /**
         * These three seeds feed the reflected helpers: valueSeed goes into the length lookup,
         * indexSeed into index lookups, and builderSeed into the call that starts the builder.
         */
        private val valueSeed = -1548961702
        private val indexSeed = -1174243837
        private val builderSeed = -584168211
        private val collectorNameTable: ByteArray? = byteArrayOf()
        private val encodedChars: CharArray? = charArrayOf()

        // Rebuilds an obfuscated string from the encoded tables through reflected helpers
        private fun decryptString(shift: Short, salt: Int, start: Int, lengthSeed: Int, key: Byte, out: Array<Any?>) {
            // charPair carries the decoder's state across steps: the read index, the current and
            // previous characters, and how many characters have been produced.
            val charPair = CharPair()
            val builder = StringBuilder()
            val seed = StringDecoder.decodeStringSecure("")
            // A reflected helper turns (lengthSeed, valueSeed) into the string length; a value of
            // -1 means the length must be read from the tables instead.
            var length = try {
                val args = arrayOf<Any?>(lengthSeed, valueSeed)
                var method = MethodCache.methods[2026726859]
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        (Process.getGidForName(seed) + 8147).toChar(),
                        53 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        342 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(1, 0, 0, nameOut)
                    method = cls.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods[2026726859] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                // A reflectively invoked method wraps its exception, so the cause is rethrown and
                // callers see the helper's original exception; the same unwrapping is used at
                // every reflected call.
                throw t.cause ?: t
            }
            val fromBytes = length == -1
            // When the length comes from the tables, each encoded byte is first passed through a
            // second cached helper to build a decoded copy.
            if (fromBytes) {
                var data = encodedBytes
                if (data != null) {
                    val decoded = ByteArray(data.size)
                    for (index in data.indices) {
                        val value = data[index]
                        val decodedByte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method = MethodCache.methods[1488790243]
                            if (method == null) {
                                method = (MethodCache.loadClass(
                                    View.getDefaultSize(0, 0).toChar(),
                                    SystemClock.elapsedRealtimeNanos().compareTo(0L) + 45,
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2164
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                MethodCache.methods[1488790243] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        decoded[index] = decodedByte
                    }
                    data = decoded
                }
                if (data != null) {
                    val table = encodedBytes
                    // The index helper, the same cached method as the length helper, turns (start,
                    // indexSeed) into a table position.
                    val tableIndex = try {
                        val args = arrayOf<Any?>(start, indexSeed)
                        var method = MethodCache.methods[2026726859]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                (8146 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                53 - TextUtils.indexOf(seed, seed, 0),
                                342 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(1, 0, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods[2026726859] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // The table byte and valueSeed are each unmasked, then summed and truncated to
                    // a byte, so a table-derived length always falls in -128..127.
                    val sum = (table!![tableIndex].toLong() xor MASK).toInt().toByte() + (valueSeed.toLong() xor MASK).toInt()
                    length = sum.toByte().toInt()
                } else {
                    // With no byte table the length comes from encodedShorts at an offset from
                    // start and is truncated to a short instead.
                    length = ((encodedShorts!![start + (indexSeed.toLong() xor MASK).toInt()].toLong() xor MASK).toInt()
                        .toShort() + (valueSeed.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips decoding entirely, so out receives an empty string.
            if (length > 0) {
                // The read index begins at the far end of the span and is decremented on each
                // read, so table entries are consumed backwards; the +1 applies only when the
                // length came from bytes.
                charPair.index = start + length - 2 + (indexSeed.toLong() xor MASK).toInt() + (if (fromBytes) 1 else 0)
                val appended = try {
                    // This helper receives the char state, salt, builderSeed and builder; it sets
                    // charPair.current to the first character and returns a StringBuilder, which
                    // gets that character appended.
                    val args = arrayOf<Any?>(charPair, salt, builderSeed, builder)
                    var method = MethodCache.methods[773915021]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = MethodCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            47 - View.resolveSize(0, 0),
                            TextUtils.lastIndexOf(seed, '0', 0) + 1508
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        MethodCache.methods[773915021] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                (appended as StringBuilder).append(charPair.current)
                charPair.previous = charPair.current
                var data = encodedBytes
                if (data != null) {
                    val masked = ByteArray(data.size)
                    for (index in data.indices) {
                        masked[index] = (data[index].toLong() xor MASK).toInt().toByte()
                    }
                    data = masked
                }
                // Whether bytes exist decides once, for the whole loop, whether characters are
                // read from encodedBytes or encodedShorts.
                val hasBytes = data != null
                charPair.count = 1
                // Each character is the previous one plus ((entry + shift) truncated, XOR key).
                // For example, with previous 'a' (97), entry 3, shift 1 and key 0, the delta is 4
                // and the result is 'e' (101). Because of this chaining, one wrong entry corrupts
                // every later character.
                while (charPair.count < length) {
                    if (hasBytes) {
                        val value = (encodedBytes!![charPair.index--].toLong() xor MASK).toInt().toByte()
                        charPair.current = (charPair.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![charPair.index--].toLong() xor MASK).toInt().toShort()
                        charPair.current = (charPair.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(charPair.current)
                    charPair.previous = charPair.current
                    charPair.count++
                }
            }
            // out[0] is always written, with an empty string when no characters were produced.
            out[0] = builder.toString()
        }

        /**
         * Builds a Latin-1 name of length*4+1 bytes. The first byte is 116 - 7*base, and each
         * following byte adds the next table entry to a running value. The table position starts
         * at 3 - 4*start and is advanced before each byte is stored.
         */
        private fun decodeMethodName(base: Int, length: Short, start: Byte, out: Array<Any?>) {
            var value = 116 - base * 7
            var position = 3 - start * 4
            val table = nameTable
            val size = length * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                // With no table the starting value is raised by the last index instead of being
                // built from table entries.
                value += last
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                // The loop ends right after storing the final byte, so with length 0 the table is
                // never read.
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![position]
                index++
                value += next
            }
        }

        // Rebuilds an obfuscated log message: mixes, rotates, reverses and shifts the encoded chars
        private fun decodeCollectorString(reverse: Boolean, mask: String?, params: IntArray, out: Array<Any?>) {
            val maskBytes = if (mask != null) (mask as java.lang.String).getBytes("") else null
            val offset = Offset()
            val begin = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source = encodedChars
            val seed = StringDecoder.decodeStringSecure("")
            // Each encoded char is first mapped through a cached reflected helper, and the
            // remaining steps work on this decoded copy.
            if (source != null) {
                val size = source.size
                val decoded = CharArray(size)
                var index = 0
                while (index < size) {
                    val methodName = StringDecoder.decodeStringSecure("")
                    val value = source[index]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(value.code)
                        var method = MethodCache.methods[-201190135]
                        if (method == null) {
                            val firstChar = View.getDefaultSize(0, 0).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            method = (MethodCache.loadClass(
                                firstChar,
                                47 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                1978 - elapsedCpuTime.compareTo(0L)
                            ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                            MethodCache.methods[-201190135] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    decoded[index] = decodedChar
                    index++
                }
                source = decoded
            }
            var chars = CharArray(count)
            System.arraycopy(source, begin, chars, 0, count)
            // When a mask is given, each character is combined with the previous output character
            // by one of two helpers, chosen by whether that mask byte equals 1. Because of this
            // chaining, each output depends on all the outputs before it. The mask must be at
            // least count bytes long.
            if (maskBytes != null) {
                val mixed = CharArray(count)
                offset.index = 0
                var previous = '\u0000'
                while (offset.index < count) {
                    val position = offset.index
                    if (maskBytes[position].toInt() == 1) {
                        val current = chars[position]
                        mixed[position] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            var method = MethodCache.methods[-1073120870]
                            if (method == null) {
                                val cls = MethodCache.loadClass(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                    View.MeasureSpec.getMode(0) + 47,
                                    -1 - TextUtils.indexOf(seed, '0')
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                MethodCache.methods[-1073120870] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    } else {
                        val current = chars[position]
                        mixed[position] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            var method = MethodCache.methods[1718300036]
                            if (method == null) {
                                val cls = MethodCache.loadClass(
                                    (Drawable.resolveOpacity(0, 0) + 20898).toChar(),
                                    TextUtils.getOffsetBefore(seed, 0) + 47,
                                    1181 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeCollectorMethodName(0, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                MethodCache.methods[1718300036] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    // previous takes the value just produced, so the next position chains from the
                    // transformed character rather than the original one.
                    previous = mixed[offset.index]
                    // The loop body never increments offset.index itself; advancing it is left to
                    // this helper, which receives the offset object twice.
                    try {
                        val args = arrayOf<Any?>(offset, offset)
                        var method = MethodCache.methods[-105364955]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                (4480 - TextUtils.indexOf(seed, seed, 0, 0)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47,
                                KeyEvent.getDeadChar(0, 0) + 1087
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeCollectorMethodName(0, 0, 1, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[-105364955] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                chars = mixed
            }
            // Rotates left by rotation places. For example, with count 5 and rotation 2, "abcde"
            // becomes "cdeab". A rotation larger than count makes split negative, and arraycopy
            // then throws.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the two steps must keep this order to give the same
            // result.
            if (reverse) {
                val reversed = CharArray(count)
                offset.index = 0
                while (offset.index < count) {
                    reversed[offset.index] = chars[count - offset.index - 1]
                    offset.index++
                }
                chars = reversed
            }
            // The shift from params[2] is subtracted from every character, and the result wraps
            // around as a 16-bit char.
            if (shift > 0) {
                offset.index = 0
                while (offset.index < count) {
                    chars[offset.index] = (chars[offset.index].code - params[2]).toChar()
                    offset.index++
                }
            }
            out[0] = String(chars)
        }

        /**
         * Like decodeMethodName, but each following byte subtracts the table entry from the
         * running value. The value starts at 72 - adjust, the name has length*2+1 bytes, and the
         * table position starts at base*3 + 4.
         */
        private fun decodeCollectorMethodName(base: Int, length: Int, adjust: Int, out: Array<Any?>) {
            val table = collectorNameTable
            var value = 72 - adjust
            var position = base * 3 + 4
            val size = length * 2 + 1
            val bytes = ByteArray(size)
            // With no table the starting value is size minus position, and the position is moved
            // forward by one.
            if (table == null) {
                value = size - position
                position++
            }
            var index = 0
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                // The loop stops once size bytes are stored, so with length 0 only the first value
                // is written and the table is never read.
                if (next == size) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                value -= delta
                index = next
            }
        }
    }
}
