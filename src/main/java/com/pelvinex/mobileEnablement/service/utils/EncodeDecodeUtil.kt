/*
 * Converts between strings, bytes, Base64 and URL-encoded text through ByteUtils and URLEncoder,
 * and rebuilds the charset names and log and error texts it needs at run time with decodeChars.
 * decodeChars runs a 16-round two-char block transform whose steps are Method objects loaded
 * through ResourceLoader, named by decodeName from the shared nameBytes, and kept in
 * ResourceLoader.methodCache. Public functions that fail wrap the cause in an
 * IllegalArgumentException, and all but encodeToUrlString log first.
 */
package com.pelvinex.mobileEnablement.service.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringUtil2
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

@JvmField
var nameBytes: ByteArray? = byteArrayOf()

/**
 * keyCharB and keyCharD feed the mixing term of each half-round, while keyCharA and keyCharC are
 * passed as the last argument of the reflective step.
 */
private val keyCharA: Char = '\u3a86'
private val keyCharB: Char = '\ue1a4'
private val keyCharC: Char = '\u320e'
private val keyCharD: Char = '\u8a8d'

/**
 * Only UnsupportedEncodingException is caught, so other ByteUtils failures propagate unchanged;
 * one looked-up string is decoded twice with different lengths, once for the log line and once for
 * the exception message.
 */
fun decodeFromBase64String(base64String: String?): String? =
    try {
        String(ByteUtils.decodeBase64(base64String, 11), StandardCharsets.UTF_8)
    } catch (ex: UnsupportedEncodingException) {
        val encodedMessage = StringUtil2.lookup("")
        Logger.log(decodeChars(encodedMessage, Process.getGidForName("") + 46).intern())
        throw IllegalArgumentException(
            decodeChars(encodedMessage, 45 - View.getDefaultSize(0, 0)).intern(),
            ex,
        )
    }

/**
 * Returns raw bytes despite sharing a name with the nullable-String version: the receiver is
 * encoded with a charset named by decodeChars and then handed to ByteUtils.decodeBytes.
 */
fun String.decodeFromBase64String(): ByteArray =
    try {
        ByteUtils.decodeBytes(
            toByteArray(
                Charset.forName(
                    decodeChars(StringUtil2.lookup(""), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 5).intern()
                )
            ),
            3,
        )
    } catch (ex: UnsupportedEncodingException) {
        Logger.log(decodeChars("", View.getDefaultSize(0, 0) + 45).intern())
        throw IllegalArgumentException(
            decodeChars("", Color.green(0) + 45).intern(),
            ex,
        )
    }

/**
 * Has no try block, so any ByteUtils failure reaches the caller unwrapped.
 */
fun encodeToBase64String(bytes: ByteArray): String = ByteUtils.encodeBase64(bytes, 3)

/**
 * Catches every Exception, including a failed Charset.forName lookup inside the try, and rethrows
 * it wrapped.
 */
fun encodeToBase64Url(decodedBytes: String): String {
    return try {
        ByteUtils.encodeBase64(
            decodedBytes.toByteArray(
                Charset.forName(decodeChars(StringUtil2.lookup(""), Process.getGidForName("") + 6).intern())
            ),
            11,
        )
    } catch (ex: Exception) {
        Logger.log(decodeChars("", 48 - Color.argb(0, 0, 0, 0)).intern())
        val minVolume = AudioTrack.getMinVolume()
        throw IllegalArgumentException(
            decodeChars("", 48 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).intern(),
            ex,
        )
    }
}

fun encodeToBase64Url(bytes: ByteArray): String =
    try {
        ByteUtils.encodeBase64(bytes, 11)
    } catch (ex: Exception) {
        Logger.log(decodeChars("", 48 - KeyEvent.keyCodeFromString(StringUtil2.lookup(""))).intern())
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        throw IllegalArgumentException(
            decodeChars("", 49 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).intern(),
            ex,
        )
    }

/**
 * Unlike the Base64 helpers, this logs nothing before wrapping the failure.
 */
fun encodeToUrlString(decodedString: String): String {
    return try {
        URLEncoder.encode(
            decodedString,
            decodeChars(StringUtil2.lookup(""), 5 - Drawable.resolveOpacity(0, 0)).intern(),
        )
    } catch (ex: Exception) {
        throw IllegalArgumentException(
            decodeChars(StringUtil2.lookup(""), 41 - Process.getGidForName("")).intern(),
            ex,
        )
    }
}

