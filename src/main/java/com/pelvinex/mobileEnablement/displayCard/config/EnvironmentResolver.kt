/*
 * Resolves the SDK's configured environment into an EnvironmentConfiguration (endpoint, token, key
 * pair, mode) and maps an environment name to a ProfilerConfig profile id. Every literal it needs
 * comes out of charTable through decodeChars. decodeChars runs each character through three static
 * methods that ResourceLoader loads by reflection and that are cached in
 * ResourceLoader.methodCache. buildConfiguration first decodes the shared key pair, the token and
 * the mode, then walks a chain of name comparisons, decoding each candidate name only after the
 * earlier ones failed. charTable is filled once in the companion initializer, so it must hold
 * enough characters before any decode call reads it.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Locale

/**
 * Holds no instance state; all behaviour lives in the companion object, so callers reach
 * buildConfiguration and forEnvironment through the class name.
 */
class EnvironmentResolver {

    /**
     * Companion named StringDecoder; its initializer runs once, on first access to any of its
     * members, so charTable is filled before either decode method can read it.
     */
    companion object StringDecoder {

        /**
         * Byte source that decodeBytes reads after writing its first output byte; it starts as an
         * empty array, and since it is a public var, its contents at call time decide what
         * decodeBytes produces for results longer than one byte.
         */
        var encodedBytes: ByteArray? = byteArrayOf()

        val KEYBYTE = 0xDC

        /**
         * Shared pool of encoded characters; every decodeChars call reads count consecutive
         * entries from a caller-supplied offset, so offset plus count must stay within its 1556
         * entries.
         */
        private val charTable: CharArray

        /**
         * Passed unchanged as the third argument of the per-character transform in decodeChars, so
         * each decoded character depends on this seed together with its position and the caller's
         * key.
         */
        private const val seedValue: Long = 7786496939822134768L

        init {
            // The table size is fixed at 1556 characters, which bounds every offset and count used
            // by the decode calls below.
            val chars = CharArray(1556)
            // ByteBuffer.asCharBuffer reads the bytes as big-endian two-byte chars by default, so
            // the source must encode to at least 3112 bytes; otherwise get throws
            // BufferUnderflowException and class initialization fails.
            ByteBuffer.wrap("".toByteArray(Charset.forName(StringUtil2.decode("")))).asCharBuffer()
                .get(chars, 0, 1556)
            // Assigned only here; no other code in the class writes to the table after
            // initialization.
            charTable = chars
        }

        // Builds a short string from encodedBytes; each byte adds to the running value.
        private fun decodeBytes(base: Int, halfLength: Byte, start: Int, out: Array<Any?>) {
            val bytes = encodedBytes
            // Starting value of the running sum: with base 0 it is 112, and each step of base
            // lowers it by 2.
            var value = 112 - base * 2
            // Index into encodedBytes; it is incremented before any read, so the first byte read
            // is at start + 5, which is index 4 for start -1.
            var index = start + 4
            // Output length is twice halfLength plus one: halfLength 0 gives 1 byte, 1 gives 3, 2
            // gives 5.
            val length = halfLength * 2 + 1
            val result = ByteArray(length)
            var position = 0
            // Without a byte source the start value is shifted by the initial index before the
            // first byte is written, e.g. base 0 and start -1 give 112 + 3.
            if (bytes == null) {
                value += index
            }
            // Each pass writes the running value as the next output byte and then adds the next
            // source byte to it, so output byte n is the start value plus the sum of the n source
            // bytes read before it, truncated to 8 bits.
            while (true) {
                index++
                result[position] = value.toByte()
                // The length check sits between the write and the read, so the last byte is
                // written without consuming another source byte; with base 0, halfLength 0 and
                // start -1, as called in this class, the result is the single byte 112 and
                // encodedBytes is not indexed.
                if (++position == length) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so the
                    // string has exactly length characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = bytes!![index] + value
            }
        }

        // Decodes `count` characters of charTable starting at `offset`, using methods
        // looked up at runtime and cached in ResourceLoader.methodCache.
        private fun decodeChars(count: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Counter holds the loop position; neither loop increments it directly, so each
            // iteration relies on the reflected call at its end to move counter.index forward, and
            // the loop only ends once that index reaches count.
            val counter = Counter()
            // Decoded values for all positions are collected as longs first and converted to chars
            // only in the second loop.
            val values = LongArray(count)
            counter.index = 0
            while (counter.index < count) {
                val position = counter.index
                val methodName = StringUtil2.decode("")
                // Raw table entry for this position; offset + position is the absolute index into
                // charTable.
                val encoded = charTable[offset + position]
                val cache = ResourceLoader.methodCache
                val charValue = try {
                    // Each reflected method is cached under a fixed integer key, so
                    // ResourceLoader.loadClass and getMethod run only on the first use of that
                    // key, and later calls of decodeChars reuse the cached Method.
                    var method: Any? = cache[-199819749]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        // The three loadClass arguments are literals adjusted by platform calls
                        // that return zero for these inputs, such as View.MeasureSpec.getMode(0),
                        // or whose small results drop to zero after a right shift by 16, so each
                        // argument reduces to its literal constant.
                        method = (ResourceLoader.loadClass(
                            minVolume.compareTo(0.0f).toChar(),
                            47 - View.MeasureSpec.getMode(0),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1977
                        ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                        cache[-199819749] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException;
                    // rethrowing the cause lets callers see the underlying exception, while errors
                    // without a cause, such as a failed lookup, are rethrown as they are.
                    throw e.cause ?: e
                }
                // Second stage combines the first-stage value with the position, seedValue and the
                // caller's key, so the same table entry yields different values at different
                // positions or with different keys.
                val decodedValue = try {
                    var method: Any? = cache[-1469327076]
                    if (method == null) {
                        // Lookup for the second stage, cached under its own key so it is resolved
                        // at most once like the first stage.
                        val loaded = ResourceLoader.loadClass(
                            (Color.argb(0, 0, 0, 0) + 18398).toChar(),
                            AndroidCharacter.getMirror('0').code - 1,
                            2210 - (Process.myPid() shr 22)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        // The requested signature is (long, long, long, int), matching the Long,
                        // Long, Long and Int arguments passed at invoke below.
                        method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[-1469327076] = method
                    }
                    (method as Method).invoke(null, charValue, position.toLong(), seedValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Stored by the position read at the top of this iteration, not appended, so the
                // slot written depends on counter.index before the advance call.
                values[position] = decodedValue
                // Third stage receives the counter for both arguments and its return value is
                // ignored; its effect on counter.index is what moves the loop forward.
                try {
                    var method: Any? = cache[-2015086892]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            Color.blue(0).toChar(),
                            TextUtils.getTrimmedLength("") + 47,
                            1599 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // The method name comes from decodeBytes with base 0, halfLength 0 and
                        // start -1, which yields a one-character name without indexing
                        // encodedBytes.
                        decodeBytes(0, 0, -1, nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass narrows each long to Int and then to Char, keeping only the low 16 bits,
            // e.g. 0x10041 becomes 0x0041.
            val chars = CharArray(count)
            // Reset because the first loop left the counter at or past count.
            counter.index = 0
            while (counter.index < count) {
                val position = counter.index
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = ResourceLoader.methodCache
                    // Same cache key as the advance step in the first loop, and the loadClass
                    // arguments below reduce to the same values as there, so whenever count is
                    // positive the method is already cached by the first loop and this lookup
                    // block is skipped.
                    var method: Any? = cache[-2015086892]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loaded = ResourceLoader.loadClass(
                            degrees.compareTo(0.0).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47,
                            1600 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result has exactly count characters, one per decoded long.
            out[0] = String(chars)
        }

        /**
         * Builds the endpoint configuration for the environment named in the SDK's in-app config.
         * useSessionToken decides whether the token comes from InAppSdkManager.getSessionToken,
         * and together with that token being non-empty it also decides which mode string is used.
         */
        fun buildConfiguration(name: String, useSessionToken: Boolean = false): EnvironmentConfiguration {
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val decodedText = StringUtil2.decode("")
            val sharedFirstOut = arrayOfNulls<Any>(1)
            // Each decodeChars call takes a length, a key char and a charTable offset, and writes
            // its string into the one-element out array; the arguments are literals nudged by
            // platform calls, e.g. scroll friction is positive, so compareTo adds 1 and the length
            // becomes 166.
            decodeChars(
                scrollFriction.compareTo(0.0f) + 165,
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                63 - TextUtils.indexOf(decodedText, '0', 0),
                sharedFirstOut
            )
            // intern lets equal decoded strings share one instance; the comparisons below use
            // Kotlin's ==, which calls equals, so matching does not depend on interning.
            val sharedFirst = (sharedFirstOut[0] as String).intern()
            // sharedFirst and sharedSecond form the default key pair used by the first nine
            // environment branches; the later branches decode their own pair instead.
            val sharedSecondOut = arrayOfNulls<Any>(1)
            decodeChars(
                165 - TextUtils.lastIndexOf(decodedText, '0', 0, 0),
                (-1 - TextUtils.lastIndexOf(decodedText, '0', 0)).toChar(),
                230 - TypedValue.complexToFloat(0).compareTo(0.0f),
                sharedSecondOut
            )
            val sharedSecond = (sharedSecondOut[0] as String).intern()
            val config = InAppSdkManager.getInAppConfig()
            // Lowercased with Locale.US, so the configured name's case does not matter; candidate
            // names are compared as decoded, except in the last two decoded branches, which
            // lowercase them as well.
            val environment = config.environment.lowercase(Locale.US)

            var token: String
            // With useSessionToken the live session token is used, falling back to a decoded
            // default when it is empty; without it the decoded token is used directly.
            if (useSessionToken) {
                token = InAppSdkManager.getSessionToken()
                // An empty session token is replaced here, so token is never empty on this path
                // unless the decoded default is itself empty.
                if (token.length == 0) {
                    val tokenOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 5,
                        (35713 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 1,
                        tokenOut
                    )
                    token = (tokenOut[0] as String).intern()
                }
            } else {
                // The false path decodes a token of the same five-character size as the fallback
                // above, from a nearby table offset.
                val tokenOut = arrayOfNulls<Any>(1)
                decodeChars(
                    5 - ExpandableListView.getPackedPositionType(0L),
                    ((ViewConfiguration.getTouchSlop() shr 8) + 35713).toChar(),
                    ViewConfiguration.getJumpTapTimeout() shr 16,
                    tokenOut
                )
                token = (tokenOut[0] as String).intern()
            }

            val modeOut = arrayOfNulls<Any>(1)
            // The session token is read a second time here; an empty token that fell back to the
            // decoded default gets the same mode as the useSessionToken = false path.
            if (useSessionToken && InAppSdkManager.getSessionToken().length > 0) {
                decodeChars(
                    7 - TextUtils.getCapsMode(decodedText, 0, 0),
                    ((ViewConfiguration.getTouchSlop() shr 8) + 38993).toChar(),
                    ImageFormat.getBitsPerPixel(0) + 6,
                    modeOut
                )
            } else {
                // Mode used for the decoded-token cases, read from a different table region than
                // the session-token mode.
                decodeChars(
                    11 - TypedValue.complexToFloat(0).compareTo(0.0f),
                    (18740 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toChar(),
                    12 - (Process.myTid() shr 22),
                    modeOut
                )
            }
            // mode is passed as env to the configuration built by every branch below.
            val mode = (modeOut[0] as String).intern()

            // Picks the endpoint set that matches the configured environment.
            val configuration: EnvironmentConfiguration
            // Candidate names are decoded only after all earlier candidates failed, so an
            // environment matched further down costs more decode calls, and the first match wins.
            val nameOut1 = arrayOfNulls<Any>(1)
            decodeChars(
                6 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (17832 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 23,
                nameOut1
            )
            // On a match, this branch decodes its endpoint and builds with the shared key pair, a
            // decoded fifth argument and empty third and sixth arguments.
            if (environment == (nameOut1[0] as String).intern()) {
                val endpointOut = arrayOfNulls<Any>(1)
                decodeChars(
                    (Process.myPid() shr 22) + 35,
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                    28 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                    endpointOut
                )
                val endpoint = (endpointOut[0] as String).intern()
                val appId = config.appId
                configuration = EnvironmentConfiguration(
                    endpoint, token, "", appId, StringUtil2.decode(""), "", sharedFirst, sharedSecond,
                    env = mode
                )
            } else {
                // Branches alternate between two argument shapes: odd-numbered ones like the first
                // fill the fifth position, even-numbered ones like this second fill the third and
                // sixth positions and leave the fifth empty.
                val nameOut2 = arrayOfNulls<Any>(1)
                decodeChars(
                    Color.rgb(0, 0, 0) + 16777223,
                    (TextUtils.indexOf(decodedText, decodedText) + 11778).toChar(),
                    ExpandableListView.getPackedPositionType(0L) + 396,
                    nameOut2
                )
                // Each match decodes its own endpoint from the table region just after its
                // candidate name, e.g. this name starts near 396 and its endpoint near 403.
                if (environment == (nameOut2[0] as String).intern()) {
                    val endpointOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        Gravity.getAbsoluteGravity(0, 0) + 39,
                        Color.red(0).toChar(),
                        (Process.myTid() shr 22) + 403,
                        endpointOut
                    )
                    val endpoint = (endpointOut[0] as String).intern()
                    val appId = config.appId
                    val third = StringUtil2.decode("")
                    val sixth = StringUtil2.decode("")
                    configuration = EnvironmentConfiguration(
                        endpoint, token, third, appId, "", sixth, sharedFirst, sharedSecond,
                        env = mode
                    )
                } else {
                    // Third candidate; the pattern of name followed by endpoint continues, with
                    // offsets rising through the table.
                    val nameOut3 = arrayOfNulls<Any>(1)
                    decodeChars(
                        7 - (ViewConfiguration.getScrollBarSize() shr 8),
                        ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                        Process.getElapsedCpuTime().compareTo(0L) + 441,
                        nameOut3
                    )
                    // Matching branch uses the fifth-argument shape with the shared key pair.
                    if (environment == (nameOut3[0] as String).intern()) {
                        val endpointOut = arrayOfNulls<Any>(1)
                        decodeChars(
                            33 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                            (54146 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar(),
                            (Process.myPid() shr 22) + 449,
                            endpointOut
                        )
                        val endpoint = (endpointOut[0] as String).intern()
                        val appId = config.appId
                        configuration = EnvironmentConfiguration(
                            endpoint, token, "", appId, StringUtil2.decode(""), "", sharedFirst, sharedSecond,
                            env = mode
                        )
                    } else {
                        val nameOut4 = arrayOfNulls<Any>(1)
                        decodeChars(
                            TextUtils.getOffsetBefore(decodedText, 0) + 7,
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                            481 - AudioTrack.getMinVolume().compareTo(0.0f),
                            nameOut4
                        )
                        // Matching branch uses the third-and-sixth-argument shape with the shared
                        // key pair.
                        if (environment == (nameOut4[0] as String).intern()) {
                            val endpointOut = arrayOfNulls<Any>(1)
                            decodeChars(
                                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 31,
                                (34007 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                488 - ExpandableListView.getPackedPositionType(0L),
                                endpointOut
                            )
                            val endpoint = (endpointOut[0] as String).intern()
                            val appId = config.appId
                            val third = StringUtil2.decode("")
                            val sixth = StringUtil2.decode("")
                            configuration = EnvironmentConfiguration(
                                endpoint, token, third, appId, "", sixth, sharedFirst, sharedSecond,
                                env = mode
                            )
                        } else {
                            val nameOut5 = arrayOfNulls<Any>(1)
                            // Key char here comes from comparing thread CPU time with -1, which
                            // gives 1, so the key reduces to 0.
                            decodeChars(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 8,
                                (1 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar(),
                                TextUtils.indexOf(decodedText, '0', 0) + 521,
                                nameOut5
                            )
                            // Matching branch uses the fifth-argument shape with the shared key
                            // pair.
                            if (environment == (nameOut5[0] as String).intern()) {
                                val endpointOut = arrayOfNulls<Any>(1)
                                decodeChars(
                                    29 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    PointF.length(0.0f, 0.0f).compareTo(0.0f).toChar(),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 528,
                                    endpointOut
                                )
                                val endpoint = (endpointOut[0] as String).intern()
                                val appId = config.appId
                                configuration = EnvironmentConfiguration(
                                    endpoint, token, "", appId, StringUtil2.decode(""), "", sharedFirst,
                                    sharedSecond, env = mode
                                )
                            } else {
                                val nameOut6 = arrayOfNulls<Any>(1)
                                decodeChars(
                                    View.resolveSizeAndState(0, 0, 0) + 8,
                                    Color.red(0).toChar(),
                                    ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 556,
                                    nameOut6
                                )
                                // Matching branch uses the third-and-sixth-argument shape with the
                                // shared key pair.
                                if (environment == (nameOut6[0] as String).intern()) {
                                    val endpointOut = arrayOfNulls<Any>(1)
                                    decodeChars(
                                        28 - TextUtils.lastIndexOf(decodedText, '0', 0),
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                        565 - Drawable.resolveOpacity(0, 0),
                                        endpointOut
                                    )
                                    val endpoint = (endpointOut[0] as String).intern()
                                    val appId = config.appId
                                    val third = StringUtil2.decode("")
                                    val sixth = StringUtil2.decode("")
                                    configuration = EnvironmentConfiguration(
                                        endpoint, token, third, appId, "", sixth, sharedFirst, sharedSecond,
                                        env = mode
                                    )
                                } else {
                                    val nameOut7 = arrayOfNulls<Any>(1)
                                    decodeChars(
                                        TextUtils.indexOf(decodedText, '0', 0, 0) + 8,
                                        (40239 - PointF.length(0.0f, 0.0f).compareTo(0.0f)).toChar(),
                                        594 - (ViewConfiguration.getTapTimeout() shr 16),
                                        nameOut7
                                    )
                                    // Matching branch uses the fifth-argument shape with the
                                    // shared key pair.
                                    if (environment == (nameOut7[0] as String).intern()) {
                                        val endpointOut = arrayOfNulls<Any>(1)
                                        decodeChars(
                                            SystemClock.uptimeMillis().compareTo(0L) + 27,
                                            (64430 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar(),
                                            601 - ExpandableListView.getPackedPositionType(0L),
                                            endpointOut
                                        )
                                        val endpoint = (endpointOut[0] as String).intern()
                                        val appId = config.appId
                                        configuration = EnvironmentConfiguration(
                                            endpoint, token, "", appId, StringUtil2.decode(""), "", sharedFirst,
                                            sharedSecond, env = mode
                                        )
                                    } else {
                                        val nameOut8 = arrayOfNulls<Any>(1)
                                        decodeChars(
                                            (Process.myTid() shr 22) + 6,
                                            View.resolveSizeAndState(0, 0, 0).toChar(),
                                            628 - KeyEvent.getModifierMetaStateMask().toByte(),
                                            nameOut8
                                        )
                                        // Matching branch uses the third-and-sixth-argument shape
                                        // with the shared key pair.
                                        if (environment == (nameOut8[0] as String).intern()) {
                                            val endpointOut = arrayOfNulls<Any>(1)
                                            decodeChars(
                                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 27,
                                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 59106)
                                                    .toChar(),
                                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 635,
                                                endpointOut
                                            )
                                            val endpoint = (endpointOut[0] as String).intern()
                                            val appId = config.appId
                                            val third = StringUtil2.decode("")
                                            val sixth = StringUtil2.decode("")
                                            configuration = EnvironmentConfiguration(
                                                endpoint, token, third, appId, "", sixth, sharedFirst, sharedSecond,
                                                env = mode
                                            )
                                        } else {
                                            val nameOut9 = arrayOfNulls<Any>(1)
                                            decodeChars(
                                                8 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                                                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                                662 - TextUtils.indexOf(decodedText, decodedText),
                                                nameOut9
                                            )
                                            // Last branch that uses sharedFirst and sharedSecond;
                                            // all branches after it decode their own key pair.
                                            if (environment == (nameOut9[0] as String).intern()) {
                                                val endpointOut = arrayOfNulls<Any>(1)
                                                decodeChars(
                                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 21,
                                                    (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 7989)
                                                        .toChar(),
                                                    669 - TextUtils.indexOf(decodedText, decodedText, 0),
                                                    endpointOut
                                                )
                                                val endpoint = (endpointOut[0] as String).intern()
                                                val appId = config.appId
                                                configuration = EnvironmentConfiguration(
                                                    endpoint, token, "", appId, StringUtil2.decode(""), "",
                                                    sharedFirst, sharedSecond, env = mode
                                                )
                                            } else {
                                                val nameOut10 = arrayOfNulls<Any>(1)
                                                decodeChars(
                                                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 13,
                                                    (52943 - TextUtils.lastIndexOf(decodedText, '0')).toChar(),
                                                    689 - TextUtils.lastIndexOf(decodedText, '0'),
                                                    nameOut10
                                                )
                                                // From here the decoded name is also lowercased with
                                                // Locale.ROOT, so these two branches match whatever
                                                // case the name was stored in, while earlier
                                                // branches only match if their decoded names are
                                                // already lowercase.
                                                val expected10 = (nameOut10[0] as String).intern()
                                                    .lowercase(Locale.ROOT)
                                                if (environment == expected10) {
                                                    val endpointOut = arrayOfNulls<Any>(1)
                                                    decodeChars(
                                                        41 - (ViewConfiguration.getEdgeSlop() shr 16),
                                                        ((ViewConfiguration.getTapTimeout() shr 16) + 1658).toChar(),
                                                        TextUtils.indexOf(decodedText, '0') + 705,
                                                        endpointOut
                                                    )
                                                    val endpoint = (endpointOut[0] as String).intern()
                                                    val appId = config.appId
                                                    // This branch and every later one decode their own
                                                    // key pair of about 166 characters each, even though
                                                    // sharedFirst and sharedSecond were already decoded
                                                    // at the top.
                                                    val overrideFirstOut = arrayOfNulls<Any>(1)
                                                    decodeChars(
                                                        TextUtils.indexOf(decodedText, '0') + 167,
                                                        TextUtils.indexOf(decodedText, decodedText, 0, 0).toChar(),
                                                        745 - Color.green(0),
                                                        overrideFirstOut
                                                    )
                                                    val overrideFirst = (overrideFirstOut[0] as String).intern()
                                                    val overrideSecondOut = arrayOfNulls<Any>(1)
                                                    // Second key of the pair starts near offset 911,
                                                    // just past the roughly 166 characters of the first
                                                    // key that starts near 745.
                                                    decodeChars(
                                                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 166,
                                                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                                        KeyEvent.normalizeMetaState(0) + 911,
                                                        overrideSecondOut
                                                    )
                                                    val overrideSecond = (overrideSecondOut[0] as String).intern()
                                                    val third = StringUtil2.decode("")
                                                    val sixth = StringUtil2.decode("")
                                                    configuration = EnvironmentConfiguration(
                                                        endpoint, token, third, appId, "", sixth, overrideFirst,
                                                        overrideSecond, env = mode
                                                    )
                                                } else {
                                                    val nameOut11 = arrayOfNulls<Any>(1)
                                                    decodeChars(
                                                        TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 17,
                                                        (48201 - View.MeasureSpec.getMode(0)).toChar(),
                                                        1076 - TextUtils.lastIndexOf(decodedText, '0', 0, 0),
                                                        nameOut11
                                                    )
                                                    val expected11 = (nameOut11[0] as String).intern()
                                                        .lowercase(Locale.ROOT)
                                                    // Matching branch uses the fifth-argument shape with
                                                    // a key pair read near offsets 1136 and 1302.
                                                    if (environment == expected11) {
                                                        val endpointOut = arrayOfNulls<Any>(1)
                                                        decodeChars(
                                                            41 - TextUtils.lastIndexOf(decodedText, '0', 0),
                                                            (36439 - SystemClock.elapsedRealtime().compareTo(0L))
                                                                .toChar(),
                                                            1094 - Color.argb(0, 0, 0, 0),
                                                            endpointOut
                                                        )
                                                        val endpoint = (endpointOut[0] as String).intern()
                                                        val appId = config.appId
                                                        val overrideFirstOut = arrayOfNulls<Any>(1)
                                                        decodeChars(
                                                            PointF.length(0.0f, 0.0f).compareTo(0.0f) + 166,
                                                            (6377 - CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                                                .compareTo(0.0)).toChar(),
                                                            (Process.myTid() shr 22) + 1136,
                                                            overrideFirstOut
                                                        )
                                                        val overrideFirst = (overrideFirstOut[0] as String).intern()
                                                        val overrideSecondOut = arrayOfNulls<Any>(1)
                                                        decodeChars(
                                                            166 - View.combineMeasuredStates(0, 0),
                                                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                                            1302 - View.MeasureSpec.getMode(0),
                                                            overrideSecondOut
                                                        )
                                                        val overrideSecond = (overrideSecondOut[0] as String).intern()
                                                        configuration = EnvironmentConfiguration(
                                                            endpoint, token, "", appId, StringUtil2.decode(""), "",
                                                            overrideFirst, overrideSecond, env = mode
                                                        )
                                                    } else {
                                                        // The sandbox name comes from the enum constant's
                                                        // name rather than from charTable, lowercased with
                                                        // Locale.US to match how environment was lowercased.
                                                        val sandbox = VisaInAppEnvironment.Sandbox.name
                                                            .lowercase(Locale.US)
                                                        if (environment == sandbox) {
                                                            val endpointOut = arrayOfNulls<Any>(1)
                                                            decodeChars(
                                                                TextUtils.lastIndexOf(decodedText, '0', 0) + 39,
                                                                TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                                                    .compareTo(0.0f).toChar(),
                                                                TextUtils.getTrimmedLength(decodedText) + 1468,
                                                                endpointOut
                                                            )
                                                            val endpoint = (endpointOut[0] as String).intern()
                                                            val appId = config.appId
                                                            val overrideFirstOut = arrayOfNulls<Any>(1)
                                                            decodeChars(
                                                                TextUtils.lastIndexOf(decodedText, '0', 0) + 167,
                                                                TextUtils.getCapsMode(decodedText, 0, 0).toChar(),
                                                                ViewConfiguration.getZoomControlsTimeout()
                                                                    .compareTo(0L) + 744,
                                                                overrideFirstOut
                                                            )
                                                            val overrideFirst =
                                                                (overrideFirstOut[0] as String).intern()
                                                            val overrideSecondOut = arrayOfNulls<Any>(1)
                                                            decodeChars(
                                                                ViewConfiguration.getZoomControlsTimeout()
                                                                    .compareTo(0L) + 165,
                                                                View.MeasureSpec.getSize(0).toChar(),
                                                                911 - Color.green(0),
                                                                overrideSecondOut
                                                            )
                                                            val overrideSecond =
                                                                (overrideSecondOut[0] as String).intern()
                                                            val third = StringUtil2.decode("")
                                                            val sixth = StringUtil2.decode("")
                                                            configuration = EnvironmentConfiguration(
                                                                endpoint, token, third, appId, "", sixth,
                                                                overrideFirst, overrideSecond, env = mode
                                                            )
                                                        } else {
                                                            // Fallback for any environment that matched nothing
                                                            // above, including an empty name, so an unrecognised
                                                            // value still yields a configuration with its own
                                                            // endpoint and key pair instead of an error.
                                                            val endpointOut = arrayOfNulls<Any>(1)
                                                            decodeChars(
                                                                TextUtils.indexOf(decodedText, decodedText, 0, 0) + 34,
                                                                (ViewConfiguration.getLongPressTimeout() shr 16)
                                                                    .toChar(),
                                                                (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                                                    + 1506,
                                                                endpointOut
                                                            )
                                                            val endpoint = (endpointOut[0] as String).intern()
                                                            val appId = config.appId
                                                            val overrideFirstOut = arrayOfNulls<Any>(1)
                                                            decodeChars(
                                                                TextUtils.getOffsetAfter(decodedText, 0) + 166,
                                                                (TextUtils.indexOf(decodedText, decodedText, 0) + 6377)
                                                                    .toChar(),
                                                                TextUtils.indexOf(decodedText, '0') + 1137,
                                                                overrideFirstOut
                                                            )
                                                            val overrideFirst =
                                                                (overrideFirstOut[0] as String).intern()
                                                            val overrideSecondOut = arrayOfNulls<Any>(1)
                                                            decodeChars(
                                                                166 - (ViewConfiguration.getScrollBarSize() shr 8),
                                                                (ViewConfiguration.getJumpTapTimeout() shr 16)
                                                                    .toChar(),
                                                                Process.getElapsedCpuTime().compareTo(0L) + 1301,
                                                                overrideSecondOut
                                                            )
                                                            val overrideSecond =
                                                                (overrideSecondOut[0] as String).intern()
                                                            configuration = EnvironmentConfiguration(
                                                                endpoint, token, "", appId, StringUtil2.decode(""), "",
                                                                overrideFirst, overrideSecond, env = mode
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The selected configuration is not returned as built: it is passed with
            // InAppSdkManager.sessionKey to ConfigurationFactory.copyConfiguration, and that
            // result is what callers receive.
            return ConfigurationFactory.copyConfiguration(configuration, InAppSdkManager.sessionKey)
        }

        /**
         * Maps an environment name to a ProfilerConfig. Only an exact, case-sensitive match with
         * the Production enum constant's name gets the production profile id; every other value,
         * including a lowercase spelling or the sandbox name, gets the other id. Unlike
         * buildConfiguration, the input is not lowercased first.
         */
        fun forEnvironment(environment: String): ProfilerConfig {
            val decodedText = StringUtil2.decode("")
            if (environment == VisaInAppEnvironment.Production.name) {
                val out = arrayOfNulls<Any>(1)
                // Production id: length 8 at offset 1540, since the fading edge length shifted
                // right by 16 and Color.argb(0, 0, 0, 0) both come out as zero.
                decodeChars(
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 8,
                    (46414 - TextUtils.indexOf(decodedText, '0')).toChar(),
                    Color.argb(0, 0, 0, 0) + 1540,
                    out
                )
                return ProfilerConfig(profileId = (out[0] as String).intern())
            }
            // Reached for every non-production value; this id is read just past the production
            // one, so both sit in the last entries of the 1556-character table.
            val out = arrayOfNulls<Any>(1)
            decodeChars(
                8 - TextUtils.getCapsMode(decodedText, 0, 0),
                (SystemClock.elapsedRealtime().compareTo(0L) - 1).toChar(),
                TextUtils.lastIndexOf(decodedText, '0', 0) + 1549,
                out
            )
            return ProfilerConfig(profileId = (out[0] as String).intern())
        }
    }
}
