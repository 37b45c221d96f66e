/*
 * Declares the suspending HTTP contract that all network calls go through, and adds helpers that
 * callers use with it. The reified extension wrappers turn a type argument into a
 * java.lang.reflect.Type through getType, so the interface itself never needs reified generics.
 * The header and content type constants are built once when the file class initializes:
 * decodeString or decodeShifted writes into a one-slot out array, and the result is interned. Both
 * decoders share the top-level tables and keys below, and they resolve helper methods by
 * reflection through ResourceLoader.methodCache, which is keyed by int. A method is looked up and
 * stored only on its first miss, using a name rebuilt by decodeName. The NetworkError extensions
 * turn any error into an optional status code and a display message.
 */
package com.pelvinex.mobileFoundation.dataProvider

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.net.URLEncoder

/**
 * Every verb takes a Type so that an implementation can deserialize the body into T, and every
 * verb returns a NetworkResult instead of throwing for network failures.
 */
interface DataProvider {
    /**
     * The query variant has parameters default to null, and the reified get wrapper passes its
     * queryParams through unchanged.
     */
    suspend fun <T> get(
        endpoint: Endpoint,
        headers: Headers,
        parameters: Map<String, Any>? = null,
        returnType: Type
    ): NetworkResult<T>

    /**
     * This is a separate abstract member, so an implementation must supply both get forms, even
     * though this one could be expressed through the other with null parameters.
     */
    suspend fun <T> get(endpoint: Endpoint, headers: Headers, returnType: Type): NetworkResult<T>

    /**
     * DELETE takes a Content body like the write verbs, which the two get forms do not.
     */
    suspend fun <T> delete(
        endpoint: Endpoint,
        headers: Headers,
        content: Content,
        returnType: Type
    ): NetworkResult<T>

    suspend fun <T> post(
        endpoint: Endpoint,
        headers: Headers,
        content: Content,
        returnType: Type
    ): NetworkResult<T>

    suspend fun <T> put(
        endpoint: Endpoint,
        headers: Headers,
        content: Content,
        returnType: Type
    ): NetworkResult<T>

    suspend fun <T> patch(
        endpoint: Endpoint,
        headers: Headers,
        content: Content,
        returnType: Type
    ): NetworkResult<T>

    /**
     * Gives the content type string for an endpoint; which one is chosen is up to the
     * implementation.
     */
    suspend fun getContentType (
        endpoint: Endpoint
    ): String

}

// Key bytes and seed used to rebuild the names of the reflectively cached helper methods.
@JvmField
val nameKey: ByteArray? = byteArrayOf()

/**
 * Base seed for decodeName. Its callers pass it unchanged, add 3 or 5, or shift it left by one,
 * and each choice yields a different method name.
 */
@JvmField
val nameSeed: Int = 7

/**
 * Passed unchanged as the key argument to the builder helper in decodeShifted.
 */
private var builderKey: Int = 752386788
/**
 * decodeShifted reads this table only in the branches where byteTable is null.
 */
private var shortTable: ShortArray? = null
/**
 * decodeShifted passes this raw to the index helper, and elsewhere XORs it with XOR_KEY to get an
 * offset that is added to table indexes.
 */
private var tableOffset: Int = 1841302462
/**
 * Passed to the count helper. After an XOR with XOR_KEY, it is also added to a count read from a
 * table.
 */
private var lengthKey: Int = -1548961690
/**
 * Whenever this is non-null, decodeShifted takes its characters from it instead of shortTable.
 */
private var byteTable: ByteArray? = byteArrayOf()
/**
 * When non-null, each entry is mapped through a helper to build the grid that decodeString looks
 * pairs up in.
 */
private var charTable: CharArray? = charArrayOf()
/**
 * Mapped through the same helper as the charTable entries, and its char code gives the grid row
 * width.
 */
private var tableWidthKey: Char = '\u4b2f'

/**
 * Each table entry and offset is XORed with this 64-bit value and then narrowed to Int, Byte or
 * Short. Only its low bits can change a byte or short result.
 */
private const val XOR_KEY = 0x65aa2bd6a3acb876L

