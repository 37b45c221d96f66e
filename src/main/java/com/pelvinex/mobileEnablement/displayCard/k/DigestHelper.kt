/*
 * DigestHelper hashes text. hashString gets a name string from cipherBlocks, passes it to
 * MessageDigest.getInstance as the algorithm name, digests the UTF-8 bytes of the text and encodes
 * the digest through ByteEncoder. cipherBlocks builds an int key schedule from the shared keys
 * array. It then runs each pair of input ints through 16 keyed rounds and writes four chars per
 * pair. Its per-element transform, round step and per-block step are looked up reflectively
 * through ResourceLoader.loadClass. They are cached in ResourceLoader.methodCache under fixed int
 * keys, so each lookup happens only when its key is absent, and decodeName builds the one method
 * name that is not passed as an empty string. keys is set by initStatics from init before any
 * method of the object can run, while toHex stands apart from the cipher path.
 */
package com.pelvinex.mobileEnablement.displayCard.k

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.utils.ByteEncoder
import app.strings.StringUtil2
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DigestHelper {
    /**
     * Read by decodeName as a run of deltas that are added one after another to a starting value.
     */
    val table: ByteArray? = ByteArray(0)
    val seed: Int = 31

    /**
     * Shared by both schedule-building passes in cipherBlocks; the first pass sets the schedule
     * length and the second fills it.
     */
    private var keys: IntArray? = null

    private const val mask = 0xff
    /**
     * Code 48 is '0', which toHex puts before one-digit hex values so every byte takes exactly two
     * chars.
     */
    var padChar: Char = 48.toChar()

    init {
        initStatics()
    }

    /**
     * Called from init, so keys is non-null before cipherBlocks first reads it.
     */
    private fun initStatics() {
        keys = IntArray(0)
    }

    // Builds a short name from the byte table, one byte per char
    private fun decodeName(start: Short, count: Short, base: Short, out: Array<Any?>) {
        val array = table
        // Output length is count*4+1; with count 0 the loop stores the starting value, hits pos ==
        // last at once and returns without reading the table.
        var index = 4 - start * 3
        val size = count * 4 + 1
        var value = base * 4 + 66
        val bytes = ByteArray(size)
        val last = size - 1
        var pos = 0
        if (array == null) {
            value = index++ + value
        }
        while (true) {
            bytes[pos] = value.toByte()
            if (pos == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the string has exactly size
                // chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            pos++
            val delta = array!![index]
            index++
            value += delta
        }
    }

    // Runs the input words through keyed rounds and returns the first [length] chars of the result
    private fun cipherBlocks(input: IntArray, length: Int, out: Array<Any?>) {
        val words = CipherWords()
        val block = CharArray(4)
        val output = CharArray(input.size * 2)

        // Each key element goes through the method cached under 1487449648; whichever pass
        // resolves it first caches it and the second pass reuses it.
        var source = keys
        val probe = StringUtil2.lookup("18291")
        if (source != null) {
            val transformed = IntArray(source.size)
            for (index in source.indices) {
                val element = source[index]
                val value = try {
                    val methodCache = ResourceLoader.methodCache
                    var method = methodCache[1487449648]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(
                            KeyEvent.keyCodeFromString(probe).toChar(),
                            AndroidCharacter.getMirror('0').code - 2,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2164
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        methodCache[1487449648] = method
                    }
                    (method as Method).invoke(null, element) as Int
                } catch (error: Throwable) {
                    // Reflection wraps the callee's exception, so its cause is rethrown to keep
                    // the callee's own exception type.
                    throw error.cause ?: error
                }
                transformed[index] = value
            }
            source = transformed
        }
        val count = source!!.size
        val schedule = IntArray(count)

        var copy = keys
        if (copy != null) {
            val transformed = IntArray(copy.size)
            for (index in copy.indices) {
                val element = copy[index]
                val value = try {
                    val methodCache = ResourceLoader.methodCache
                    var method = methodCache[1487449648]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(
                            (-1 - Process.getGidForName(probe)).toChar(),
                            46 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            2164 - TextUtils.getTrimmedLength(probe)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        methodCache[1487449648] = method
                    }
                    (method as Method).invoke(null, element) as Int
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                transformed[index] = value
            }
            copy = transformed
        }
        // Copies exactly count transformed entries, which matches the length the first pass gave
        // schedule.
        System.arraycopy(copy, 0, schedule, 0, count)

        words.word2 = 0
        // This method zeroes word2 and never changes it again, so the loop moves forward only
        // through the reflective call at the end of each pass.
        while (words.word2 < input.size) {
            var position = words.word2
            val first = input[position]
            // Each int is split into its high and low 16-bit halves; recombining them below gives
            // back the same bits, e.g. 0x00120034 becomes 0x0012 and 0x0034, then 0x00120034
            // again.
            block[0] = (first shr 16).toChar()
            block[1] = first.toChar()
            block[2] = (input[position + 1] shr 16).toChar()
            position++
            block[3] = input[position].toChar()
            words.word1 = (block[0].code shl 16) + block[1].code
            words.word0 = (block[2].code shl 16) + block[3].code
            CipherWords.reverseWords(schedule)

            // Feistel-style rounds: word1 is xored with round key schedule[round], mixed by
            // tableMix, combined reflectively into next, and the two halves swap; rounds use
            // schedule[0..15].
            for (round in 0 until 16) {
                words.word1 = words.word1 xor schedule[round]
                val mixed = CipherWords.tableMix(words.word1)
                val next = try {
                    val methodCache = ResourceLoader.methodCache
                    var method = methodCache[-554022626]
                    if (method == null) {
                        val kind = (View.MeasureSpec.makeMeasureSpec(0, 0) + 55408).toChar()
                        val size = 47 - Color.green(0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (ResourceLoader.loadClass(
                            kind,
                            size,
                            2117 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod(
                            "", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        methodCache[-554022626] = method
                    }
                    (method as Method).invoke(null, words, mixed, words, words) as Int
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                words.word1 = words.word0
                words.word0 = next
            }

            // Final step: schedule[16] and schedule[17] are applied while the halves are crossed
            // back, so schedule needs at least 18 entries.
            val left = words.word1
            val right = words.word0
            val newRight = left xor schedule[16]
            words.word0 = newRight
            val newLeft = right xor schedule[17]
            words.word1 = newLeft
            // The char conversion keeps only the low 16 bits, so ushr and shr give the same high
            // half here.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherWords.reverseWords(schedule)

            // Each block writes four chars starting at word2*2, so blocks don't overlap only if
            // word2 advances by 2 per pass.
            val base = words.word2 * 2
            output[base] = block[0]
            output[base + 1] = block[1]
            output[base + 2] = block[2]
            output[base + 3] = block[3]

            try {
                val methodCache = ResourceLoader.methodCache
                var method = methodCache[376521775]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 55239).toChar(),
                        TextUtils.indexOf(probe, '0', 0, 0) + 47,
                        1554 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), zero.toShort(), zero.toShort(), nameHolder)
                    // decodeName runs only when key 376521775 is not yet cached; all three
                    // arguments are zero.
                    method = loaded.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    methodCache[376521775] = method
                }
                (method as Method).invoke(null, words, words)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
        // Only the first length chars are kept, so length must not exceed output.size.
        out[0] = String(output, 0, length)
    }

    fun toHex(bytes: ByteArray): String {
        // build hex string with padding using padChar
        val sb = StringBuilder()
        for (i in 0 until bytes.size) {
            // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and prints as ff, and
            // 10 prints as a and is padded to 0a.
            val v = bytes[i].toInt() and mask
            val hex = Integer.toHexString(v)
            if (hex.length == 1) sb.append(padChar)
            sb.append(hex)
        }
        return sb.toString()
    }

    @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
    fun hashString(text: String): String {
        val blocks = intArrayOf()
        val nameHolder = arrayOfNulls<Any>(1)
        cipherBlocks(blocks, 6 - ImageFormat.getBitsPerPixel(0), nameHolder)

        // getInstance throws NoSuchAlgorithmException when no provider supports the name; intern
        // returns the pooled copy of the string.
        val digest = MessageDigest.getInstance((nameHolder[0] as String).intern())
        // Encoding as UTF-8 makes the digest independent of the platform default charset.
        digest.update(text.toByteArray(StandardCharsets.UTF_8))
        val result = ByteEncoder.encodeToString(digest.digest(), 0x0b)
        return result
    }
}
