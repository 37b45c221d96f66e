/*
 * Holds a single request string and gives it value equality, with a toString that puts a
 * runtime-decoded text in front of it. toString passes an int array and a length to decrypt.
 * decrypt converts the companion's key words through a method looked up by reflection, runs each
 * pair of ints through sixteen Feistel rounds, and writes four chars per pair into a buffer. Every
 * reflective lookup is cached in ResourceLoader.functionMap under a fixed id, so only the first
 * call for an id resolves the class and method. decodeString supplies the name for one of those
 * lookups.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

data class BaseRequestModel(
    val request: String
) {
    companion object {
        /**
         * Key words. Each one passes through the cached reflective method before use, and decrypt
         * throws a NullPointerException at its !! if this is null.
         */
        private var keys: IntArray? =
            intArrayOf()
        /**
         * Byte deltas read by decodeString. When null, decodeString can only produce a one-byte
         * result, because every further byte dereferences it.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var seed = 193

        @JvmStatic
        private fun decrypt(
            encoded: IntArray,
            length: Int,
            result: Array<Any?>
        ) {
            val state = CipherWords()
            val temp = CharArray(4)
            val output = CharArray(encoded.size * 2)

            // Key words are run through a reflectively resolved transform and cached by id.
            var xoredKeys = keys
            if (xoredKeys != null) {
                val size = xoredKeys.size
                val out = IntArray(size)
                for (i in 0 until size) {
                    // Both transform loops share cache id 1487449648, so whichever loop runs first
                    // resolves the method and the other reuses it. The loadMethod arguments are
                    // built from runtime values only when the entry is missing.
                    out[i] = try {
                        var method = ResourceLoader.functionMap[1487449648]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            method = (ResourceLoader.loadMethod(
                                (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 46,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 2164
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ResourceLoader.functionMap[1487449648] = method
                        }
                        (method as Method).invoke(null, xoredKeys[i]) as Int
                    } catch (e: Throwable) {
                        // Reflective invoke wraps failures in InvocationTargetException, so
                        // rethrowing the cause lets the caller see the original exception.
                        throw e.cause ?: e
                    }
                }
                xoredKeys = out
            }
            // Only the size of this first transformed array is used. The values copied into
            // decrypted come from the second pass over keys.
            val keyLength = xoredKeys!!.size
            val decrypted = IntArray(keyLength)
            var sourceKeys = keys
            if (sourceKeys != null) {
                val size = sourceKeys.size
                val out = IntArray(size)
                for (i in 0 until size) {
                    out[i] = try {
                        var method = ResourceLoader.functionMap[1487449648]
                        if (method == null) {
                            method = (ResourceLoader.loadMethod(
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 46,
                                2163 - TextUtils.indexOf(StringDecoder.decode("18423"), '0', 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ResourceLoader.functionMap[1487449648] = method
                        }
                        (method as Method).invoke(null, sourceKeys[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceKeys = out
            }
            // Copies keyLength words. The rounds below index decrypted up to 17, so the schedule
            // needs at least 18 words.
            System.arraycopy(sourceKeys, 0, decrypted, 0, keyLength)

            state.word2 = 0

            // The loop reads word2 as the block index. Nothing in this method changes it after the
            // reset, so the loop advances only if a call that receives state does so.
            while (state.word2 < encoded.size) {

                // Splitting each int into 16-bit halves and rejoining them gives back the same two
                // ints in word1 and word0. For example, 0x00010002 becomes chars 1 and 2, then
                // 0x00010002 again.
                temp[0] = ((encoded[state.word2] shr 16) and 0xFFFF).toChar()
                temp[1] = (encoded[state.word2] and 0xFFFF).toChar()
                temp[2] = ((encoded[state.word2 + 1] shr 16) and 0xFFFF).toChar()
                temp[3] = (encoded[state.word2 + 1] and 0xFFFF).toChar()

                state.word1 = ((temp[0].code shl 16) + (temp[1].code))
                state.word0 = ((temp[2].code shl 16) + (temp[3].code))

                // The schedule is reversed here and reversed back after the block, so every block
                // starts from the same key order.
                CipherWords.reverseWords(decrypted)

                // In each of sixteen rounds, word1 is mixed with a key word and fed to
                // roundFunction. The reflective call combines that result with state to give the
                // new word0, and the halves then swap.
                for (i in 0 until 16) {
                    state.word1 = state.word1 xor decrypted[i]
                    val roundInput = CipherWords.roundFunction(state.word1)
                    val mixed = try {
                        var method = ResourceLoader.functionMap[-554022626]
                        if (method == null) {
                            val complexValue = TypedValue.complexToFloat(0)
                            method = (ResourceLoader.loadMethod(
                                (55408 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                47 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                                2117 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ResourceLoader.functionMap[-554022626] = method
                        }
                        (method as Method).invoke(
                            /* obj = */ null,
                            /* p0 = */ state,
                            /* p1 = */ roundInput,
                            /* p2 = */ state,
                            /* p3 = */ state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.word1 = state.word0;
                    state.word0 = mixed
                }


                // After the rounds, key words 16 and 17 whiten the halves, and they are written
                // back swapped, which undoes the last round's swap.
                val tmp1 = (state.word1 xor decrypted[16])
                val tmp0 = (state.word0 xor decrypted[17])
                state.word0 = tmp1;
                state.word1 = tmp0
                temp[0] = ((tmp0 ushr 16) and 0xFFFF).toChar()
                temp[1] = (tmp0 and 0xFFFF).toChar()
                temp[2] = ((tmp1 ushr 16) and 0xFFFF).toChar()
                temp[3] = (tmp1 and 0xFFFF).toChar()

                CipherWords.reverseWords(decrypted)

                // word2 counts ints, two per block, so the block starting at int 2k writes chars
                // 4k to 4k+3. output holds two chars per input int, exactly enough.
                output[state.word2 * 2 + 0] = temp[0]
                output[state.word2 * 2 + 1] = temp[1]
                output[state.word2 * 2 + 2] = temp[2]
                output[state.word2 * 2 + 3] = temp[3]

                // Once per block, a second reflective method receives state twice. Its name is
                // built by decodeString on the first lookup and then cached.
                try {
                    var method = ResourceLoader.functionMap[376521775]
                    if (method == null) {
                        val loaderClass = ResourceLoader.loadMethod(
                            (55239 - Color.alpha(0)).toChar(),
                            46 - (ViewConfiguration.getEdgeSlop() shr 16),
                            1553 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val nameBuffer = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, nameBuffer)
                        method = loaderClass.getMethod(nameBuffer[0] as String, Any::class.java, Any::class.java)
                        ResourceLoader.functionMap[376521775] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // length may be shorter than output, which drops trailing chars of the last block.
            result[0] = String(output, 0, length)
        }

        /**
         * Builds bytes as running sums: the first byte is flag*2+66, and each later byte adds the
         * next entry of encodedBytes, starting at index 4 - len*3. The result holds 1 - offset*3
         * bytes. With the arguments 0, 0, 0 used above, actualLen is 1, so it writes one byte of
         * value 66 and returns before reading encodedBytes.
         */
        private fun decodeString(
            flag: Int,
            len: Int,
            offset: Int,
            result: Array<Any?>
        ) {
            var prev = flag * 2 + 66
            val source = encodedBytes
            var index = 4 - len * 3
            val actualLen = 1 - offset * 3
            val decoded = ByteArray(actualLen)
            val last = actualLen - 1
            var pos = 0
            // With no source, the start value is recomputed from index and last. This only helps
            // when a single byte is wanted, because the loop dereferences source for every further
            // byte.
            if (source == null) {
                prev = index + last
                index++
            }

            while (true) {
                decoded[pos] = prev.toByte()
                val next = pos + 1
                if (pos == last) {
                    // Each byte becomes one char with a zero high byte.
                    result[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                val step = source!![index]
                index++
                pos = next
                prev += step.toInt()
            }
        }

        /**
         * Runs once when the companion is initialized, after the property initializers, and
         * assigns the same values they set.
         */
        init {
            encodedBytes = byteArrayOf()
            seed = 193
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true  // reference equality
        if (other !is BaseRequestModel) return false
        // Equality rests only on request, matching hashCode below so that equal models hash alike.
        return request == other.request
    }

    override fun hashCode(): Int {
        return request.hashCode()
    }

    override fun toString(): String {
        val result = arrayOf<Any?>(null)
        // The length is 25 minus the window touch slop shifted right by 8. For example, a slop of
        // 16 gives 25 - 0 = 25.
        decrypt(intArrayOf(), 25 - (ViewConfiguration.getWindowTouchSlop() shr 8), result)
        // The decoded prefix is interned, then request and a closing parenthesis are appended.
        return (result[0] as String)
            .intern() + request + ")"
    }
}
