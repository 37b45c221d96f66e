/*
 * Cleans analytics payload maps so keys and values fit fixed limits. Each key goes through
 * normalizeKey, which replaces one substring, makes sure the key starts with a letter or a
 * reserved prefix, and cuts it to 40 chars. Each value is normalized like a key, cut to 100 chars,
 * or replaced by a fixed marker. The strings these steps compare against are built at run time by
 * decode. decode reverses a two-char table lookup and then XORs every char. Its table entries and
 * the helpers it calls are found by reflection through ResourceLoader and cached by invokeCached.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.utils

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

object MapSanitizer {
    private const val MAX_VALUE_LENGTH = 100
    private const val MAX_KEY_LENGTH = 40

    // Data used by the string decoders below.
    private val methodNameData = byteArrayOf()
    /**
     * Lookup grid read row by row, width chars per row; decode converts each entry through
     * decodeChar before using it.
     */
    private val encodedTable = charArrayOf()
    /**
     * Converted through decodeChar to get the grid's column count.
     */
    private const val ENCODED_WIDTH = '\u4b2c'

    /**
     * Returns the value unchanged when it starts with the reserved prefix or with a letter;
     * otherwise it puts a decoded string in front. An empty value has no first char, so the letter
     * check fails for it.
     */
    private fun ensureLetterPrefix(value: String): String {
        val reservedPrefix = decode(
            (Color.green(0) + 103).toByte(),
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1,
            ""
        ).intern()
        return if (value.startsWith(reservedPrefix) || value.firstOrNull()?.isLetter() == true)
            value
        else StringDecoder.decodeStringSecure("")+value
    }


    fun normalizeKey(value: String): String {
        // Also seeds the lookup of the replacement string.
        val seedName = StringDecoder.decodeStringSecure("")
        val target = decode(
            (48 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())).toByte(),
            1 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            ""
        ).intern()
        val replacement = decode(
            (102 - TextUtils.lastIndexOf(seedName, '0', 0)).toByte(),
            TextUtils.getOffsetAfter(seedName, 0) + 1,
            StringDecoder.decodeStringSecure("")
        ).intern()
        // The order matters: replace, then prefix, then cut to 40. Because the cut comes last, an
        // added prefix counts toward the 40 chars and can push the end of the key off.
        return value.replace(target, replacement).run(::ensureLetterPrefix).take(MAX_KEY_LENGTH)
    }


    /**
     * Builds a new map and leaves the payload unchanged. Keys that normalize to the same string
     * collide, and the later entry in the payload's iteration order overwrites the earlier one.
     */
    fun sanitize(payload: Map<String, Any>): Map<String, Any> {
        val sanitized = mutableMapOf<String, Any>()

        payload.forEach {
            val sanitizedKey = normalizeKey(it.key)
            val keyedEntryName = decode(
                (java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 122).toByte(),
                AndroidCharacter.getMirror('0').code - 43,
                StringDecoder.decodeStringSecure("")
            ).intern()
            // For the one key equal to the decoded name, the value goes through normalizeKey
            // (replacement, prefix, 40-char cap) instead of the 100-char cut.
            val sanitizedValue = if (it.key == keyedEntryName) {
                normalizeKey(it.value.toString())
            } else if (it.value.toString().isNotEmpty() &&
                it.value != decode(
                    (TextUtils.getTrimmedLength("") + 69).toByte(),
                    4 - TextUtils.getTrimmedLength(""),
                    ""
                ).intern()
            ) {
                // The placeholder test compares it.value itself, not its toString. So only a
                // String equal to the placeholder is replaced; any other value is converted with
                // toString and cut to 100 chars.
                it.value.toString().take(MAX_VALUE_LENGTH)
            } else {
                // Empty or placeholder values are replaced by a fixed marker.
                decode(
                    (View.MeasureSpec.getSize(0) + 110).toByte(),
                    9 - TextUtils.getOffsetAfter("", 0),
                    StringDecoder.decodeStringSecure("")
                ).intern()
            }

            sanitized[sanitizedKey] = sanitizedValue
        }

        return sanitized
    }

    // Decodes a string by pairs against the lookup table, then unmasks every char.
    private fun decode(shift: Byte, length: Int, encoded: String): String {
        // source must hold at least length chars, or the indexing below throws.
        val source = encoded.toCharArray()
        val state = CharState()
        // The table is rebuilt on every call, with one decodeChar call per entry.
        val table = CharArray(encodedTable.size) { decodeChar(encodedTable[it]) }
        val width = decodeChar(ENCODED_WIDTH).code
        val result = CharArray(length)
        val pairedLength: Int
        // For an odd length, the last char only has shift subtracted and stays out of the pairing.
        // For example, length 5 pairs indices 0-1 and 2-3 and handles index 4 alone.
        if (length % 2 != 0) {
            pairedLength = length - 1
            result[pairedLength] = (source[pairedLength].code - shift).toChar()
        } else {
            pairedLength = length
        }
        // pairedLength is always even, so index + 1 stays in range for every pair.
        if (pairedLength > 1) {
            state.index = 0
            while (state.index < pairedLength) {
                val index = state.index
                val first = source[index]
                state.first = first
                val second = source[index + 1]
                state.second = second
                // When both chars of a pair are the same, each has shift subtracted and the table
                // is not used.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                } else {
                    // The int returned by this reflective helper is compared with
                    // state.secondColumn to choose one of three table lookups.
                    val column = invokeCached(
                        -1004652425,
                        arrayOf<Any?>(state, state, width, state, state, width, state, state, width, state, state, width, state)
                    ) {
                        val objectType = Any::class.java
                        val intType = Int::class.javaPrimitiveType
                        (ResourceLoader.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 47,
                            1321 - TextUtils.getOffsetAfter(StringDecoder.decodeStringSecure(""), 0)
                        ) as Class<*>).getMethod(
                            decodeMethodName(0, 0, 0),
                            objectType, objectType, intType, objectType, objectType, intType,
                            objectType, objectType, intType, objectType, objectType, intType, objectType
                        )
                    } as Int
                    val secondColumn = state.secondColumn
                    // Same column: the first char comes from an index a second helper returns. The
                    // second char comes from the row-major index secondRow*width+secondColumn; for
                    // example, width 5, row 2, column 3 gives 13.
                    if (column == secondColumn) {
                        val tableIndex = invokeCached(
                            791463696,
                            arrayOf<Any?>(state, state, width, width, state, state, width, width, state, width, state)
                        ) {
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            (ResourceLoader.loadClass(
                                (55240 - java.lang.Long.compare(threadTime, -1L)).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                                1554 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>).getMethod(
                                decodeMethodName(0, 1, 0),
                                objectType, objectType, intType, intType, objectType, objectType,
                                intType, intType, objectType, intType, objectType
                            )
                        } as Int
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val at = state.index
                        result[at] = table[tableIndex]
                        result[at + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        val at = state.index
                        if (firstRow == secondRow) {
                            // Same row: both columns step one to the left and wrap around. Adding
                            // width before % keeps the result non-negative; for example, column 0
                            // with width 5 gives (0+4)%5 = 4.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            state.secondColumn = (secondColumn + width - 1) % width
                            result[at] = table[firstRow * width + state.firstColumn]
                            result[at + 1] = table[secondRow * width + state.secondColumn]
                        } else {
                            // Different rows and columns: each char keeps its own row and takes
                            // the other char's column. secondColumn was read before this branch.
                            result[at] = table[firstRow * width + secondColumn]
                            result[at + 1] = table[secondRow * width + state.firstColumn]
                        }
                    }
                }
                state.index += 2
            }
        }
        // The XOR runs over all length chars, paired or not, after the table step.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        return String(result)
    }

    /**
     * Calls a static int-taking method found by reflection. Its result is cast to Char, so a null
     * or non-Char result throws.
     */
    private fun decodeChar(value: Char): Char =
        invokeCached(-1517335173, arrayOf<Any?>(value.code)) {
            val minVolume = AudioTrack.getMinVolume()
            val threadTime = SystemClock.currentThreadTimeMillis()
            (ResourceLoader.loadClass(
                (11519 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)).toChar(),
                49 - java.lang.Long.compare(threadTime, -1L),
                1788 - View.resolveSizeAndState(0, 0, 0)
            ) as Class<*>).getMethod(decodeMethodName(0, 2, 0), Int::class.javaPrimitiveType)
        } as Char

    // Looks a decoder method up once, caches it and unwraps reflective failures.
    private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
        try {
            val cache = ResourceLoader.methodCache
            // The cache is keyed by the int constant. lookup runs only on a miss, and the Method
            // is stored before invoke so later calls skip the search.
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            // The receiver is null, so the method must be static.
            return (method as Method).invoke(null, *args)
        } catch (t: Throwable) {
            // An exception thrown inside the invoked method arrives wrapped, and is rethrown as
            // that inner cause. Exceptions without a cause, such as a failed lookup, are rethrown
            // as they are.
            throw t.cause ?: t
        }
    }

    private fun decodeMethodName(lengthSeed: Int, valueSeed: Int, offsetSeed: Int): String {
        var position = offsetSeed * 2 + 4
        // Every call here passes lengthSeed 0, so length is 1. The loop then stores one byte and
        // breaks before it reads methodNameData.
        val length = 1 - lengthSeed * 3
        var value = valueSeed * 2 + 102
        val bytes = ByteArray(length)
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == length - 1) break
            // Each later byte is the previous one plus the next delta, read from methodNameData
            // starting at offsetSeed*2+4.
            value += methodNameData[position++]
            index++
        }
        // The and 0xff widening maps negative bytes to chars 128-255 instead of negative codes.
        return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
    }
}
