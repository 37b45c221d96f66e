/*
 * SessionCoroutine forwards the session credentials held in a CardStorage to
 * InAppCoreInitializer.callback.submitCard, after logging a message that is decoded at runtime.
 * The companion object holds that decoding: decode unmasks a key-word array through a reflectively
 * loaded method. It then runs each pair of input ints through a 16-round Feistel-style loop that
 * uses two more reflectively loaded methods, all cached in ResourceLoader.methodCache under fixed
 * integer keys. decodeName builds the name of one of those methods from byteTable. The counters
 * seqIndexA and seqIndexB are shared by every call, and each decode call changes them.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

/**
 * Holds only the CardStorage that launchSuspend reads; all other state lives in the companion
 * object and is shared across instances.
 */
internal class SessionCoroutine(
    private val cardInput: CardStorage
) {

    /**
     * Every CardStorage getter is asserted non-null with !!, so a missing session id, access
     * token, user id or refresh token throws NullPointerException before submitCard runs; the last
     * two arguments are always null and false.
     */
    suspend fun launchSuspend(viewScope: CoroutineScope) {
        // The log text comes from decode with an empty input array, so its block loop runs zero
        // times; the length argument is the maximum drawing cache size shifted right by 24, plus
        // 56, and intern returns the pooled instance of the result.
        Logger.log(decode(intArrayOf(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 56).intern())
        InAppCoreInitializer.callback.submitCard(
            cardInput.getSessionId()!!,
            cardInput.getAccessToken()!!,
            cardInput.getUserId()!!,
            cardInput.getRefreshToken()!!,
            null,
            false
        )
    }

    companion object {

        /**
         * Read by decodeName as a table of byte deltas that are added to a running value.
         */
        @JvmField
        var byteTable: ByteArray? = byteArrayOf()

        const val tableLength = 34

        /**
         * Together with seqIndexB, a counter that each step sets from the other one plus a
         * constant, modulo 128, so both stay in 0..127.
         */
        private var seqIndexA = 0
        private var seqIndexB = 1

        /**
         * Masked key words; decode unmasks a fresh copy on every call, and the round loop indexes
         * up to element 17, so fewer than 18 words makes decode throw
         * ArrayIndexOutOfBoundsException.
         */
        private var keyWords: IntArray? = intArrayOf()

        // Builds a method name from byteTable, starting at a fixed seed byte.
        @JvmStatic
        private fun decodeName(uniqueElementLimit: Short, repeat: Byte, localCapacity: Int): String {
            // index is incremented before each table read, so the first byte read from byteTable
            // is at index + 1; with repeat 0 that is index 4.
            var index = 3 - repeat * 3
            val outputBytes = byteTable
            // The seed becomes the first output byte; each later byte is the previous one plus the
            // next table byte.
            var current = 66 - localCapacity * 4
            // The name length falls as uniqueElementLimit rises: 0 gives 1 char, -1 gives 5 and -2
            // gives 9.
            val size = 1 - uniqueElementLimit * 4
            val decodedBytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // With a one-byte name the loop returns before byteTable is read, so the reassigned
            // seed is written as the only byte.
            if (outputBytes == null) {
                current = last + index
            }
            while (true) {
                // toByte keeps only the low 8 bits, so a running sum above 255 wraps around.
                decodedBytes[position] = current.toByte()
                index++
                val next = position + 1
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(size) { (decodedBytes[it].toInt() and 0xff).toChar() })
                }
                current += outputBytes!![index]
                position = next
            }
        }

        // Decodes a block-encrypted string; key unmasking, the round function and the
        // block advance are resolved reflectively and cached in ResourceLoader.methodCache.
        @JvmStatic
        private fun decode(output: IntArray, length: Int): String {
            // CipherWords carries the two block halves in word1 and word0, and word2 serves as the
            // cursor into the input array.
            val cipherWords = CipherWords()
            val decodedString = CharArray(4)
            // Each input int carries two 16-bit chars, so output.size ints give twice as many
            // chars before length trims the result.
            val tempCharArray = CharArray(output.size * 2)
            var keys = keyWords
            // lookupKey only feeds the arguments computed for ResourceLoader.loadClass when a
            // method is not yet cached.
            val lookupKey = StringUtil2.getString("19613")
            if (keys != null) {
                val count = keys.size
                val unmasked = IntArray(count)
                var index = 0
                while (index < count) {
                    val step = seqIndexB + 67
                    seqIndexA = step % 128
                    // The parity of seqIndexB + 67 chooses between two branches that look up and
                    // invoke the same cached method, key 1487449648, and differ only in how they
                    // build the loadClass arguments.
                    if (step % 2 != 0) {
                        val unmaskedWord: Int
                        try {
                            val cache = ResourceLoader.methodCache
                            var method: Any? = cache[1487449648]
                            // Only the first lookup loads the class and resolves the single-int
                            // method; later calls reuse the entry stored under the same key.
                            if (method == null) {
                                method = (ResourceLoader.loadClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                    46 - Drawable.resolveOpacity(0, 0),
                                    (android.os.Process.myTid() shr 22) + 2164
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache.put(1487449648, method)
                            }
                            // The method is static, since the receiver is null; the key word is
                            // boxed for the call and the result is unboxed as Int.
                            unmaskedWord = (method as Method).invoke(null, keys[index]) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        unmasked[index] = unmaskedWord
                        index = index shl 1
                        continue
                    }
                    val unmaskedWord: Int
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[1487449648]
                        if (method == null) {
                            val first = (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                            val second = 46 - TextUtils.getOffsetAfter(lookupKey, 0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            method = (ResourceLoader.loadClass(
                                first,
                                second,
                                2165 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache.put(1487449648, method)
                        }
                        unmaskedWord = (method as Method).invoke(null, keys[index]) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    unmasked[index] = unmaskedWord
                    index++
                }
                // Advances seqIndexB from seqIndexA once the whole key array has been unmasked.
                val step = seqIndexA + 81
                seqIndexB = step % 128
                keys = unmasked
            }
            // keys is either the unmasked copy or null; a null keyWords fails here with
            // NullPointerException.
            val keyCount = keys!!.size
            val decodedIntArray = IntArray(keyCount)
            // A second pass unmasks the original keyWords again, not the first pass's result, and
            // this copy becomes the working key array.
            var source = keyWords
            if (source != null) {
                val step = seqIndexA + 105
                seqIndexB = step % 128
                val count = source.size
                val unmasked = IntArray(count)
                for (index in 0 until count) {
                    val unmaskedWord: Int
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[1487449648]
                        if (method == null) {
                            val first = (-1 - TextUtils.indexOf(lookupKey, '0', 0)).toChar()
                            val second = 46 - Color.green(0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (ResourceLoader.loadClass(
                                first,
                                second,
                                2164 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache.put(1487449648, method)
                        }
                        unmaskedWord = (method as Method).invoke(null, source[index]) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    unmasked[index] = unmaskedWord
                }
                source = unmasked
            }
            System.arraycopy(source, 0, decodedIntArray, 0, keyCount)
            // The block cursor starts at the first input int.
            cipherWords.word2 = 0
            val startStep = seqIndexB + 119
            seqIndexA = startStep % 128

            // Each block reads the ints at the cursor and the one after it, so an odd-length input
            // reads past the end of the array.
            while (cipherWords.word2 < output.size) {
                val position = cipherWords.word2
                val firstWord = output[position]
                // Shifting right by 16 and then toChar keeps the high half, and toChar alone keeps
                // the low half; 0x00410042 splits into 0x0041 and 0x0042.
                decodedString[0] = (firstWord shr 16).toChar()
                decodedString[1] = firstWord.toChar()
                decodedString[2] = (output[position + 1] shr 16).toChar()
                decodedString[3] = output[position + 1].toChar()
                // Rejoining the halves rebuilds each int, so word1 is the block's first int and
                // word0 its second.
                cipherWords.word1 = (decodedString[0].code shl 16) + decodedString[1].code
                cipherWords.word0 = (decodedString[2].code shl 16) + decodedString[3].code

                // reverseWords runs on the key array both before and after each block's rounds, so
                // every block sees the array in the same state.
                CipherWords.reverseWords(decodedIntArray)
                for (round in 0 until 16) {
                    // Each round XORs the left half with round key word round, mixes it through
                    // tableMix, and has the cached method produce the new right half; the halves
                    // then swap.
                    cipherWords.word1 = cipherWords.word1 xor decodedIntArray[round]
                    val mixed = CipherWords.tableMix(cipherWords.word1)
                    val next: Int
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[-554022626]
                        if (method == null) {
                            method = (ResourceLoader.loadClass(
                                (55408 - KeyEvent.keyCodeFromString(lookupKey)).toChar(),
                                46 - MotionEvent.axisFromString(lookupKey),
                                2117 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-554022626, method)
                        }
                        // The same CipherWords object fills three parameters, so the method reads
                        // and writes the shared block state.
                        next = (method as Method).invoke(null, cipherWords, mixed, cipherWords, cipherWords) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    cipherWords.word1 = cipherWords.word0
                    cipherWords.word0 = next
                    val counter = seqIndexA + 21
                    seqIndexB = counter % 128
                }

                // After 16 rounds the last swap is undone while XORing with key words 16 and 17:
                // the new right is left xor k16 and the new left is right xor k17.
                val left = cipherWords.word1
                val right = cipherWords.word0
                val newRight = left xor decodedIntArray[16]
                cipherWords.word0 = newRight
                val newLeft = right xor decodedIntArray[17]
                cipherWords.word1 = newLeft
                // ushr is a logical shift, so a negative word still gives its high 16 bits as an
                // unsigned char.
                decodedString[0] = (newLeft ushr 16).toChar()
                decodedString[1] = newLeft.toChar()
                decodedString[2] = (newRight ushr 16).toChar()
                decodedString[3] = newRight.toChar()

                CipherWords.reverseWords(decodedIntArray)
                val offset = cipherWords.word2
                // A block at cursor p fills chars 2p through 2p+3; cursor 2, for example, fills
                // chars 4 to 7, so the blocks write into the buffer back to back.
                tempCharArray[offset * 2] = decodedString[0]
                tempCharArray[offset * 2 + 1] = decodedString[1]
                tempCharArray[offset * 2 + 2] = decodedString[2]
                tempCharArray[offset * 2 + 3] = decodedString[3]

                // Moves on to the next block.
                try {
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[376521775]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            (-16721977 - Color.rgb(0, 0, 0)).toChar(),
                            TextUtils.getOffsetBefore(lookupKey, 0) + 46,
                            View.resolveSize(0, 0) + 1554
                        ) as Class<*>
                        // decodeName(0, 0, 0) yields a one-character method name that takes two
                        // Object parameters; invoking it advances the block cursor in cipherWords.
                        method = loaded.getMethod(decodeName(0.toShort(), 0.toByte(), 0), Any::class.java, Any::class.java)
                        cache.put(376521775, method)
                    }
                    (method as Method).invoke(null, cipherWords, cipherWords)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Only the first length chars are kept, which drops trailing padding from the last
            // block; a length above output.size * 2 throws StringIndexOutOfBoundsException.
            val result = String(tempCharArray, 0, length)
            // A final counter update from seqIndexA, which leaves both counters in a new state for
            // the next call.
            val endStep = seqIndexA + 23
            seqIndexB = endStep % 128
            if (endStep % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO")
                val unused = 1 / 0
            }
            return result
        }
    }
}
