/*
 * Holds an authentication token and its type, read from JSON by Gson under the two serialized
 * names, with value equality, hashing and a text form. toString asks decodeText for two fixed text
 * pieces and assembles them around the field values. decodeText rebuilds a character grid through
 * a static method found by reflection, maps the encoded input two chars at a time across that
 * grid, then xors the result. decodeName supplies the reflected method names from a byte table,
 * and each Method found is stored in ResourceLoader.cache under a fixed integer key for later
 * calls to reuse.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method

/**
 * There is no declared serialVersionUID, so Java serialization derives the class version from its
 * shape, and changing the fields stops older serialized instances from loading.
 */
data class SubjectAuthToken (
    @SerializedName("auth_token")
    val authToken: String,
    @SerializedName("auth_token_type")
    val authTokenType: String
) : Serializable {


    /**
     * Computes 31 * hash(authToken) + hash(authTokenType), which stays consistent with equals
     * because both use the same two fields. Swapping the two values usually changes the hash.
     */
    override fun hashCode(): Int {
        stateTwo = (stateOne + 5) % 128
        stateTwo = (stateOne + 83) % 128
        return authToken.hashCode() * 31 + authTokenType.hashCode()
    }

    /**
     * Returns true for the same instance and false for null or any other type. Otherwise both
     * strings must match by String.equals, so differences in case or whitespace count.
     */
    override fun equals(other: Any?): Boolean {
        var current = (stateOne + 113) % 128
        stateTwo = current
        if (this === other) return true
        if (other !is SubjectAuthToken) {
            stateOne = (current + 45) % 128
            current += 43
            stateOne = current % 128
            return false
        }
        if (authToken != other.authToken) return false
        if (authTokenType != other.authTokenType) return false
        return true
    }
    /**
     * The result is prefix, authToken, separator, authTokenType and a closing parenthesis, with
     * both field values copied verbatim into the text.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 as a signed Int, so the length works out
        // to 27. resolveSizeAndState(0, 0, 0) returns 0, which gives a shift of 84.
        decodeText(
            (View.resolveSizeAndState(0, 0, 0) + 84).toByte(),
            Color.rgb(0, 0, 0) + 16777243,
            StringDecoder.decode("20474"),
            prefix
        )
        val separator = arrayOfNulls<Any>(1)
        // The shift is 16 whenever the key-repeat delay is below 65536 ms, because shifting that
        // delay right by 16 bits leaves 0.
        decodeText(
            (16 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
            TextUtils.indexOf("", '0', 0) + 17,
            StringDecoder.decode("20475"),
            separator
        )
        // The casts rely on decodeText storing a String in slot 0 as its last step, and intern
        // swaps each piece for its pooled instance.
        return StringBuilder()
            .append((prefix[0] as String).intern()).append(authToken)
            .append((separator[0] as String).intern()).append(authTokenType)
            .append(")").toString().also {
                stateOne = (stateTwo + 95) % 128
            }
    }
    companion object {
        /**
         * decodeName reads these bytes as running differences added to a start value.
         */
        @JvmField
        val methodNameBytes: ByteArray? = byteArrayOf()
        @JvmField
        val nameSeed = 69
        private var indexA = 0
        private var indexB = 1
        private var stateOne = 0
        private var stateTwo = 1
        /**
         * decodeText translates each entry before use and indexes the result as row * gridSize +
         * column.
         */
        private var table = charArrayOf()
        /**
         * Passed as an int to the one-int reflected method to get the grid width.
         */
        private var marker = '\u4b2d'

        // Decodes a pair-substituted text over the translated table, then xors every char.
        private fun decodeText(shift: Byte, length: Int, encoded: String, out: Array<Any?>) {
            // probe only feeds numeric arguments to ResourceLoader.load below.
            val probe = StringDecoder.decode("20473")
            val chars = encoded.toCharArray()
            indexA = (indexB + 21) % 128
            // Carries the current pair index, and after each reflected call it holds the rows and
            // columns that the branch logic reads.
            val state = CharState()
            var source = table
            val translated = CharArray(source.size)
            // translated has the table's size, so each translated char stays at the same index as
            // its source.
            for (k in source.indices) {
                translated[k] = try {
                    val args = arrayOf<Any?>(source[k].code)
                    val cache = ResourceLoader.cache
                    // The grid-size lookup below uses the same key and parameter list, so
                    // whichever lookup runs first stores the Method that the other reuses.
                    var method: Any? = cache[-1517335173]
                    if (method == null) {
                        val loaded = ResourceLoader.load(
                            (-16765697 - Color.rgb(0, 0, 0)).toChar(),
                            TextUtils.getTrimmedLength(probe) + 48,
                            1787 - MotionEvent.axisFromString(probe)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1517335173] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the callee throws in InvocationTargetException,
                    // so rethrowing the cause brings back the original exception. An error that
                    // has no cause is rethrown unchanged.
                    throw e.cause ?: e
                }
            }
            source = translated
            // The char code of gridSize is both the row width in every index below and the modulus
            // used when columns wrap.
            val gridSize = try {
                val args = arrayOf<Any?>(marker.code)
                val cache = ResourceLoader.cache
                var method: Any? = cache[-1517335173]
                if (method == null) {
                    val loaded = ResourceLoader.load(
                        (11519 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 48,
                        KeyEvent.normalizeMetaState(0) + 1788
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1517335173] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val end: Int
            // Pairs need an even span. For an odd length the last char is decoded alone by
            // subtracting shift, so a length of 27 gives an end of 26, and index 26 is handled
            // here.
            if (length % 2 == 0) {
                end = length
            } else {
                end = length - 1
                result[end] = (chars[end].code - shift).toChar()
            }
            // state.index moves through 0, 2, 4 and so on up to end - 2, so pos + 1 always stays
            // below end.
            if (end > 1) {
                state.index = 0
                while (true) {
                    val pos = state.index
                    if (pos >= end) {
                        break
                    }
                    val first = chars[pos]
                    state.firstChar = first
                    val second = chars[pos + 1]
                    state.secondChar = second
                    // Equal chars skip the grid and are each lowered by shift.
                    if (first == second) {
                        indexB = (indexA + 71) % 128
                        result[pos] = (first.code - shift).toChar()
                        result[pos + 1] = (second.code - shift).toChar()
                        indexA = (indexB + 65) % 128
                    } else {
                        val cache = ResourceLoader.cache
                        val column = try {
                            // The thirteen arguments alternate between state and the grid width.
                            // After the call the code reads the rows and columns back from state
                            // and compares the returned Int with state.secondColumn.
                            val args = arrayOf<Any?>(
                                state, state, gridSize.code, state, state, gridSize.code, state,
                                state, gridSize.code, state, state, gridSize.code, state
                            )
                            var method: Any? = cache[-1004652425]
                            if (method == null) {
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val loaded = ResourceLoader.load(
                                    ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 1).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 47,
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1321
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 2, name)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = loaded.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[-1004652425] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // A return value that differs from the second column leads to the row or
                        // rectangle rule, while an equal one leads to the column rule in the else
                        // branch.
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: step both columns back by one.
                                indexA = (indexB + 123) % 128
                                // Adding gridSize - 1 before the modulus steps back one column
                                // without going negative. With a width of 5, column 0 becomes (0 +
                                // 4) % 5 = 4.
                                state.firstColumn = (state.firstColumn + gridSize.code - 1) % gridSize.code
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + gridSize.code - 1) % gridSize.code
                                val shiftedSecondColumn = state.secondColumn
                                val index = state.index
                                result[index] = source[firstRow * gridSize.code + firstColumn]
                                result[index + 1] = source[secondRow * gridSize.code + shiftedSecondColumn]
                            } else {
                                // Rectangle: swap the columns of the pair.
                                val secondPosition = secondRow * gridSize.code + state.firstColumn
                                val index = state.index
                                // With a width of 5, the pairs (row 1, column 2) and (row 3,
                                // column 4) give indexes 1*5+4 = 9 and 3*5+2 = 17.
                                result[index] = source[firstRow * gridSize.code + secondColumn]
                                result[index + 1] = source[secondPosition]
                            }
                        } else {
                            // For a same-column pair, another reflected method with eleven
                            // arguments returns the first index whole. The second index is
                            // computed from the row and column in state after that call.
                            val firstPosition = try {
                                val args = arrayOf<Any?>(
                                    state, state, gridSize.code, gridSize.code, state, state,
                                    gridSize.code, gridSize.code, state, gridSize.code, state
                                )
                                // decodeName gets base 1 here, 2 for the pair method and 0 for the
                                // one-int method, so each lookup builds a name with a different
                                // first byte.
                                var method: Any? = cache[791463696]
                                if (method == null) {
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val first = (55240 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                                    val second = 46 - Color.red(0)
                                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                    val loaded = ResourceLoader.load(
                                        first,
                                        second,
                                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1554
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 1, name)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaded.getMethod(
                                        name[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[791463696] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.secondRow * gridSize.code + state.secondColumn
                            val index = state.index
                            result[index] = source[firstPosition]
                            result[index + 1] = source[secondPosition]
                        }
                    }
                    state.index += 2
                    indexA = (indexB + 63) % 128
                }
            }
            // The xor covers every position, including an odd trailing char, and runs only after
            // all the grid and shift steps.
            for (k in 0 until length) {
                result[k] = (result[k].code xor 0x359a).toChar()
            }
            // The result is returned through out[0], and callers cast that slot.
            out[0] = String(result)
        }

        // Builds a short name from the byte table; each byte maps to one char.
        private fun decodeName(count: Byte, offset: Byte, base: Short, out: Array<Any?>) {
            // Each byte after the first adds the next table entry to the running value, starting
            // from position.
            var value = 106 - base * 2
            var position = 4 - offset * 2
            val source = methodNameBytes
            // With a count of 0 the size is 1, so the first write reaches last and the method
            // returns before it reads the table.
            val size = count * 3 + 1
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null) {
                value = position++ + value
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned code, so the
                    // name has exactly size chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = source!![position]
                position++
                value += step
            }
        }
    }
}
