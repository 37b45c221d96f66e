/*
 * Decodes a set of string constants when the file is first loaded and builds the
 * EnvironmentConfiguration holder, whose unset settings fall back to those constants. The
 * top-level properties initialize in file order, so `possible` fills the byte and char tables
 * before any later decode reads them. decodeShuffled slices the char table and then mixes,
 * rotates, reverses and shifts the slice. decodeKeyed combines each char with a key and charKey,
 * and decodeName builds one-byte-per-step method names from the byte table. All three call static
 * methods found by reflection, and each method is looked up once and then kept in
 * ResourceLoader.methodCache under a fixed key.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import java.security.SecureRandom
import java.util.UUID

/**
 * Read by decodeName as a running sum of deltas; it stays null until initByteTable runs from the
 * `possible` initializer.
 */
@JvmField
var byteTable: ByteArray? = null

@JvmField
var byteTableSeed: Int = 0

/**
 * Source table for decodeShuffled; each call maps a private copy of every char through a reflected
 * method, so this array itself is never modified.
 */
private var encodedChars: CharArray? = null
/**
 * XORed into every value that decodeKeyed produces, so it must be set by initCharTable before the
 * first keyed decode.
 */
private var charKey: Long = 0L

/**
 * The counters are written as side effects of the decoders and generators; primaryCounter and
 * secondaryCounter feed the parity check in generateCorrelationId.
 */
private var localCounter = 0
private var localIncrement = 1
private var primaryCounter = 0
private var secondaryCounter = 1

@JvmField
val possible: String = run {
    // These two calls must come before any decode, because both tables are read during decoding;
    // the later properties rely on this initializer having run first.
    initByteTable()
    initCharTable()
    // A one-slot array serves as the output parameter; each decoder writes its string into slot 0.
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(false, StringDecoder.decode(""), intArrayOf(), out)
    (out[0] as String).intern()
}

private val ANDROID: String = run {
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(false, "", intArrayOf(), out)
    (out[0] as String).intern()
}

private val UNDEFINED: String = run {
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(true, StringDecoder.decode(""), intArrayOf(), out)
    (out[0] as String).intern()
}

@JvmField
val SOFTWARE_VERSION_VDCA: String = run {
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(true, "", intArrayOf(), out)
    (out[0] as String).intern()
}

@JvmField
val SOFTWARE_ID_VDCA: String = run {
    // For any timeout below 65536 ms the right shift gives 0, so the key is 24359.
    val key = (ViewConfiguration.getJumpTapTimeout() shr 16) + 24359
    val out = arrayOfNulls<Any>(1)
    decodeKeyed(StringDecoder.decode(""), key, out)
    (out[0] as String).intern()
}

@JvmField
val CR_POSTFIX_VDCA: String = run {
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(true, "", intArrayOf(), out)
    (out[0] as String).intern()
}

@JvmField
val API_AUTH_PATH_VDCA_CWS: String = run {
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(true, StringDecoder.decode(""), intArrayOf(), out)
    (out[0] as String).intern()
}

@JvmField
val API_AUTH_PATH_VDCA: String = run {
    val key = 23549 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
    val out = arrayOfNulls<Any>(1)
    decodeKeyed("", key, out)
    (out[0] as String).intern()
}

@JvmField
val API_PRODUCT_PATH_VDCA: String = run {
    // Color.rgb(0, 0, 0) returns opaque black, -16777216, so the key works out to 40343.
    val key = Color.rgb(0, 0, 0) + 16817559
    val out = arrayOfNulls<Any>(1)
    decodeKeyed(StringDecoder.decode(""), key, out)
    (out[0] as String).intern()
}

@JvmField
val PRODUCT_CODE_DPS: String = run {
    // Gravity 0 carries no relative flags and resolves to 0, so the key is 53773.
    val key = 53773 - Gravity.getAbsoluteGravity(0, 0)
    val out = arrayOfNulls<Any>(1)
    decodeKeyed("", key, out)
    val value = (out[0] as String).intern()
    // With secondaryCounter still at its initial 1, this sets primaryCounter to 88. Nothing else
    // in the file writes primaryCounter.
    primaryCounter = (secondaryCounter + 87) % 128
    value
}

