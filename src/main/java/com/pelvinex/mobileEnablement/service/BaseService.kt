/*
 * Builds the shared pieces that service subclasses use: a data provider created from the HTTP
 * configuration, and two header sets assembled once from environment values and decoded header
 * names. Header names, key constants and the query separator are produced at runtime by one of two
 * companion decoders, each of which writes its result into a one-element array that the caller
 * reads, casts and interns. The decoders slice a character table, apply per-character transforms
 * fetched by reflection and cached in ResourceLoader.methodCache, then rotate and optionally
 * reverse the result. The companion's static setup fills the tables and key before any decoding,
 * and class initialization runs it before the constructor can.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.utils.encodeToUrlString
import com.pelvinex.mobileFoundation.dataProvider.DataProvider
import com.pelvinex.mobileFoundation.dataProvider.DataProviderFactory
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import app.strings.StringDecoder
import java.lang.reflect.Method

/**
 * Open base class whose constructor uses environmentConfig and configuration to build the provider
 * and both header sets; the getters below then expose those results.
 */
open class BaseService(environmentConfig: EnvironmentConfiguration, configuration: HttpConfiguration) {

    /**
     * Kept so subclasses can read the same configuration later through the environmentConfig
     * getter.
     */
    private val environmentConfigField = environmentConfig

    /**
     * Created once per instance from the given HTTP configuration; every read of the dataProvider
     * getter returns this same object.
     */
    private val dataProviderField: DataProvider = DataProviderFactory.getDataProvider(configuration)

    /**
     * Assigned in init from decoded names together with channel, app version, correlation id and
     * the optional ids.
     */
    private val defaultHeadersField: Headers

    /**
     * Second header set, built in init from decoded names, the app version and the same two
     * optional ids; it carries no channel or correlation id.
     */
    private val defaultVmprsHeadersField: Headers

    init {

        // Both values are computed once and reused below as inputs to decoder arguments, so later
        // calls in this block see the same numbers.
        val fadingFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)