@JvmField
val APPLICATION_FORM_URLENCODED: String =
    run {
        // The decoder fills this one-element array. The cast below throws if the slot were left
        // null.
        val out = arrayOfNulls<Any>(1)
        decodeString(
            (86 - Color.blue(0)).toByte(),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 33,
            StringDecoder.decode(""),
            out,
        )
        (out[0] as String).intern()
    }

@JvmField
val APPLICATION_VISA_MOBILE_JSON: String =
    run {
        // The shifted ViewConfiguration values contribute their high bits, so the key is 66 plus
        // that shifted amount.
        val key = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 66).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        val out = arrayOfNulls<Any>(1)
        decodeString(
            key,
            75 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            "",
            out,
        )
        (out[0] as String).intern()
    }

@JvmField
val APPLICATION_JSON: String =
    run {
        val out = arrayOfNulls<Any>(1)
        // getCapsMode and makeMeasureSpec are called with zero or empty arguments and feed the key
        // and length arithmetic.
        decodeString(
            (TextUtils.getCapsMode(StringDecoder.decode(""), 0, 0) + 44).toByte(),
            16 - View.MeasureSpec.makeMeasureSpec(0, 0),
            "",
            out,
        )
        (out[0] as String).intern()
    }

@JvmField
val CONTENT_TYPE_HEADER: String =
    run {
        val key = (ViewConfiguration.getDoubleTapTimeout() shr 16).toByte()
        // A zero input is converted, and its sign decides whether the length is 11, 12 or 13.
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val out = arrayOfNulls<Any>(1)
        decodeString(
            key,
            12 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1),
            StringDecoder.decode(""),
            out,
        )
        (out[0] as String).intern()
    }

@JvmField
val ACCEPT_HEADER: String =
    run {
        val out = arrayOfNulls<Any>(1)
        // As with the other constants, the result is interned, so equal strings share one
        // instance.
        decodeString(
            (104 - Color.blue(0)).toByte(),
            (ViewConfiguration.getTapTimeout() shr 16) + 6,
            "",
            out,
        )
        (out[0] as String).intern()
    }

/**
 * For each entry, the value is URL-encoded with a decoded charset name, every occurrence of one
 * decoded substring in it is replaced by another, and the key is prefixed. Keys are not encoded.
 * Entries are joined in the map's iteration order, and an empty map gives an empty string.
 */