// Decodes a string from the shared char table; params hold start, length, shift and rotation.
private fun decodeShuffled(reversed: Boolean, text: String?, params: IntArray, out: Array<Any?>) {
    // Non-null text becomes a byte array whose entry at each position picks which of two reflected
    // mixers handles that char; null text skips mixing entirely.
    var source: Any? = text
    val empty = StringDecoder.decode("")
    localCounter = (localIncrement + 77) % 128
    if (text != null) {
        source = text.toByteArray(charset(""))
        localCounter = (localIncrement + 57) % 128
    }
    val bytes = source as ByteArray?
    val cursor = Offset()
    val start = params[0]
    val length = params[1]
    val shift = params[2]
    val rotation = params[3]
    // The char table is mapped char by char into a fresh array, so every call pays for the full
    // table even when it slices only a few chars.
    var table = encodedChars
    if (table != null) {
        val size = table.size
        val decoded = CharArray(size)
        var i = 0
        while (i < size) {
            val ch = table[i]
            val value: Char = try {
                val args = arrayOf<Any?>(ch.code)
                val cache = ResourceLoader.methodCache
                var method: Any? = cache[-201190135]
                if (method == null) {
                    val elapsed = SystemClock.elapsedRealtime()
                    method = (ResourceLoader.resolveObject(
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        46 - ImageFormat.getBitsPerPixel(0),
                        1978 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                    ) as Class<*>).getMethod(StringDecoder.decode(""), Int::class.javaPrimitiveType)
                    cache[-201190135] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            decoded[i] = value
            i++
        }
        localCounter = (localIncrement + 93) % 128
        table = decoded
    }
    // Copies `length` chars starting at `start`. If that range runs past the end of the table,
    // System.arraycopy throws.
    var chars = CharArray(length)
    System.arraycopy(table, start, chars, 0, length)
    if (bytes != null) {
        val mixed = CharArray(length)
        cursor.index = 0
        var previous = '\u0000'
        while (true) {
            val position = cursor.index
            if (position < length) {
                // A byte value of 1 selects the second mixer, and every other value selects the
                // first.
                if (bytes[position].toInt() != 1) {
                    val current = chars[position]
                    val value: Char = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[1718300036]
                        if (method == null) {
                            val owner = ResourceLoader.resolveObject(
                                (20898 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                TextUtils.indexOf(empty, '0', 0) + 48,
                                1181 - TextUtils.indexOf(empty, empty, 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val nameOut = arrayOfNulls<Any>(1)
                            // With length 0, decodeName produces a single byte and never reads the
                            // byte table.
                            decodeName(first.toInt(), second, (second + 1).toShort(), nameOut)
                            val name = nameOut[0] as String
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1718300036] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    mixed[position] = value
                } else {
                    val current = chars[position]
                    val value: Char = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[-1073120870]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ResourceLoader.resolveObject(
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                47 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1
                            ) as Class<*>
                            method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1073120870] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    mixed[position] = value
                }
                // Holds this position's output for mixing into the next one.
                previous = mixed[cursor.index]
                // cursor.index is read afresh on every pass, and only this reflected call on
                // cursor can change it. The loop ends only once the call has moved it to `length`
                // or beyond.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[-105364955]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ResourceLoader.resolveObject(
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 4479).toChar(),
                            47 - Color.alpha(0),
                            1087 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val nameOut = arrayOfNulls<Any>(1)
                        // The base here is one lower than in the earlier lookup, so this produces
                        // a different one-byte name.
                        decodeName(first.toInt(), second, second.toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-105364955] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                continue
            }
            chars = mixed
            break
        }
    }
    var index = 0
    // Rotates left by `rotation`. For example, "abcde" with rotation 2 and split 3 becomes
    // "cdeab". A rotation larger than `length` would give a negative split and make the copy
    // throw.
    if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
    }
    // Reverses the order after rotation, so "cdeab" becomes "baedc". Writing and reading
    // cursor.index back leaves the loop index unchanged.
    if (reversed) {
        val flipped = CharArray(length)
        while (true) {
            cursor.index = index
            index = cursor.index
            if (index >= length) {
                break
            }
            flipped[index] = chars[length - index - 1]
            index++
        }
        chars = flipped
    }
    // Subtracts the shift from every char as the last step; for example, 'e' with shift 2 becomes
    // 'c'.
    if (shift > 0) {
        var i = 0
        while (true) {
            cursor.index = i
            i = cursor.index
            if (i >= length) {
                break
            }
            chars[i] = chars[i] - params[2]
            i++
        }
    }
    out[0] = String(chars)
}

internal fun initCharTable() {
    encodedChars = charArrayOf()
    charKey = 7946726600879254021L
}

// Decodes a string whose chars are mixed with the given key and the shared char key.
private fun decodeKeyed(text: String?, key: Int, out: Array<Any?>) {
    // With null text, the cast below fails with a NullPointerException, so callers must pass a
    // string.
    val source: Any?
    if (text == null) {
        source = text
    } else {
        // localIncrement stays at 1, so step is 16, which is even, and execution continues to the
        // normal conversion.
        val step = localIncrement + 15
        localCounter = step % 128
        if (step % 2 != 0) {
            text.toCharArray()
            throw NullPointerException()
        }
        source = text.toCharArray()
        localCounter = (localIncrement + 25) % 128
    }
    val chars = source as CharArray
    // Span carries the key and the running index into the reflected calls, which can read and
    // update both.
    val state = Span()
    state.key = key
    val length = chars.size
    val values = LongArray(length)
    state.index = 0
    while (true) {
        val i = state.index
        val count = chars.size
        // The method name is decoded on every pass but is used only when the lookup is not yet
        // cached.
        val name = StringDecoder.decode("")
        if (i < count) {
            val ch = chars[i]
            val cache = ResourceLoader.methodCache
            val value: Long = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = ch.code
                var method: Any? = cache[-157907169]
                if (method == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    method = (ResourceLoader.resolveObject(
                        (40019 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                        47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        2304 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    ) as Class<*>).getMethod(
                        StringDecoder.decode(""),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-157907169] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Each reflected Long is XORed with charKey combined with a fixed mask before it is
            // stored.
            values[i] = value xor (charKey xor -0x26678f097a453cL)
            // As in decodeShuffled, this call is the only thing that moves state.index, so the
            // first pass ends only after it reaches the end.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method: Any? = cache[-1193313705]
                if (method == null) {
                    method = (ResourceLoader.resolveObject(
                        (9456 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 47,
                        TextUtils.lastIndexOf("", '0', 0) + 95
                    ) as Class<*>).getMethod(name, Any::class.java, Any::class.java)
                    cache[-1193313705] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            continue
        }
        // The second pass reuses the same index-advancing method; the index is reset to 0 first so
        // the pass starts at the first char.
        val result = CharArray(length)
        state.index = 0
        while (true) {
            val position = state.index
            if (position < chars.size) {
                // toInt().toChar() keeps only the low 16 bits of each stored value.
                result[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[-1193313705]
                    if (method == null) {
                        method = (ResourceLoader.resolveObject(
                            (9456 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                            47 - TextUtils.getCapsMode("", 0, 0),
                            94 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>).getMethod(name, Any::class.java, Any::class.java)
                        cache[-1193313705] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                continue
            }
            out[0] = String(result)
            return
        }
    }
}

// Builds a method name from the byte table.
private fun decodeName(length: Int, offset: Byte, base: Short, out: Array<Any?>) {
    // The first byte is base + 71, and each later byte adds the next table delta to the running
    // value; toByte keeps only the low 8 bits.
    var value = base + 71
    // Reading starts at offset * 3 + 4, and the name has length * 3 + 1 bytes. A length of 0
    // therefore yields one byte and returns before the table is read.
    var position = offset * 3 + 4
    val size = length * 3 + 1
    val table = byteTable
    val result = ByteArray(size)
    val last = size - 1
    var index = 0
    // Without a table, the start value is adjusted, but any length above 0 then throws at the
    // non-null assertion below.
    if (table == null) {
        position++
        value = last + value
    }
    while (true) {
        result[index] = value.toByte()
        if (index == last) {
            // ISO-8859-1 maps each byte to exactly one char, so the string has `size` chars.
            out[0] = String(result, Charsets.ISO_8859_1)
            return
        }
        index++
        val next = table!![position]
        position++
        value = next + value
    }
}

/**
 * Uppercases a random UUID, removes every occurrence of a decoded substring and appends the
 * suffix.
 */
fun generateCorrelationId(suffix: String): String {
    val uuid = UUID.randomUUID().toString()
    val upper = uuid.uppercase()
    val out = arrayOfNulls<Any>(1)
    decodeShuffled(true, StringDecoder.decode(""), intArrayOf(), out)
    val result = upper.replace((out[0] as String).intern(), "") + "" + suffix
    // After initialization primaryCounter is 88, so step is 133, which is odd, and the early
    // return is taken.
    val step = primaryCounter + 45
    secondaryCounter = step % 128
    if (step % 2 != 0) {
        return result
    }
    57 / 0
    return result
}

/**
 * Builds a 100-char id, one char per iteration for i from 1 to 100, with each char drawn by
 * SecureRandom from a decoded alphabet.
 */
fun generateDfpSessionId(): String {
    val counter = primaryCounter
    secondaryCounter = (counter + 33) % 128
    secondaryCounter = (counter + 45) % 128
    var sessionId = StringDecoder.decode("")
    val generator = SecureRandom()
    var i = 1
    while (i < 101) {
        val random = generator.nextDouble()
        val alphabetOut = arrayOfNulls<Any>(1)
        decodeShuffled(false, "", intArrayOf(), alphabetOut)
        // nextDouble is in [0, 1), so the floored index falls between 0 and the alphabet length
        // minus 1. This index is used on a second decode made with the same arguments.
        val index = Math.floor(random * (alphabetOut[0] as String).intern().length).toInt()
        val charOut = arrayOfNulls<Any>(1)
        decodeShuffled(false, "", intArrayOf(), charOut)
        sessionId = sessionId + (charOut[0] as String).intern()[index]
        i++
        secondaryCounter = (primaryCounter + 37) % 128
    }
    return sessionId
}

internal fun initByteTable() {
    byteTable = byteArrayOf()
    byteTableSeed = 150
}

/**
 * The settings of one server environment: its base URL, the app's identifiers there, its keys and the paths and
 * codes of the APIs. Values left null fall back to the defaults above.
 */
class EnvironmentConfiguration(
    val baseUrl: String,
    val appVersion: String,
    val vAppId: String,
    val externalAppId: String,
    val packageName: String,
    val sbox: String = "",
    val keyAgreementJson: String,
    val keyAuthenticityJson: String,
    softwareVersion: String? = null,
    softwareId: String? = null,
    apiAuthPath: String? = null,
    apiProductPath: String? = null,
    productCode: String? = null,
    cryptoClientId: String? = null,
    private val dfpSessionIdSupplier: () -> Any = EnvironmentConfiguration1,
    channel: String? = null,
    val env: String? = null,
    val sessionLogger: String? = null,
    val contextPath: String = "",
    val testHeaderInterceptor: (() -> Map<String, String>)? = null,
) {
    /**
     * A null argument falls back to the matching decoded constant. These values are fixed when the
     * object is constructed.
     */
    val softwareVersion: String = softwareVersion ?: SOFTWARE_VERSION_VDCA
    val softwareId: String = softwareId ?: SOFTWARE_ID_VDCA
    val apiAuthPath: String = apiAuthPath ?: API_AUTH_PATH_VDCA
    val apiProductPath: String = apiProductPath ?: API_PRODUCT_PATH_VDCA
    val productCode: String = productCode ?: PRODUCT_CODE_DPS
    /**
     * A missing client id becomes an empty string rather than a decoded default.
     */
    val cryptoClientId: String = cryptoClientId.orEmpty()
    val channel: String = channel ?: ANDROID
    /**
     * The correlation id is generated once per instance on first read, and every later read
     * returns that same value.
     */
    val correlationId: String by lazy { generateCorrelationId(CR_POSTFIX_VDCA) }

    /**
     * Reads the same value as externalAppId.
     */
    val appId: String
        get() = externalAppId

    /**
     * The supplier runs on every read, so two reads can return different values.
     */
    val dfpSessionId: String
        get() = dfpSessionIdSupplier().toString()

    val isExternalAppIdNotDefined: Boolean
        get() = externalAppId == UNDEFINED

    /**
     * This calls the supplier again, so the value compared here may differ from one read earlier.
     */
    val isDfpSessionIdNotDefined: Boolean
        get() = dfpSessionId == UNDEFINED
}