        // The eight arguments mix decoded strings with channel, app version and correlation id,
        // each environment value placed right after a decoded string; the builder then appends the
        // optional entries. Each decoded string is returned through a one-element array and
        // interned.
        this.defaultHeadersField = Headers.of(
            (arrayOfNulls<Any>(1).also {
                decodeWithTable(false, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                decodeWithTable(true, "", intArrayOf(), it)
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                // Length, offset and rotation are small constants adjusted by platform queries;
                // changing any of them changes which characters the decoder produces.
                decodeStringWithShift(
                    6 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    false,
                    StringDecoder.decode(""),
                    264 - Color.green(0),
                    Color.blue(0) + 6,
                    it
                )
            }[0] as String).intern(),
            environmentConfig.channel,
            (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    16 - packedPositionForGroup.compareTo(0L),
                    true,
                    "",
                    TextUtils.indexOf("", '0', 0, 0) + 273,
                    12 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    it
                )
            }[0] as String).intern(),
            environmentConfig.appVersion,
            (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    15 - ExpandableListView.getPackedPositionChild(0L),
                    true,
                    StringDecoder.decode(""),
                    (ViewConfiguration.getTouchSlop() shr 8) + 265,
                    13 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    it
                )
            }[0] as String).intern(),
            environmentConfig.correlationId
        ).newBuilder().apply {
            // The external app id entry is added only when the configuration reports it as
            // defined; otherwise the set has no such entry.
            if (environmentConfig.isExternalAppIdNotDefined.not())
                add(
                    (arrayOfNulls<Any>(1).also {
                        decodeWithTable(false, "", intArrayOf(), it)
                    }[0] as String).intern(),
                    environmentConfig.externalAppId
                )

            // Same rule for the DFP session id; when both optional ids are present, it is added
            // after the external app id.
            if (environmentConfig.isDfpSessionIdNotDefined.not())
                add(
                    (arrayOfNulls<Any>(1).also {
                        decodeWithTable(true, "", intArrayOf(), it)
                    }[0] as String).intern(),
                    environmentConfig.dfpSessionId
                )
        }.build()

        // Six arguments here: five decoded strings with the app version last, so this set holds
        // fewer fixed entries than the default one.
        this.defaultVmprsHeadersField = Headers.of(
            (arrayOfNulls<Any>(1).also {
                decodeWithTable(true, "", intArrayOf(), it)
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                decodeWithTable(true, "", intArrayOf(), it)
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                // The rotation argument reuses fadingFraction from the top of init; the sign
                // comparison turns it into -1, 0 or 1 before 11 is added, giving 10, 11 or 12.
                decodeStringWithShift(
                    11 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    false,
                    StringDecoder.decode(""),
                    TextUtils.indexOf("", "") + 277,
                    (if (fadingFraction > 0.0f) 1 else if (fadingFraction == 0.0f) 0 else -1) + 11,
                    it
                )
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    6 - TextUtils.lastIndexOf("", '0', 0, 0),
                    true,
                    "",
                    266 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    3 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    it
                )
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                decodeWithTable(true, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern(),
            environmentConfig.appVersion
        ).newBuilder().apply {
            // Optional ids follow the same order and conditions as in the default header set.
            if (environmentConfig.isExternalAppIdNotDefined.not())
                add(
                    (arrayOfNulls<Any>(1).also {
                        decodeWithTable(false, StringDecoder.decode(""), intArrayOf(), it)
                    }[0] as String).intern(),
                    environmentConfig.externalAppId
                )

            if (environmentConfig.isDfpSessionIdNotDefined.not())
                add(
                    (arrayOfNulls<Any>(1).also {
                        decodeWithTable(true, "", intArrayOf(), it)
                    }[0] as String).intern(),
                    environmentConfig.dfpSessionId
                )
        }.build()
    }

    /**
     * Read-only views; the backing fields are set during construction and never reassigned.
     */
    val dataProvider: DataProvider
        get() = dataProviderField

    val defaultHeaders: Headers
        get() = defaultHeadersField

    val defaultVmprsHeaders: Headers
        get() = defaultVmprsHeadersField

    val environmentConfig: EnvironmentConfiguration
        get() = environmentConfigField

    /**
     * Joins every map entry into one string in the map's iteration order, passing key and value
     * separately through encodeToUrlString. An empty map produces an empty string.
     */
    fun urlEncode(map: Map<String, String>): String {
        val queryStringBuilder = StringBuilder()
        for ((key, value) in map) {
            // Once the builder holds text, a decoded separator goes in front of each further
            // entry, so the separator never leads the result and never trails it.
            if (queryStringBuilder.isNotEmpty()) {
                queryStringBuilder.append(
                    (arrayOfNulls<Any>(1).also {
                        decodeWithTable(false, "", intArrayOf(), it)
                    }[0] as String).intern()
                )
            }
            queryStringBuilder
                .append(encodeToUrlString(key))
                .append("")
                .append(encodeToUrlString(value))
        }
        return queryStringBuilder.toString()
    }

    companion object {

        /**
         * Byte table read by buildLookupName; set during class initialization by initEncoding and
         * exposed to Java callers as a static field.
         */
        @JvmField
        var encodedBytes: ByteArray? = null

        @JvmField
        var encodedOffset = 0

        /**
         * Source characters that decodeWithTable maps and slices; when it is null, the mapping
         * step is skipped and the null table goes straight to the copy.
         */
        private var charTable: CharArray? = null

        /**
         * Key passed with every shifted character to the reflected transform in
         * decodeStringWithShift; set once by initTables.
         */
        private var keyValue = 0

        /**
         * Each constant is assigned exactly once in the companion init block below, decoded at
         * class load and exposed as a static field for Java callers.
         */
        @JvmField
        val VMPRS_KEY_VERSION: String

        @JvmField
        val VMPRS_KEY_DEVICE_OS: String

        @JvmField
        val VMPRS_KEY_APP_ID: String

        @JvmField
        val KEY_ACCEPT_LANGUAGE: String

        @JvmField
        val KEY_AUTH_BASIC: String

        @JvmField
        val KEY_AUTH_BEARER: String

        @JvmField
        val KEY_AUTHORIZATION_HEADER: String

        @JvmField
        val KEY_DFP_SESSION_ID: String

        @JvmField
        val KEY_CORRELATION_ID: String

        @JvmField
        val KEY_ACCESS_TOKEN: String

        @JvmField
        val VALUE_ANDROID: String

        @JvmField
        val KEY_CHANNEL: String

        @JvmField
        val KEY_APP_VERSION: String

        @JvmField
        val KEY_APP_ID: String

        init {
            // Tables and key must be set first, because every decoder call below reads them.
            initTables()
            initEncoding()

            // Constants are decoded in declaration order; an exception from any reflected
            // transform propagates out of class initialization.
            VMPRS_KEY_VERSION = (arrayOfNulls<Any>(1).also {
                decodeWithTable(true, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern()

            // Platform values are read into locals so each argument becomes a sign check plus a
            // constant: positive contributes 1, zero 0, negative -1.
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val complexFloat = TypedValue.complexToFloat(0)
            VMPRS_KEY_DEVICE_OS = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 10,
                    false,
                    "",
                    ImageFormat.getBitsPerPixel(0) + 278,
                    (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1) + 11,
                    it
                )
            }[0] as String).intern()

            VMPRS_KEY_APP_ID = (arrayOfNulls<Any>(1).also {
                decodeWithTable(false, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern()

            KEY_ACCEPT_LANGUAGE = (arrayOfNulls<Any>(1).also {
                decodeWithTable(false, "", intArrayOf(), it)
            }[0] as String).intern()

            val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            KEY_AUTH_BASIC = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    5 - (if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1),
                    true,
                    StringDecoder.decode(""),
                    (android.os.Process.myPid() shr 22) + 289,
                    globalActionKeyTimeout.compareTo(0L) + 4,
                    it
                )
            }[0] as String).intern()

            KEY_AUTH_BEARER = (arrayOfNulls<Any>(1).also {
                decodeWithTable(false, "", intArrayOf(), it)
            }[0] as String).intern()

            // probe is decoded once and reused by several platform queries that shape the
            // arguments of the following calls.
            val authorizationLength = Color.green(0) + 13
            val probe = StringDecoder.decode("")
            KEY_AUTHORIZATION_HEADER = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    authorizationLength,
                    true,
                    "",
                    299 - TextUtils.indexOf(probe, '0'),
                    android.os.Process.getGidForName(probe) + 9,
                    it
                )
            }[0] as String).intern()

            KEY_DFP_SESSION_ID = (arrayOfNulls<Any>(1).also {
                decodeWithTable(true, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern()

            KEY_CORRELATION_ID = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    16 - Color.green(0),
                    true,
                    "",
                    KeyEvent.getDeadChar(0, 0) + 265,
                    13 - TextUtils.getCapsMode(probe, 0, 0),
                    it
                )
            }[0] as String).intern()

            KEY_ACCESS_TOKEN = (arrayOfNulls<Any>(1).also {
                decodeWithTable(false, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern()

            // The converted degrees feed a sign check, giving a length of 6, 7 or 8 for this
            // constant.
            val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            VALUE_ANDROID = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    7 - (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1),
                    true,
                    "",
                    266 - TextUtils.getOffsetAfter(probe, 0),
                    2 - ExpandableListView.getPackedPositionChild(0L),
                    it
                )
            }[0] as String).intern()

            // Both timing values are read before the call, so the length and the offset for this
            // key come from separate platform queries.
            val channelLength = (ViewConfiguration.getTapTimeout() shr 16) + 6
            val channelKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            KEY_CHANNEL = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    channelLength,
                    false,
                    StringDecoder.decode(""),
                    265 - channelKeyTimeout.compareTo(0L),
                    View.MeasureSpec.getMode(0) + 6,
                    it
                )
            }[0] as String).intern()

            KEY_APP_VERSION = (arrayOfNulls<Any>(1).also {
                decodeStringWithShift(
                    TextUtils.lastIndexOf(probe, '0', 0, 0) + 17,
                    true,
                    "",
                    272 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    ExpandableListView.getPackedPositionChild(0L) + 13,
                    it
                )
            }[0] as String).intern()

            KEY_APP_ID = (arrayOfNulls<Any>(1).also {
                decodeWithTable(false, StringDecoder.decode(""), intArrayOf(), it)
            }[0] as String).intern()
        }

        /**
         * Sets the byte table and offset; called from the companion init right after initTables.
         */
        private fun initEncoding() {
            encodedBytes = ByteArray(0)

            encodedOffset = 18
        }

        /**
         * Sets the character table and the key read by both decoders; must run before any decode
         * call.
         */
        private fun initTables() {
            charTable = CharArray(0)
            keyValue = -870303157
        }

        // Builds a short method name from the running sums of the encoded byte table.
        private fun buildLookupName(skip: Byte, length: Int, baseOffset: Short, args: Array<Any?>) {
            // size is 1 - 4 * length, so with length 0 the output is one byte and the loop returns
            // after its first write without touching the table.
            var value = 72 - baseOffset
            val size = 1 - length * 4
            var index = 4 - skip * 2
            val table = encodedBytes
            val output = ByteArray(size)
            var written = 0
            // Without a table, the start value is replaced by size plus the original index, and
            // the index moves one step.
            if (table == null) {
                val previousIndex = index
                index++
                value = size + previousIndex
            }
            while (true) {
                val next = written + 1
                output[written] = value.toByte()
                // The size check follows the write, so the last byte is stored before the string
                // is built; ISO-8859-1 maps each byte to exactly one char.
                if (next == size) {
                    args[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous one plus the next table entry, so the table
                // holds differences between consecutive output bytes.
                val delta = table!![index]
                index++
                written = next
                value += delta
            }
        }

        // Decodes a slice of the character table; the platform calls only yield the
        // arguments that pick the decoding class and method.
        private fun decodeWithTable(reverseOutput: Boolean, source: String?, params: IntArray, args: Array<Any?>) {
            // The source bytes act as a per-position selector: a byte equal to 1 picks one
            // transform for that character, any other byte picks the other. A null source skips
            // that whole pass.
            val bytes = source?.toByteArray(charset(StringDecoder.decode("")))
            val position = Offset()
            // params holds four ints in fixed positions: slice start, slice length, a subtraction
            // amount and a rotation amount.
            val start = params[0]
            val length = params[1]
            val adjustment = params[2]
            val shiftAmount = params[3]
            var table = charTable
            // Each table char is passed through a one-argument reflected method into a fresh
            // array, so charTable itself stays unchanged between calls.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val original = table[index]
                    mapped[index] = try {
                        val cache = ResourceLoader.methodCache
                        // The Method is looked up once and stored in ResourceLoader.methodCache
                        // under a fixed key, so later calls skip both the class load and the
                        // lookup.
                        var method = cache[-201190135]
                        if (method == null) {
                            method = (ResourceLoader.loadClass(
                                Color.argb(0, 0, 0, 0).toChar(),
                                47 - Gravity.getAbsoluteGravity(0, 0),
                                (android.os.Process.myTid() shr 22) + 1977
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-201190135] = method
                        }
                        (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception in InvocationTargetException;
                        // rethrowing its cause gives callers the original exception.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies length chars from position start; start + length must stay within the table
            // or arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                position.index = 0
                // previous starts as char zero and then holds the last decoded char, so each
                // character's transform also receives the one decoded before it.
                var previous = '\u0000'
                while (position.index < length) {
                    val index = position.index
                    val probe = StringDecoder.decode("")
                    val current = chars[index]
                    if (bytes[index] == 1.toByte()) {
                        decoded[index] = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1073120870]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                method = (ResourceLoader.loadClass(
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    48 - threadTime.compareTo(-1L),
                                    View.getDefaultSize(0, 0)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1073120870] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[1718300036]
                            if (method == null) {
                                val lookupClass = ResourceLoader.loadClass(
                                    (20898 - TextUtils.getCapsMode(probe, 0, 0)).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 47,
                                    1181 - Gravity.getAbsoluteGravity(0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                // With all-zero arguments buildLookupName returns a one-character
                                // method name; the advance lookup below passes base offset 1 and
                                // so gets a different single character.
                                buildLookupName(zero, zero.toInt(), zero.toShort(), nameHolder)
                                method = lookupClass.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[1718300036] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is read from decoded before the position moves, so it holds the
                    // char just written.
                    previous = decoded[position.index]
                    // Advances the position held by the decoder state.
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-105364955]
                        if (method == null) {
                            val lookupClass = ResourceLoader.loadClass(
                                (ExpandableListView.getPackedPositionGroup(0L) + 4480).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 47,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1087
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameHolder = arrayOfNulls<Any>(1)
                            buildLookupName(zero, zero.toInt(), (zero + 1).toByte().toShort(), nameHolder)
                            // The advance method receives the same Offset as both arguments; this
                            // loop has no increment of its own and ends only because that call
                            // moves position.index forward.
                            method = lookupClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            cache[-105364955] = method
                        }
                        (method as Method).invoke(null, position, position)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // Rotates left by shiftAmount: with length 5 and shift 2, abcde becomes cdeab.
            // Rotation comes before reversal, and both come before the subtraction.
            if (shiftAmount > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = length - shiftAmount
                System.arraycopy(copy, 0, chars, tail, shiftAmount)
                System.arraycopy(copy, shiftAmount, chars, 0, tail)
            }
            // Reversal works on the rotated array: cdeab from the example above becomes baedc.
            if (reverseOutput) {
                val reversed = CharArray(length)
                position.index = 0
                while (position.index < length) {
                    val index = position.index
                    reversed[index] = chars[length - index - 1]
                    position.index = index + 1
                }
                chars = reversed
            }
            // Each char code is lowered by the adjustment; with adjustment 3, a char of code 100
            // becomes 97. An adjustment of zero or less leaves the chars unchanged.
            if (adjustment > 0) {
                position.index = 0
                while (position.index < length) {
                    val index = position.index
                    chars[index] = (chars[index].code - params[2]).toChar()
                    position.index = index + 1
                }
            }
            // The result goes back through args[0]; every caller casts it to String and interns
            // it.
            args[0] = String(chars)
        }

        /**
         * Raises each of the first length source char codes by charOffset, passes each with
         * keyValue to a reflected two-argument method, then rotates the array left by shiftAmount
         * and optionally reverses it. Source must hold at least length chars.
         */
        private fun decodeStringWithShift(
            length: Int,
            reverseOutput: Boolean,
            source: String?,
            charOffset: Int,
            shiftAmount: Int,
            args: Array<Any?>
        ) {
            val inputArray = source?.toCharArray()
            // The Triple carries the loop index, the current char and the rotation amount, so the
            // reflected advance call can move the index held in it.
            val state = Triple()
            var outputArray = CharArray(length)
            state.index = 0

            var index = state.index
            var probe = StringDecoder.decode("")
            while (index < length) {
                state.current = inputArray!![index]
                // Example: with charOffset 265, a source char of code 10 becomes 275 before the
                // keyed transform replaces it.
                val shifted = (charOffset + state.current.code).toChar()
                outputArray[index] = shifted
                val key = keyValue
                outputArray[index] = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1507955355]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (ResourceLoader.loadClass(
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            47 - (KeyEvent.getMaxKeyCode() shr 16),
                            2257 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1507955355] = method
                    }
                    (method as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Advances the position held by the decoder state.
                try {
                    val cache = ResourceLoader.methodCache
                    // This cache key is shared with the advance lookup in the reversal loop below,
                    // so whichever runs first stores the Method and the other reuses it.
                    var method = cache[-113518548]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val uptime = SystemClock.uptimeMillis()
                        method = (ResourceLoader.loadClass(
                            (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                            47 - ExpandableListView.getPackedPositionType(0L),
                            uptime.compareTo(0L) + 2256
                        ) as Class<*>).getMethod(probe, Any::class.java, Any::class.java)
                        cache[-113518548] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The index is read back from state, so the loop ends only because the reflected
                // call advanced it.
                index = state.index
                probe = StringDecoder.decode("")
            }

            // Stores the rotation in state.shift, then rotates left: length 4 and shift 1 turn
            // wxyz into xyzw.
            if (shiftAmount > 0) {
                state.shift = shiftAmount
                val temp = CharArray(length)
                System.arraycopy(outputArray, 0, temp, 0, length)
                System.arraycopy(temp, 0, outputArray, length - state.shift, state.shift)
                System.arraycopy(temp, state.shift, outputArray, 0, length - state.shift)
            }

            // Reversal runs after rotation; this loop also lacks its own increment and advances
            // only through the reflected call on state.
            if (reverseOutput) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = outputArray[length - position - 1]
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-113518548]
                        if (method == null) {
                            method = (ResourceLoader.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                (android.os.Process.myTid() shr 22) + 47,
                                2257 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>).getMethod(probe, Any::class.java, Any::class.java)
                            cache[-113518548] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                outputArray = reversed
            }

            // Returned through args[0] like decodeWithTable, so callers use the same
            // one-element-array pattern for both decoders.
            args[0] = String(outputArray)
        }
    }
}