fun encodeFormUrl(map: Map<String, String>): String =
    map.map {
        // The charset name is decoded again for every entry rather than once per call.
        val charsetOut = arrayOfNulls<Any>(1)
        decodeString(
            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 11).toByte(),
            ImageFormat.getBitsPerPixel(0) + 6,
            StringDecoder.decode(""),
            charsetOut,
        )
        // URLEncoder.encode throws UnsupportedEncodingException if the decoded name is not a
        // charset the runtime supports.
        val encoded = URLEncoder.encode(it.value, (charsetOut[0] as String).intern())
        // The sign of the uptime sets the decoded length, which is 1 when the clock is positive.
        val nanos = SystemClock.elapsedRealtimeNanos()
        val targetOut = arrayOfNulls<Any>(1)
        decodeString(
            (AndroidCharacter.getMirror('0').code - 19).toByte(),
            if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1,
            "",
            targetOut,
        )
        val target = (targetOut[0] as String).intern()
        val minVolume = AudioTrack.getMinVolume()
        val replacementOut = arrayOfNulls<Any>(1)
        // decodeShifted takes a shift, a seed, a start index, an encoded length and a mask; the
        // platform calls here only adjust those numbers.
        decodeShifted(
            ((Process.myPid() shr 22) - 96).toShort(),
            Color.argb(0, 0, 0, 0) + 1888208275,
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 831737021,
            TextUtils.indexOf("", '0') - 16,
            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 7).toByte(),
            replacementOut,
        )
        // String.replace substitutes every match of target, not just the first.
        it.key + "" + encoded.replace(target, (replacementOut[0] as String).intern())
    }.joinToString(
        run {
            val separatorOut = arrayOfNulls<Any>(1)
            decodeShifted(
                ((Process.myTid() shr 22) + 6).toShort(),
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1888208276,
                TextUtils.indexOf("", "") + 831737024,
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 17,
                (119 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toByte(),
                separatorOut,
            )
            (separatorOut[0] as String).intern()
        },
    )

/**
 * Only Server and CustomError carry an HTTP status; every other subtype yields null.
 */
val NetworkError.statusCode: Int?
    get() =
        when (this) {
            is NetworkError.Server -> {
                this.httpStatusCode
            }
            is NetworkError.CustomError -> {
                this.httpStatusCode
            }
            else -> {
                null
            }
        }

val NetworkError.message: String
    get() {
        // Both candidate messages are decoded on every access, before the when below picks one of
        // them.
        val nanos = SystemClock.elapsedRealtimeNanos()
        val maxVolume = AudioTrack.getMaxVolume()
        val defaultOut = arrayOfNulls<Any>(1)
        decodeShifted(
            ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 87).toShort(),
            1871431105 - Color.rgb(0, 0, 0),
            831736889 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            -17 - View.MeasureSpec.getMode(0),
            ((ViewConfiguration.getLongPressTimeout() shr 16) - 36).toByte(),
            defaultOut,
        )
        val defaultMessage = (defaultOut[0] as String).intern()
        val noNetworkOut = arrayOfNulls<Any>(1)
        decodeShifted(
            ((Process.myPid() shr 22) + 18).toShort(),
            1888208318 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            831736970 - ((Process.getThreadPriority(0) + 20) shr 6),
            -17 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            (-123 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte(),
            noNetworkOut,
        )
        val noNetworkMessage = (noNetworkOut[0] as String).intern()
        // This when is used as a return expression and has no else branch, so adding a
        // NetworkError subtype stops compilation until it is handled here.
        return when (this) {
            is NetworkError.Server -> {
                // A member property beats an extension of the same name, so this reads Server's
                // own nullable message, and the default text covers null.
                this.message ?: defaultMessage
            }
            is NetworkError.CustomError, is NetworkError.Timeout, is NetworkError.Unknown -> {
                // These subtypes all get the same default text.
                defaultMessage
            }
            is NetworkError.NoNetwork -> {
                noNetworkMessage
            }
        }
    }

// The same accessors in the call forms that the callers use.
@JvmName("statusCodeOf")
fun getStatusCode(error: NetworkError): Int? = error.statusCode

/**
 * The extension property statusCode and both functions would each compile to a static
 * getStatusCode(NetworkError) on the file class. The distinct JVM names keep the three signatures
 * from clashing.
 */
@JvmName("statusCodeOfError")
fun NetworkError.getStatusCode(): Int? = statusCode

/**
 * Renamed for the same reason: the message property's getter already compiles to
 * getMessage(NetworkError).
 */
@JvmName("messageOf")
fun NetworkError.getMessage(): String = message

/**
 * getType captures the full generic type, including type arguments, so a NetworkResult of
 * List<Foo> deserializes to Foo elements rather than raw maps.
 */
suspend inline fun <reified T> DataProvider.get(
    endpoint: Endpoint,
    headers: Headers,
    queryParams: Map<String, Any>? = null,
): NetworkResult<T> = get(endpoint, headers, queryParams, getType<T>())

suspend inline fun <reified T> DataProvider.get(
    endpoint: Endpoint,
    headers: Headers,
): NetworkResult<T> = get(endpoint, headers, getType<T>())

suspend inline fun <reified T> DataProvider.delete(
    endpoint: Endpoint,
    headers: Headers,
    body: Content,
): NetworkResult<T> = delete(endpoint, headers, body, getType<T>())

suspend inline fun <reified T> DataProvider.post(
    endpoint: Endpoint,
    headers: Headers,
    body: Content,
): NetworkResult<T> = post(endpoint, headers, body, getType<T>())

suspend inline fun <reified T> DataProvider.put(
    endpoint: Endpoint,
    headers: Headers,
    body: Content,
): NetworkResult<T> = put(endpoint, headers, body, getType<T>())

suspend inline fun <reified T> DataProvider.patch(
    endpoint: Endpoint,
    headers: Headers,
    body: Content,
): NetworkResult<T> = patch(endpoint, headers, body, getType<T>())

/**
 * The anonymous TypeToken subclass records T in its generic superclass. Because the function is
 * inline and reified, each call site substitutes its concrete type.
 */
inline fun <reified T> getType(): Type = object : TypeToken<T>() {}.type

// Decodes a string by character pairs against a table, using reflectively cached helper methods.
private fun decodeString(key: Byte, length: Int, encoded: String?, out: Array<Any?>) {
    // source may be null. Any path that indexes it uses !!, so encoded must hold at least length
    // chars whenever length exceeds 0.
    val source = encoded?.toCharArray()
    // state holds the current pair's index, chars, rows and columns. It is passed to the
    // reflective helpers, which read and set these fields.
    val state = CharState()
    // If charTable is null, table stays null and any pair that reaches a grid lookup throws at
    // table!!.
    var table = charTable
    if (table != null) {
        val size = table.size
        val decodedTable = CharArray(size)
        for (index in 0 until size) {
            val entry = table[index]
            val value =
                try {
                    val args = arrayOf<Any?>(entry.code)
                    val cache = ResourceLoader.methodCache
                    // The width lookup below uses the same cache key and the same rebuilt name, so
                    // whichever runs first stores the method that both then reuse.
                    var method = cache[-1517335173]
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val holder = ResourceLoader.loadClass(
                            (11519 - Color.green(0)).toChar(),
                            48 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1),
                            1788 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName((nameSeed + 3).toByte().toInt(), 0, 0, name)
                        method = holder.getMethod(name[0] as String, Int::class.java)
                        cache[-1517335173] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException so the helper's own exception propagates.
                    // A throwable with no cause is rethrown as is.
                    throw e.cause ?: e
                }
            decodedTable[index] = value
        }
        table = decodedTable
    }

    // Row width of the grid. Every cell is addressed as row * width + column.
    val width =
        try {
            val args = arrayOf<Any?>(tableWidthKey.code)
            val cache = ResourceLoader.methodCache
            var method = cache[-1517335173]
            if (method == null) {
                val holder = ResourceLoader.loadClass(
                    (11518 - ImageFormat.getBitsPerPixel(0)).toChar(),
                    AndroidCharacter.getMirror('0').code,
                    1788 - (ViewConfiguration.getTapTimeout() shr 16),
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName((nameSeed + 3).toByte().toInt(), 0, 0, name)
                method = holder.getMethod(name[0] as String, Int::class.java)
                cache[-1517335173] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.code

    val decoded = CharArray(length)
    val pairedLength: Int
    // With an odd length the last char has no partner and is decoded by subtracting key alone. For
    // length 5 the pairs start at 0 and 2, and index 4 is the single char.
    if (length % 2 != 0) {
        pairedLength = length - 1
        decoded[pairedLength] = (source!![pairedLength].code - key).toChar()
    } else {
        pairedLength = length
    }

    // Lengths 0 and 1 skip pair decoding entirely; only the final XOR pass runs.
    if (pairedLength > 1) {
        var position = 0
        while (true) {
            // A helper may move state.index. The next position is read back as state.index + 2, so
            // such a move changes which chars are paired.
            state.index = position
            var index = state.index
            if (index >= pairedLength) {
                break
            }
            state.first = source!![index]
            state.second = source[index + 1]
            // A pair of equal chars bypasses the grid, and each char is shifted down by key.
            if (state.first == state.second) {
                decoded[index] = (state.first.code - key).toChar()
                index++
                decoded[index] = (state.second.code - key).toChar()
            } else {
                val cache = ResourceLoader.methodCache
                val match =
                    try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state, state, width, state, state, width, state,
                        )
                        var method = cache[-1004652425]
                        if (method == null) {
                            val holder = ResourceLoader.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                47 - (ViewConfiguration.getEdgeSlop() shr 16),
                                1321 - Color.alpha(0),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName((nameSeed shl 1).toByte().toInt(), 0, 0, name)
                            val intType = Int::class.java
                            method = holder.getMethod(
                                name[0] as String,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java,
                            )
                            cache[-1004652425] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                val firstColumn = state.firstColumn
                // When the helper's result equals the first column, the swap helper chooses the
                // first output cell. Otherwise the rows decide the lookup.
                if (match == firstColumn) {
                    val swapped =
                        try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state, width, width, state, width, state,
                            )
                            var method = cache[791463696]
                            if (method == null) {
                                val holder = ResourceLoader.loadClass(
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 55239).toChar(),
                                    46 - View.combineMeasuredStates(0, 0),
                                    1554 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName((nameSeed + 5).toByte().toInt(), 0, 0, name)
                                val intType = Int::class.java
                                method = holder.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java,
                                )
                                cache[791463696] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    // The second output takes the second row together with the first column, while
                    // the first output uses the index returned by the helper.
                    val secondIndex = state.secondRow * width + state.firstColumn
                    val at = state.index
                    decoded[at] = table!![swapped]
                    decoded[at + 1] = table[secondIndex]
                } else {
                    val firstRow = state.firstRow
                    val secondRow = state.secondRow
                    // When the rows differ, each char comes from its own row and column as the
                    // helpers left them.
                    if (firstRow != secondRow) {
                        val secondIndex = secondRow * width + state.secondColumn
                        val at = state.index
                        decoded[at] = table!![firstRow * width + firstColumn]
                        decoded[at + 1] = table[secondIndex]
                    } else {
                        // Same row: both columns shift back by one, wrapping around the row.
                        val shiftedSecond = (state.secondColumn + width - 1) % width
                        state.secondColumn = shiftedSecond
                        val shiftedFirst = (firstColumn + width - 1) % width
                        state.firstColumn = shiftedFirst
                        val at = state.index
                        // The outputs cross: the first char uses the shifted second column and the
                        // second char uses the shifted first column. With width 5, a first column
                        // of 0 and a second column of 3, the first output reads column 2 and the
                        // second reads column 4.
                        decoded[at] = table!![firstRow * width + shiftedSecond]
                        decoded[at + 1] = table[secondRow * width + shiftedFirst]
                    }
                }
            }
            position = state.index + 2
        }
    }

    // Every position is XORed, including the odd tail and chars from equal pairs.
    for (index in 0 until length) {
        decoded[index] = (decoded[index].code xor 0x359a).toChar()
    }
    out[0] = String(decoded)
}

// Rebuilds a method name from the running sum of the key bytes.
private fun decodeName(seed: Int, halfLength: Int, offset: Byte, out: Array<Any?>) {
    // size is 2 * halfLength + 1. Each caller passes 0 for halfLength, so the loop returns after
    // one char computed from 116 minus seed, and no key byte is read.
    var value = 116 - seed
    val key = nameKey
    val size = halfLength * 2 + 1
    // keyIndex starts at 3 minus twice offset. Every char after the first adds the next key byte
    // to the running value.
    var keyIndex = 3 - offset * 2
    val bytes = ByteArray(size)
    var position = 0
    if (key == null) {
        // A null key adds size to the starting value, and in that case only a one-char name avoids
        // the key!! below.
        value += size
    }
    while (true) {
        val next = position + 1
        bytes[position] = value.toByte()
        keyIndex++
        if (next == size) {
            // Each byte is masked to 0..255, so it becomes a char with the same unsigned code.
            out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
            return
        }
        value += key!![keyIndex]
        position = next
    }
}

// Decodes a string read backwards from the byte or short table, each char relative to the previous one.
private fun decodeShifted(shift: Short, seed: Int, start: Int, encodedLength: Int, mask: Byte, out: Array<Any?>) {
    val pair = CharPair()
    val builder = StringBuilder()
    val lengthSeed = lengthKey
    val marker = StringDecoder.decode("")
    // The helper maps encodedLength and lengthKey to a char count. A result of -1 sends the count
    // to be read from a table instead.
    var count: Int =
        try {
            val args = arrayOf<Any?>(encodedLength, lengthSeed)
            val cache = ResourceLoader.methodCache
            var method = cache[2026726859]
            if (method == null) {
                val holder = ResourceLoader.loadClass(
                    (8146 - View.resolveSize(0, 0)).toChar(),
                    ExpandableListView.getPackedPositionType(0L) + 53,
                    342 - TextUtils.indexOf(marker, marker, 0, 0),
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(nameSeed.toByte().toInt(), 0, 0, name)
                method = holder.getMethod(name[0] as String, Int::class.java, Int::class.java)
                cache[2026726859] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    val useTable = count == -1
    if (useTable) {
        var bytes = byteTable
        if (bytes != null) {
            val size = bytes.size
            val converted = ByteArray(size)
            for (index in 0 until size) {
                val entry = bytes[index]
                val value =
                    try {
                        val args = arrayOf<Any?>(entry.toInt())
                        val cache = ResourceLoader.methodCache
                        var method = cache[1488790243]
                        if (method == null) {
                            method = (
                                ResourceLoader.loadClass(
                                    (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 46,
                                    (Process.myPid() shr 22) + 2164,
                                ) as Class<*>
                                ).getMethod("", Int::class.java)
                            cache[1488790243] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                converted[index] = value
            }
            bytes = converted
        }
        // With a byte table, the index helper turns start and tableOffset into a position. Without
        // one, shortTable is read at start plus the XORed offset.
        if (bytes != null) {
            val table = byteTable
            val offset = tableOffset
            val index =
                try {
                    val args = arrayOf<Any?>(start, offset)
                    val cache = ResourceLoader.methodCache
                    // This shares cache key 2026726859 with the count helper, so it reuses that
                    // method once either has loaded it.
                    var method = cache[2026726859]
                    if (method == null) {
                        val first = (TextUtils.lastIndexOf(marker, '0') + 8147).toChar()
                        val second = -16777163 - Color.rgb(0, 0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val holder = ResourceLoader.loadClass(
                            first,
                            second,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 341,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toByte().toInt(), 0, 0, name)
                        method = holder.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache[2026726859] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            // The sum is narrowed to a byte, so a count taken from byteTable lies in -128..127.
            // The short branch below narrows to -32768..32767.
            count = (
                (table!![index].toLong() xor XOR_KEY).toInt().toByte() +
                    (lengthKey.toLong() xor XOR_KEY).toInt()
                ).toByte().toInt()
        } else {
            count = (
                (shortTable!![start + (tableOffset.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() +
                    (lengthKey.toLong() xor XOR_KEY).toInt()
                ).toShort().toInt()
        }
    }

    // A count of zero or less leaves the builder empty, and an empty string is written out.
    if (count > 0) {
        // The read position starts at the far end of the encoded run and is decremented once per
        // further char, so the table is read backwards. With a table-read count it starts one slot
        // later.
        pair.index = start + count - 2 + (tableOffset.toLong() xor XOR_KEY).toInt() + (if (useTable) 1 else 0)
        val key = builderKey
        val result =
            try {
                // The helper receives pair and builder. It must set pair.current to the first char
                // and return a StringBuilder, which that char is then appended to.
                val args = arrayOf<Any?>(pair, seed, key, builder)
                val cache = ResourceLoader.methodCache
                var method = cache[773915021]
                if (method == null) {
                    val first = TextUtils.getTrimmedLength(marker).toChar()
                    val second = Process.getGidForName(marker) + 48
                    val complex = TypedValue.complexToFloat(0)
                    val holder = ResourceLoader.loadClass(
                        first,
                        second,
                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 1507,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = holder.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.java,
                        Int::class.java,
                        Any::class.java,
                    )
                    cache[773915021] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        (result as StringBuilder).append(pair.current)
        pair.previous = pair.current
        var bytes = byteTable
        if (bytes != null) {
            val size = bytes.size
            val converted = ByteArray(size)
            for (index in 0 until size) {
                converted[index] = (bytes[index].toLong() xor XOR_KEY).toInt().toByte()
            }
            bytes = converted
        }
        val useBytes = bytes != null
        pair.count = 1
        // The loop runs from 1 up to count, so the output has exactly count chars.
        while (pair.count < count) {
            if (useBytes) {
                val entry = (byteTable!![pair.index--].toLong() xor XOR_KEY).toInt().toByte()
                // Each char is the previous char's code plus (entry + shift) narrowed to a byte,
                // then XORed with mask. mask is sign-extended, so a negative mask flips the high
                // bits too. For example, a previous code of 100 with entry 3, shift 0 and mask 0
                // gives 103.
                pair.current = (pair.previous.code + ((entry + shift).toByte().toInt() xor mask.toInt())).toChar()
            } else {
                val entry = (shortTable!![pair.index--].toLong() xor XOR_KEY).toInt().toShort()
                pair.current = (pair.previous.code + ((entry + shift).toShort().toInt() xor mask.toInt())).toChar()
            }
            builder.append(pair.current)
            pair.previous = pair.current
            pair.count++
        }
    }
    // out[0] is always written, and it is empty when the count was zero or less.
    out[0] = builder.toString()
}