// Decrypts an obfuscated string two chars at a time over 16 rounds; the round step and the
// cursor advance are resolved reflectively and cached by key.
private fun decodeChars(
    encoded: String,
    length: Int,
): String {
    // encoded must have an even length, because each pass reads source[start + 1] and an odd tail
    // throws ArrayIndexOutOfBoundsException.
    val source = encoded.toCharArray()
    val cursor = Cursor2()
    val chars = CharArray(source.size)
    cursor.position = 0
    val block = CharArray(2)
    // Nothing in this function moves cursor.position after it is set to 0; the loop ends only
    // through the method invoked at the end of each pass.
    while (cursor.position < source.size) {
        val start = cursor.position
        block[0] = source[start]
        block[1] = source[start + 1]
        // Reset for each block: sum starts at 58224 and drops by 40503 per round, giving 58224,
        // 17721, -22782 and so on.
        var sum = 58224
        var round = 0
        while (round < 16) {
            val right = block[1]
            val left = block[0]
            // The left char plus sum, XORed with left shifted by four plus the low 16 bits of
            // keyCharB XOR the 64-bit constant.
            val mixedLeft = (left.code + sum) xor
                ((left.code shl 4) + (keyCharB.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
            val shiftedLeft = left.code ushr 5
            val newRight: Char = try {
                val methodCache = ResourceLoader.methodCache
                // On a cache miss, loads a class through ResourceLoader, takes its static four-Int
                // method named by decodeName(0, 0, 0), and stores it under this key for later
                // rounds.
                var method: Any? = methodCache.get(-220918014)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val loadedClass = ResourceLoader.loadClass(
                        View.combineMeasuredStates(0, 0).toChar(),
                        View.getDefaultSize(0, 0) + 47,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1321,
                    ) as Class<*>
                    method = loadedClass.getMethod(
                        decodeName(0, 0, 0),
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                    )
                    methodCache.put(-220918014, method)
                }
                (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyCharC.code) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps errors from the step in InvocationTargetException;
                // rethrowing the cause surfaces the original error, or e itself when there is
                // none.
                throw e.cause ?: e
            }
            // The right char is replaced first and the left half below mixes this new value, so
            // the two half-rounds cannot be swapped.
            block[1] = newRight
            val currentLeft = block[0]
            val mixedRight = (newRight.code + sum) xor
                ((newRight.code shl 4) + (keyCharD.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
            val shiftedRight = newRight.code ushr 5
            val newLeft: Char = try {
                val methodCache = ResourceLoader.methodCache
                // Same cache key as the first half-round, so both halves share whichever Method
                // was stored first.
                var method: Any? = methodCache.get(-220918014)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val loadedClass = ResourceLoader.loadClass(
                        (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 47,
                        TextUtils.getOffsetAfter("", 0) + 1321,
                    ) as Class<*>
                    method = loadedClass.getMethod(
                        decodeName(0, 0, 0),
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                    )
                    methodCache.put(-220918014, method)
                }
                (method as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, keyCharA.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            block[0] = newLeft
            sum -= 40503
            round++
        }
        val position = cursor.position
        // After 16 rounds the block is written back at the position it was read from, before the
        // cursor moves on.
        chars[position] = block[0]
        chars[position + 1] = block[1]
        try {
            val methodCache = ResourceLoader.methodCache
            // A second cached method, named by decodeName(0, 0, 1), is called with the cursor as
            // both arguments.
            var method: Any? = methodCache.get(-657481503)
            if (method == null) {
                val loadedClass = ResourceLoader.loadClass(
                    (60250 - TextUtils.getOffsetBefore("", 0)).toChar(),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 47,
                    -16775988 - Color.rgb(0, 0, 0),
                ) as Class<*>
                method = loadedClass.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                methodCache.put(-657481503, method)
            }
            (method as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // length must not exceed source.size or the String constructor throws; a smaller value keeps
    // only a prefix of the decoded chars.
    return String(chars, 0, length)
}

// Builds a reflective member name from nameBytes.
private fun decodeName(offsetSeed: Short, lengthSeed: Short, base: Byte): String {
    // With offsetSeed 0 and lengthSeed 0, index starts at 4 and size is 1, so only one byte, base
    // * 8 + 97, is written and returned before source is read: 97 for base 0, 105 for base 1.
    var index = 4 - offsetSeed * 4
    var value = base * 8 + 97
    val source = nameBytes
    val size = lengthSeed * 4 + 1
    val out = ByteArray(size)
    val last = size - 1
    var written = 0
    // Without a source the first byte becomes index + last instead; every byte after the first is
    // still read from source.
    if (source == null) {
        value = index + last
        index++
    }
    while (true) {
        // Each byte is the previous value plus the next source byte; toByte keeps the low eight
        // bits and ISO_8859_1 maps each byte to one char.
        out[written] = value.toByte()
        if (written == last) {
            return String(out, Charsets.ISO_8859_1)
        }
        val step = source!![index]
        written++
        value += step
        index++
    }
}
