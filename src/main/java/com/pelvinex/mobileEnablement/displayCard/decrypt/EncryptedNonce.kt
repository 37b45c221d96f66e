/*
 * EncryptedNonce holds a nonce string and renders it in toString after a label that the private
 * decrypt routine builds at runtime. decrypt first rebuilds a character table by passing each
 * entry of charTable through a static method found by reflection. It turns seedChar into a width
 * the same way, then walks its input two characters at a time, choosing table cells by row and
 * column values that a shared CharState carries between calls. Each reflective method is resolved
 * through ResourceLoader.resolve, named by decodeName, and stored in ResourceLoader.registry under
 * a fixed integer key so that later calls reuse it. A final XOR with 0x359A over every output
 * character yields the label.
 */
package com.pelvinex.mobileEnablement.displayCard.decrypt

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * As a data class, its generated equals, hashCode and copy depend only on encNonce; toString is
 * written by hand below.
 */
data class EncryptedNonce(
    @get:JvmName("getEncNonce")
    val encNonce: String
) {
    override fun toString(): String
    {
        val string = StringDecoder.decodeStringSecure("")
        // The shift is 18 minus the first index of '0' in the decoded string, so a '0' at index 0
        // gives 18, and a missing '0' (index -1) gives 19.
        val shift = (18 - TextUtils.indexOf(string, '0', 0)).toByte()
        // TextUtils.lastIndexOf searches backward from index 0, so it only looks at index 0: a '0'
        // there gives a length of 30, otherwise 31.
        val length = 30 - TextUtils.lastIndexOf(string, '0', 0)
        val output = arrayOfNulls<Any>(1)
        decrypt(shift, length, "", output)
        // decrypt returns its text through the one-slot array, and the label is interned before
        // encNonce is appended.
        return (output[0] as String).intern() + encNonce + ""
    }

    companion object {
        @JvmField
        val keyBytes: ByteArray = ByteArray(0)

        @JvmField
        val keySeed: Int = 143

        /**
         * decrypt passes each entry through the reflective converter and then indexes the result
         * as row * width + column.
         */
        private var charTable: CharArray = CharArray(0)
        /**
         * Its converted code becomes the table width, which decrypt uses both as the row stride
         * and as the modulus for column wrap-around.
         */
        private var seedChar: Char = '\u4B2D'

        // Decodes a string pairwise against the character table; the table, the seed and the
        // digraph indices are computed by methods looked up through ResourceLoader.
        private fun decrypt(nameComparisonResult: Byte, equalsResult: Int, obfuscator: String, output: Array<Any?>) {
            // nameComparisonResult is the shift taken off unpaired or equal characters;
            // equalsResult is the output length, and it must not exceed the input length.
            val obfuscatorChars = obfuscator.toCharArray()
            val state = CharState()

            var keyTable = charTable
            val converted = CharArray(keyTable.size)
            var ix = 0
            while (ix < keyTable.size) {
                val value = try {
                    val registry = ResourceLoader.registry
                    // The registry is checked first, so resolve and getMethod run only on a miss,
                    // and the method found is then stored under the same key.
                    var method = registry[-1517335173]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        // Each resolve argument is a constant adjusted by a three-way sign (-1, 0
                        // or 1) of a runtime value.
                        val key = (11519 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                        val size = (ViewConfiguration.getTouchSlop() shr 8) + 48
                        val minVolume = AudioTrack.getMinVolume()
                        val source = ResourceLoader.resolve(
                            key,
                            size,
                            1788 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = source.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        registry[-1517335173] = method
                    }
                    (method as Method).invoke(null, keyTable[ix].code) as Char
                } catch (e: Throwable) {
                    // This unwraps the InvocationTargetException from Method.invoke so that
                    // callers see the exception the converter itself threw.
                    throw e.cause ?: e
                }
                converted[ix] = value
                ix++
            }
            // From here on, keyTable refers to the converted copy, and charTable itself is left
            // unchanged.
            keyTable = converted

            var method: Any? = null
            val registry = try {
                val map = ResourceLoader.registry
                // The same key is read again because the loop above never runs when charTable is
                // empty, and then the converter has to be resolved here.
                method = map[-1517335173]
                map
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val string = StringDecoder.decodeStringSecure("")
            val result: Int = try {
                if (method == null) {
                    val source = ResourceLoader.resolve(
                        (11519 - (Process.myPid() shr 22)).toChar(),
                        TextUtils.getOffsetAfter(string, 0) + 48,
                        1788 - View.MeasureSpec.getMode(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    method = source.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    registry[-1517335173] = method
                }
                ((method as Method).invoke(null, seedChar.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val plain = CharArray(equalsResult)
            val pairLength: Int
            // An odd length leaves one trailing character out of the pairs, and it is decoded by
            // the shift alone: a length of 5 gives pairLength 4 and plain[4] = input[4] - shift.
            if (equalsResult % 2 != 0) {
                pairLength = equalsResult - 1
                plain[pairLength] = (obfuscatorChars[pairLength].code - nameComparisonResult).toChar()
            } else {
                pairLength = equalsResult
            }
            if (pairLength > 1) {
                // state.flags serves as the pair cursor; the reflective methods receive the state
                // and can read and change its fields.
                state.flags = 0
                // for every pair of characters in the string
                while (state.flags < pairLength) {
                    val pos = state.flags
                    val lead = obfuscatorChars[pos]
                    state.lead = lead
                    val trail = obfuscatorChars[pos + 1]
                    state.trail = trail
                    // A pair of two equal characters bypasses the table and is decoded by the
                    // shift only.
                    if (lead != trail) {
                        val cursor: Int = try {
                            // The thirteen arguments repeat a state, state, width pattern, and
                            // they must line up with the parameter types built for getMethod
                            // below.
                            val arguments = arrayOf<Any?>(
                                state, state, result, state, state, result,
                                state, state, result, state, state, result, state
                            )
                            val map = ResourceLoader.registry
                            var cursorMethod = map[-1004652425]
                            if (cursorMethod == null) {
                                val key = Color.red(0).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val source = ResourceLoader.resolve(
                                    key,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 46,
                                    TextUtils.indexOf(string, '0', 0) + 1322
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cursorMethod = source.getMethod(name[0] as String, *types)
                                map[-1004652425] = cursorMethod
                            }
                            (cursorMethod as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val rounds = state.rounds
                        // When the cursor method's result matches state.rounds, a second
                        // reflective method supplies the first index, and the second cell is row
                        // bits, column rounds.
                        if (cursor == rounds) {
                            val y: Int = try {
                                val arguments = arrayOf<Any?>(
                                    state, state, result, result, state, state,
                                    result, result, state, result, state
                                )
                                val map = ResourceLoader.registry
                                var indexMethod = map[791463696]
                                if (indexMethod == null) {
                                    val key = (55239 - TextUtils.getTrimmedLength(string)).toChar()
                                    val size = View.MeasureSpec.makeMeasureSpec(0, 0) + 46
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    val source = ResourceLoader.resolve(
                                        key,
                                        size,
                                        (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1553
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 1, name)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    indexMethod = source.getMethod(name[0] as String, *types)
                                    map[791463696] = indexMethod
                                }
                                (indexMethod as Method).invoke(null, *arguments) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val z = state.bits * result + state.rounds
                            val flags = state.flags
                            plain[flags] = keyTable[y]
                            plain[flags + 1] = keyTable[z]
                        } else {
                            val mode = state.mode
                            val bits = state.bits
                            // When both characters share a row, each column steps back one and
                            // wraps: with a width of 8, a column of 0 becomes (0 + 8 - 1) % 8 = 7,
                            // and the new columns are written back to the state.
                            if (mode == bits) {
                                val total = (state.total + result - 1) % result
                                state.total = total
                                val nextRounds = (rounds + result - 1) % result
                                state.rounds = nextRounds
                                val flags = state.flags
                                plain[flags] = keyTable[mode * result + total]
                                plain[flags + 1] = keyTable[bits * result + nextRounds]
                            } else {
                                val z = bits * result + state.total
                                val flags = state.flags
                                plain[flags] = keyTable[mode * result + rounds]
                                plain[flags + 1] = keyTable[z]
                            }
                        }
                    } else {
                        plain[pos] = (lead.code - nameComparisonResult).toChar()
                        plain[pos + 1] = (trail.code - nameComparisonResult).toChar()
                    }
                    // The cursor moves past both characters, so the loop stops once it reaches the
                    // even pairLength.
                    state.flags += 2
                }
            }
            // The XOR covers all equalsResult characters, including the shifted odd one and any
            // equal pairs.
            for (index in 0 until equalsResult) {
                plain[index] = (plain[index].code xor 0x359A).toChar()
            }

            output[0] = String(plain)
        }

        // Builds a reflective method name from running sums over keyBytes.
        private fun decodeName(indexSeed: Int, lengthSeed: Byte, valueSeed: Int, output: Array<Any?>) {
            // With indexSeed 0 the index starts at 3, and because it is incremented before each
            // read, the first byte taken from keyBytes is at index 4.
            var index = 3 - indexSeed * 4
            // valueSeed selects the first byte: 0, 1 and 2 give 102, 104 and 106.
            var value = valueSeed * 2 + 102
            val source = keyBytes
            // The length is always odd, and every call shown passes 0, so each name has a single
            // character.
            val length = lengthSeed * 2 + 1
            val bytes = ByteArray(length)
            var position = 0
            while (true) {
                val next = position + 1
                // The first byte is written before keyBytes is read, so a one-byte name returns
                // without touching the array.
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    // ISO_8859_1 maps each byte to exactly one character, so the name has as many
                    // characters as there are bytes.
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // The offsets accumulate as a running sum, and toByte keeps only the low 8 bits of
                // the total.
                value = source[index] + value
                position = next
            }
        }
    }
}
