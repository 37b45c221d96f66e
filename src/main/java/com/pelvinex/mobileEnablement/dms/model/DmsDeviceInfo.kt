/*
 * Holds a device's identifier, key identifier and a Base64 public and private key pair as a
 * serializable value, and builds its text form from four labels that are computed at run time.
 * Each label comes from decryptString, which turns a source string, a byte key and a length into
 * characters through a pair-wise grid lookup followed by an XOR, and hands the result back in a
 * one-element array. The grid width, the alphabet and the pair lookups go through invokeChar,
 * invokeInt and invokeIndex, which find static methods by reflection, cache them in
 * ResourceLoader.methodCache under fixed keys, and get each method name from decodeBytes.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * As a data class, equals, hashCode and copy are built from the four constructor properties, and
 * Serializable lets the whole value go through Java serialization.
 */
data class DmsDeviceInfo(
    val deviceId: String,
    val deviceKeyId: String,
    val base64EncodedPublicKey: String,
    val base64EncodedPrivateKey: String
) : Serializable {
    /**
     * Replaces the generated data-class toString; each label is decoded fresh on every call, and
     * the private key value itself is not appended, only its label.
     */
    override fun toString(): String {
        val minVolume = AudioTrack.getMinVolume()
        val deviceIdPrefixOut = arrayOfNulls<Any>(1)
        // The key byte is 51 plus the sign of the minimum volume, so a positive value gives 52,
        // zero gives 51 and a negative value gives 50.
        decryptString(
            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 51).toByte(),
            23 - TextUtils.getCapsMode("", 0, 0),
            StringUtil2.decode(""),
            deviceIdPrefixOut
        )
        // decryptString always fills slot 0 before returning, so the cast reads a String; intern
        // returns the pooled instance of that text.
        val deviceIdPrefix = (deviceIdPrefixOut[0] as String).intern()

        val deviceKeyIdPrefixOut = arrayOfNulls<Any>(1)
        // A timeout below 65536 shifts to 0, giving key 72; MeasureSpec.getSize(0) is 0, so the
        // length is 14.
        decryptString(
            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 72).toByte(),
            View.MeasureSpec.getSize(0) + 14,
            "",
            deviceKeyIdPrefixOut
        )
        val deviceKeyIdPrefix = (deviceKeyIdPrefixOut[0] as String).intern()

        val publicKeyPrefixOut = arrayOfNulls<Any>(1)
        // A positive elapsed CPU time has sign 1, so the label length is 25.
        decryptString(
            ((ViewConfiguration.getPressedStateDuration() shr 16) + 121).toByte(),
            26 - android.os.Process.getElapsedCpuTime().sign,
            StringUtil2.decode(""),
            publicKeyPrefixOut
        )
        val publicKeyPrefix = (publicKeyPrefixOut[0] as String).intern()

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val privateKeyPrefixOut = arrayOfNulls<Any>(1)
        // A positive scroll friction gives key 19 - 1 = 18.
        decryptString(
            (19 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toByte(),
            Drawable.resolveOpacity(0, 0) + 26,
            "",
            privateKeyPrefixOut
        )
        val privateKeyPrefix = (privateKeyPrefixOut[0] as String).intern()

        return deviceIdPrefix + deviceId + deviceKeyIdPrefix + deviceKeyId + publicKeyPrefix +
                base64EncodedPublicKey + privateKeyPrefix + ""
    }

    companion object {
        const val seedValue: Int = 193

        @JvmField
        val encodedBytes: ByteArray = ByteArray(0)
        private var alphabet: CharArray = CharArray(0)
        /**
         * Passed through invokeChar in decryptString, and the resulting char code is used as the
         * grid width for every row and column calculation.
         */
        private var mask: Char = 0x4B2E.toChar()

        /**
         * The source must hold at least byteLen chars, because both the odd tail and every pair
         * index into it directly.
         */
        private fun decryptString(keyRef: Byte, byteLen: Int, sourceInput: String?, decoded: Array<Any?>) {
            val sourceChars: CharArray? = sourceInput?.toCharArray()
            val state = CharState()

            // Map every alphabet char through the reflected transform
            val workAlphabet = if (alphabet.isNotEmpty()) {
                // Each alphabet char is remapped once per call; an empty alphabet is used as it
                // stands.
                CharArray(alphabet.size) { i ->
                    invokeChar(alphabet[i].code)
                }
            } else {
                alphabet
            }
            val maskChar = invokeChar(mask.code)

            // output array
            val result = CharArray(byteLen)

            // handle odd length
            var index = byteLen
            // For an odd length the last char has no partner, so it is only shifted down by keyRef
            // and the pair loop stops one earlier; with byteLen 7 the pairs cover 0..5 and index 6
            // is handled here.
            if (byteLen % 2 != 0) {
                val lastIndex = byteLen - 1
                result[lastIndex] = (sourceChars!![lastIndex].code - keyRef).toChar()
                index = byteLen - 1
            }

            // decode loop, two chars at a time
            if (index > 1) {
                var i = 0
                while (i < index) {
                    state.position = i
                    // The pair is stored in state so the reflected methods, which receive state as
                    // arguments, can read it.
                    val c1 = sourceChars!![state.position].also { state.firstChar = it }
                    val c2 = sourceChars[state.position + 1].also { state.secondChar = it }

                    // Two equal chars cannot be placed as a grid pair, so each is simply shifted
                    // down by keyRef.
                    if (c1 == c2) {
                        result[state.position] = (c1.code - keyRef).toChar()
                        result[state.position + 1] = (c2.code - keyRef).toChar()
                    } else {
                        val m = invokeInt(state, maskChar.code)
                        // Read after invokeInt runs, so it sees whatever the call left in state.
                        val secondColumn = state.secondColumn
                        if (m == secondColumn) {
                            val row = invokeIndex(state, maskChar.code)
                            // The grid is stored row by row, so a cell's index is row times width
                            // plus column; with width 5, row 2 and column 3 give index 13.
                            val col = state.secondRow * maskChar.code + state.secondColumn

                            result[state.position] = workAlphabet[row]
                            result[state.position + 1] = workAlphabet[col]
                        } else {
                            val r = state.firstRow
                            val s = state.secondRow

                            // Same row: both columns move one step left, and adding width - 1
                            // before the modulo wraps column 0 to the last column; with width 5,
                            // column 0 becomes 4.
                            if (r == s) {
                                // shift both columns back by one
                                state.firstColumn = (state.firstColumn + maskChar.code - 1) % maskChar.code
                                state.secondColumn = (secondColumn + maskChar.code - 1) % maskChar.code

                                result[state.position] = workAlphabet[r * maskChar.code + state.firstColumn]
                                result[state.position + 1] = workAlphabet[s * maskChar.code + state.secondColumn]
                            } else {
                                // Different rows: the two chars swap columns, so the first keeps
                                // its row with the second's column and the second keeps its row
                                // with the first's column.
                                val col = s * maskChar.code + state.firstColumn

                                // swap columns
                                result[state.position] = workAlphabet[r * maskChar.code + secondColumn]
                                result[state.position + 1] = workAlphabet[col]
                            }
                        }
                    }
                    // The next pair starts two past state.position, not two past the local
                    // counter.
                    i = state.position + 2
                }
            }

            // final XOR
            var j = 0
            while (j < byteLen) {
                // Applied to every char, including the odd tail, after the grid step; for example
                // 0x0041 becomes 0x35DB.
                result[j] = (result[j].code xor 0x359A).toChar()
                j++
            }

            decoded[0] = String(result)
        }

        /**
         * Looks up the static int-to-char method once, then reuses the cached Method on later
         * calls.
         */
        private fun invokeChar(argument: Int): Char {
            try {
                val methodCache = ResourceLoader.methodCache
                val cacheKey = -1517335173
                val method = methodCache.getOrPut(cacheKey) {
                    val clazz = ResourceLoader.resolveObject(
                        (11519 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                        MotionEvent.axisFromString("") + 49,
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1788
                    ) as Class<*>
                    val methodNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0.toShort(), 0.toShort(), 2.toShort(), methodNameOut)
                    clazz.getMethod(methodNameOut[0] as String, Int::class.javaPrimitiveType)
                } as Method
                return method.invoke(null, argument) as Char
            } catch (e: Throwable) {
                // A reflective call wraps errors from the target in InvocationTargetException, so
                // the cause is rethrown to surface the original error; other failures are rethrown
                // as they are.
                throw e.cause ?: e
            }
        }

        /**
         * The method takes thirteen parameters in a fixed pattern of objects and ints, and the
         * args array must match that order exactly or invoke fails.
         */
        private fun invokeInt(state: CharState, size: Int): Int {
            try {
                val args = arrayOf<Any>(
                    state, state, size, state, state, size, state, state, size, state, state, size, state
                )
                val methodCache = ResourceLoader.methodCache
                val cacheKey = -1004652425
                val method = methodCache.getOrPut(cacheKey) {
                    val clazz = ResourceLoader.resolveObject(
                        (1 - SystemClock.elapsedRealtime().sign).toChar(),
                        48 - android.os.Process.getElapsedCpuTime().sign,
                        Color.blue(0) + 1321
                    ) as Class<*>
                    val methodNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0.toShort(), 0.toShort(), 0.toShort(), methodNameOut)
                    val intType = Int::class.javaPrimitiveType
                    clazz.getMethod(
                        methodNameOut[0] as String,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java
                    )
                } as Method
                // Passes null as the receiver, so the method must be static; the boxed result is
                // cast to Int.
                return method.invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun invokeIndex(state: CharState, size: Int): Int {
            try {
                // Eleven arguments in the order object, object, int, int repeated twice, then
                // object, int, object, matching the getMethod parameter list below.
                val args = arrayOf<Any>(
                    state, state, size, size, state, state, size, size, state, size, state
                )
                val methodCache = ResourceLoader.methodCache
                val cacheKey = 791463696
                val method = methodCache.getOrPut(cacheKey) {
                    val clazz = ResourceLoader.resolveObject(
                        (55240 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 47,
                        SystemClock.elapsedRealtimeNanos().sign + 1553
                    ) as Class<*>
                    val methodNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0.toShort(), 0.toShort(), 1.toShort(), methodNameOut)
                    val intType = Int::class.javaPrimitiveType
                    clazz.getMethod(
                        methodNameOut[0] as String,
                        Any::class.java, Any::class.java, intType, intType,
                        Any::class.java, Any::class.java, intType, intType,
                        Any::class.java, intType, Any::class.java
                    )
                } as Method
                return method.invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Writes the result into slot 0 of decodedBytes; lengthSeed must be zero or negative,
         * because a positive seed makes the length zero or negative.
         */
        private fun decodeBytes(lengthSeed: Short, offsetSeed: Short, valueSeed: Short, decodedBytes: Array<Any?>) {
            var value = valueSeed * 2 + 102
            // A lengthSeed of 0 gives length 1, so one byte is stored and the method returns
            // before encodedBytes is read.
            val length = 1 - lengthSeed * 4

            val data = encodedBytes
            var start = offsetSeed * 3 + 4
            val bytes = ByteArray(length)

            var i = 0
            while (true) {
                val next = i + 1
                // Only the low 8 bits of value are kept.
                bytes[i] = value.toByte()
                if (next == length) {
                    // each byte becomes one char with a zero high byte
                    decodedBytes[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val b = data[start]
                start++
                i = next
                // Each later byte is the previous value minus the next data byte, read from index
                // offsetSeed * 3 + 4 onward.
                value = -b + value
            }
        }
    }
}
