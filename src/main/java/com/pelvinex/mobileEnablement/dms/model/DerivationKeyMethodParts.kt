/*
 * Holds three optional values bound by Gson to the JSON keys key_fun, kid and length, plus a
 * companion whose string constants are built when the class loads by decoding tables stored in the
 * companion. Two decoders do that work: transformString walks encodedBytes or encodedShorts
 * backwards and builds each character from the one before it, while decodeString undoes a pair
 * substitution over a table derived from cipherTable and then XORs every character with 0x359a.
 * Both fetch helper methods by reflection through ResourceLoader, cache each Method in
 * ResourceLoader.methodCache under a fixed integer key, and name those methods through methodName.
 * toString runs transformString again on every call to produce its labels.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method

/**
 * keyFun and kid default to null, but length has no default, so every Kotlin constructor call must
 * pass it, even if only as null.
 */
data class DerivationKeyMethodParts(
    @SerializedName("key_fun") val keyFun: String? = null,
    @SerializedName("kid") val kid: String? = null,
    @SerializedName("length") val length: Int?
) : Serializable {

    /**
     * Companion properties are initialized in declaration order, so the tables and keys come
     * before the constants that call the decoders; a constant moved above them would read them
     * before they are assigned.
     */
    companion object {
        /**
         * methodName reads this table, and decodeString passes its size as the seed for a method
         * name.
         */
        @JvmField
        val nameBytes: ByteArray = byteArrayOf()
        @JvmField
        val nameSeed = 19
        /**
         * stepKey is passed together with step to the helper that produces the first character in
         * transformString.
         */
        private val stepKey = -613297744
        /**
         * offsetKey, masked with XOR_MASK, is added to offset both when reading a length from
         * encodedShorts and when setting the starting read index.
         */
        private val offsetKey = -1181061386
        /**
         * Whether this is null chooses the table: non-null means characters come from
         * encodedBytes, null means they come from encodedShorts.
         */
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val encodedShorts: ShortArray? = null
        /**
         * lengthKey is passed with lengthSeed to the count helper, and its masked value is added
         * to a length read from a table.
         */
        private val lengthKey = -1548961741
        /**
         * Each entry is mapped through a reflective helper to build the substitution table that
         * decodeString indexes by row * columns + column.
         */
        private val cipherTable: CharArray? = charArrayOf()
        /**
         * Passed through the same helper as cipherTable entries, and the resulting character code
         * becomes the column count of the substitution table.
         */
        private val tableWidth = '\u4b2c'
        /**
         * Entries and keys are XORed with this Long and then cut to Int, so only its low 32 bits
         * affect any result.
         */
        private const val XOR_MASK = 0x65aa2bd6a3acb876L

        /**
         * Each decoded constant is interned, so equal strings share one instance; the arguments
         * mix fixed numbers with platform calls on empty or zero input, so each call site depends
         * on exactly what those calls return.
         */
        @JvmField
        val KID_FOR_IDENTITY_CONFIDENTIALITY = transformString((ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 28).toShort(), KeyEvent.getModifierMetaStateMask().toByte() - 2027776401, -439801428 - (ViewConfiguration.getScrollBarSize() shr 8), -68 - (KeyEvent.getMaxKeyCode() shr 16), TextUtils.indexOf("", "", 0).toByte()).intern()
        /**
         * decodeString reads the first length characters of its source, so the string returned by
         * StringUtil2.decode must be at least that long.
         */
        @JvmField
        val KID_FOR_FIELD_CONFIDENTIALITY = decodeString((ExpandableListView.getPackedPositionGroup(0L) + 107).toByte(), 1 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L), StringUtil2.decode("")).intern()
        @JvmField
        val KID_FOR_AUTHENTICITY = transformString((110 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toShort(), KeyEvent.getModifierMetaStateMask().toByte() - 2027776403, -439801429 - TextUtils.indexOf("", '0', 0), TextUtils.indexOf("", '0', 0, 0) - 67, (Color.rgb(0, 0, 0) + 16777216).toByte()).intern()
        @JvmField
        val KID_FOR_PAYLOAD_CONFIDENTIALITY = transformString((105 - SystemClock.elapsedRealtime().compareTo(0L)).toShort(), TextUtils.lastIndexOf("", '0', 0) - 2027776404, -439801428 - TextUtils.getCapsMode("", 0, 0), -69 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }.toByte()).intern()
        @JvmField
        val KEY_FUNC_IDENTITY_CONFIDENTIALITY = decodeString(((ViewConfiguration.getJumpTapTimeout() shr 16) + 31).toByte(), AndroidCharacter.getMirror('0').code - 24, "").intern()
        @JvmField
        val KEY_FUNC_FIELD_CONFIDENTIALITY = transformString((4 - Color.red(0)).toShort(), -2027776384 - (ViewConfiguration.getKeyRepeatDelay() shr 16), -439801427 - SystemClock.currentThreadTimeMillis().compareTo(-1L), View.getDefaultSize(0, 0) - 48, Color.green(0).toByte()).intern()
        @JvmField
        val KEY_FUNC_AUTHENTICITY = transformString((ExpandableListView.getPackedPositionType(0L) - 64).toShort(), -2027776389 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), -439801408 - View.MeasureSpec.getMode(0), -57 - View.getDefaultSize(0, 0), TextUtils.indexOf("", "", 0, 0).toByte()).intern()
        @JvmField
        val KEY_FUNC_PAYLOAD_CONFIDENTIALITY = transformString((96 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toShort(), -2027776374 - TextUtils.indexOf("", "", 0), TextUtils.getTrimmedLength("") - 439801397, -47 - MotionEvent.axisFromString(""), ExpandableListView.getPackedPositionGroup(0L).toByte()).intern()

        const val KEY_SIZE_128 = 128
        const val KEY_SIZE_256 = 256

        // Rethrows the cause of a failed reflective call when there is one.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (thrown: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause surfaces the helper's own exception, while a throwable with
                // no cause, such as a failed getMethod lookup, is rethrown unchanged.
                throw thrown.cause ?: thrown
            }

        // Decodes a string from the encoded byte tables, delegating steps to reflectively loaded helpers.
        private fun transformString(base: Short, step: Int, offset: Int, lengthSeed: Int, key: Byte): String {
            // state carries index, current, previous and count, and the same object is handed to
            // the first-character helper, so that helper and the loop below share one cursor.
            val state = CharPair()
            val builder = StringBuilder()
            val marker = StringUtil2.decode("")
            // count is the number of characters to produce; the value -1 means the length is not
            // given directly and is read from a table instead.
            var count = unwrapping {
                val cache = ResourceLoader.methodCache
                var method = cache[2026726859]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(
                        ((Process.getThreadPriority(0) + 20 shr 6) + 8146).toChar(),
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 54,
                        TextUtils.indexOf(marker, marker, 0) + 342
                    ) as Class<*>
                    // The Method is cached under 2026726859, the same key used when the length is
                    // read from the table, so whichever path loads it first fills the cache for
                    // both.
                    method = owner.getMethod(methodName(0, 0, 7), Int::class.java, Int::class.java)
                    cache[2026726859] = method
                }
                (method as Method).invoke(null, lengthSeed, lengthKey) as Int
            }
            val fromTable = count == -1
            if (fromTable) {
                val source = encodedBytes
                // Only whether decoded is null is used afterwards; it decides between the
                // byte-table and short-table reads of the length.
                val decoded = if (source != null) {
                    ByteArray(source.size) { index ->
                        unwrapping {
                            val cache = ResourceLoader.methodCache
                            var method = cache[1488790243]
                            if (method == null) {
                                method = (ResourceLoader.loadClass(
                                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 46,
                                    2164 - (ViewConfiguration.getScrollBarSize() shr 8)
                                ) as Class<*>).getMethod("", Int::class.java)
                                cache[1488790243] = method
                            }
                            (method as Method).invoke(null, source[index].toInt()) as Byte
                        }
                    }
                } else null
                // The byte branch reads at a position returned by a helper, whereas the short
                // branch reads at offset plus masked offsetKey; truncating to Byte or Short keeps
                // the length within -128..127 or -32768..32767.
                count = if (decoded != null) {
                    val position = unwrapping {
                        val cache = ResourceLoader.methodCache
                        var method = cache[2026726859]
                        if (method == null) {
                            val owner = ResourceLoader.loadClass(
                                (8146 - TextUtils.indexOf(marker, marker, 0)).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 53,
                                TextUtils.lastIndexOf(marker, '0', 0) + 343
                            ) as Class<*>
                            method = owner.getMethod(methodName(0, 0, 7), Int::class.java, Int::class.java)
                            cache[2026726859] = method
                        }
                        (method as Method).invoke(null, offset, offsetKey) as Int
                    }
                    ((encodedBytes!![position].toLong() xor XOR_MASK).toInt().toByte() + (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![offset + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK).toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or below skips all decoding and returns an empty string.
            if (count > 0) {
                // index points at the last entry of the run and the loop reads downward; for
                // example, if offset plus masked offsetKey is 10, count is 4 and count came from
                // the table, index starts at 13 and the loop reads 13, 12 and 11.
                state.index = offset + count - 2 + (offsetKey.toLong() xor XOR_MASK).toInt() + (if (fromTable) 1 else 0)
                // Whatever state.current holds after this helper returns becomes the first
                // character, appended to the builder the helper returns.
                val appended = unwrapping {
                    val cache = ResourceLoader.methodCache
                    var method = cache[773915021]
                    if (method == null) {
                        val owner = ResourceLoader.loadClass(
                            (Process.myPid() shr 22).toChar(),
                            TextUtils.indexOf(marker, '0', 0) + 48,
                            1507 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        method = owner.getMethod(methodName(0, 0, 14), Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                        cache[773915021] = method
                    }
                    (method as Method).invoke(null, state, step, stepKey, builder)
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                val source = encodedBytes
                val table = if (source != null) {
                    ByteArray(source.size) { index -> (source[index].toLong() xor XOR_MASK).toInt().toByte() }
                } else null
                // hasTable depends on the same nullness test of encodedBytes as fromTable, so the
                // remaining characters come from the same table family as the length.
                val hasTable = table != null
                state.count = 1
                // Each later character is the previous character's code plus (entry + base,
                // truncated) XOR key; for example, previous 'A' (65), entry 3, base 2 and key 0
                // give 70, which is 'F'.
                while (state.count < count) {
                    if (hasTable) {
                        // Post-decrement walks the table backwards, one entry per character.
                        val value = (encodedBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + base).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + base).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        // Decodes a string by substituting character pairs through the cipher table.
        private fun decodeString(key: Byte, length: Int, source: String): String {
            // The loops below index this array directly, so every position below length must exist
            // in source.
            val chars = source.toCharArray()
            val state = CharState()
            val sourceTable = cipherTable
            val table = if (sourceTable != null) {
                CharArray(sourceTable.size) { index ->
                    unwrapping {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1517335173]
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            val owner = ResourceLoader.loadClass(
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 11519).toChar(),
                                48 - ExpandableListView.getPackedPositionType(0L),
                                1788 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                            ) as Class<*>
                            // The seed is nameBytes' size cut to a byte and widened to Short, so a
                            // table of 256 bytes or more wraps the seed.
                            method = owner.getMethod(methodName(0, 0, nameBytes.size.toByte().toShort()), Int::class.java)
                            cache[-1517335173] = method
                        }
                        (method as Method).invoke(null, sourceTable[index].code) as Char
                    }
                }
            } else null
            // The Method is cached under -1517335173, the same key as the table mapping above, so
            // the class is loaded at most once for both uses.
            val columns = unwrapping {
                val cache = ResourceLoader.methodCache
                var method = cache[-1517335173]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 11519).toChar(),
                        48 - ExpandableListView.getPackedPositionType(0L),
                        1787 - ExpandableListView.getPackedPositionChild(0L)
                    ) as Class<*>
                    method = owner.getMethod(methodName(0, 0, nameBytes.size.toByte().toShort()), Int::class.java)
                    cache[-1517335173] = method
                }
                (method as Method).invoke(null, tableWidth.code) as Char
            }.code
            // output always has exactly length characters, regardless of how long source is.
            val output = CharArray(length)
            val pairEnd: Int
            // An odd length leaves one character with no partner, which is shifted down by key
            // alone; for example, length 5 pairs 0-1 and 2-3 and shifts only index 4.
            if (length % 2 != 0) {
                pairEnd = length - 1
                output[pairEnd] = (chars[pairEnd].code - key).toChar()
            } else {
                pairEnd = length
            }
            // At least two characters are needed before any pair can be processed.
            if (pairEnd > 1) {
                state.position = 0
                while (state.position < pairEnd) {
                    val position = state.position
                    val first = chars[position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Identical characters in a pair are only shifted by key, with no table
                    // lookup.
                    if (first == second) {
                        output[position] = (first.code - key).toChar()
                        output[position + 1] = (second.code - key).toChar()
                    } else {
                        // The branches that follow read firstRow, secondRow, firstColumn and
                        // secondColumn from state, and their values depend on this call; its
                        // result is compared with secondColumn.
                        val column = unwrapping {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1004652425]
                            if (method == null) {
                                val owner = ResourceLoader.loadClass(
                                    TextUtils.indexOf(StringUtil2.decode(""), "").toChar(),
                                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 46,
                                    View.getDefaultSize(0, 0) + 1321
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                method = owner.getMethod(
                                    methodName(0, 0, 0),
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[-1004652425] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, columns, state, state, columns, state,
                                state, columns, state, state, columns, state
                            ) as Int
                        }
                        val secondColumn = state.secondColumn
                        // When the result matches secondColumn, the first character comes from a
                        // second helper's index and the second from secondRow and secondColumn
                        // unchanged.
                        if (column == secondColumn) {
                            val index = unwrapping {
                                val cache = ResourceLoader.methodCache
                                var method = cache[791463696]
                                if (method == null) {
                                    val owner = ResourceLoader.loadClass(
                                        (55239 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                        ExpandableListView.getPackedPositionGroup(0L) + 46,
                                        Color.blue(0) + 1554
                                    ) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.java
                                    method = owner.getMethod(
                                        methodName(0, 0, 2),
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[791463696] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, columns, columns, state, state,
                                    columns, columns, state, columns, state
                                ) as Int
                            }
                            val next = state.secondRow * columns + state.secondColumn
                            output[state.position] = table!![index]
                            output[state.position + 1] = table[next]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: each column moves one to the left and wraps; adding
                                // columns before subtracting keeps the value non-negative, so with
                                // 5 columns, column 0 becomes 4 and column 3 becomes 2.
                                val firstColumn = (state.firstColumn + columns - 1) % columns
                                state.firstColumn = firstColumn
                                val nextColumn = (secondColumn + columns - 1) % columns
                                state.secondColumn = nextColumn
                                output[state.position] = table!![firstRow * columns + firstColumn]
                                output[state.position + 1] = table[secondRow * columns + nextColumn]
                            } else {
                                // Different rows and columns: each character keeps its own row and
                                // takes the other's column, the opposite corners of their
                                // rectangle.
                                val next = secondRow * columns + state.firstColumn
                                output[state.position] = table!![firstRow * columns + secondColumn]
                                output[state.position + 1] = table[next]
                            }
                        }
                    }
                    // Advances to the next pair; pairEnd is even, so the loop stops exactly at
                    // pairEnd.
                    state.position += 2
                }
            }
            // Applied after substitution to every position, including an odd last character.
            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            return String(output)
        }

        // Builds a reflective method name from the name byte table.
        private fun methodName(size: Short, start: Byte, seed: Short): String {
            // index is incremented before each table read, so the first byte read sits at 4 - 2 *
            // start.
            var index = 3 - start * 2
            val bytes = nameBytes
            // count is 1 - 4 * size; every call in this file passes size 0, which gives a
            // one-character name whose code is seed + 102 cut to a byte, and the loop returns
            // before it reads nameBytes.
            val count = 1 - size * 4
            var value = seed + 102
            val result = ByteArray(count)
            var position = -1
            val last = count - 1
            while (true) {
                position++
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // Masking with 0xff turns each byte into a character code from 0 to 255.
                    return String(CharArray(count) { (result[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the running sum of the seed and the table bytes read so far,
                // wrapped to a byte when stored.
                value += bytes[index]
            }
        }
    }

    /**
     * Two instances are equal exactly when keyFun, kid and length are all equal, with null
     * matching only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DerivationKeyMethodParts) return false
        return keyFun == other.keyFun &&
                kid == other.kid &&
                length == other.length
    }

    /**
     * Computes 961 * hash(keyFun) + 31 * hash(kid) + hash(length), with null counting as 0 and Int
     * overflow wrapping; hashes 1, 2 and 3 give 31, then 1023, then 1026. It uses the same three
     * fields as equals, so equal instances get equal hashes.
     */
    override fun hashCode(): Int {
        var result = 0
        result += (keyFun?.hashCode() ?: 0) * 31
        result = (result + (kid?.hashCode() ?: 0)) * 31
        result += length?.hashCode() ?: 0
        return result
    }

    /**
     * The three labels are decoded and interned again on every call, so the cost of toString
     * includes three full runs of transformString.
     */
    override fun toString(): String {
        val marker = StringUtil2.decode("")
        val prefix = transformString((Process.getElapsedCpuTime().compareTo(0L) + 23).toShort(), -2027776386 - (ViewConfiguration.getPressedStateDuration() shr 16), (ViewConfiguration.getFadingEdgeLength() shr 16) - 439801472, (ViewConfiguration.getWindowTouchSlop() shr 8) - 37, TextUtils.getOffsetAfter(marker, 0).toByte()).intern()
        val kidLabel = transformString((TextUtils.getOffsetBefore(marker, 0) + 109).toShort(), ImageFormat.getBitsPerPixel(0) - 2027776409, (ViewConfiguration.getLongPressTimeout() shr 16) - 439801441, (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 63, Drawable.resolveOpacity(0, 0).toByte()).intern()
        val lengthLabel = transformString(((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 21).toShort(), View.resolveSize(0, 0) - 2027776410, Gravity.getAbsoluteGravity(0, 0) - 439801436, -60 - TextUtils.indexOf(marker, marker), (Process.getGidForName(marker) + 1).toByte()).intern()
        // String concatenation renders a null field as the text "null".
        return prefix + keyFun + kidLabel + kid + lengthLabel + length + ""
    }
}
