/*
 * Rewrites a throwable's stack trace in place, swapping each frame whose class name contains the
 * app's package name for a synthetic frame decoded from one fixed encoded string. decode reverses
 * 16 rounds on every pair of chars. Each half-update goes through a static four-int method found
 * by reflection under a name that methodName rebuilds from nameTable. A second reflected method
 * advances the shared Cursor2 between pairs. Both methods are kept in ResourceLoader.methodCache,
 * so nameTable has to be filled before any decode call that finds the cache empty.
 */
package com.pelvinex.mobileEnablement.displayCard.stacktrace

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.dispatch.ThrowableTransformer
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import kotlin.math.sign

// Replaces frames from the app's own package with a decoded placeholder frame
class PackageFrameRenamer(private val context: Context) : ThrowableTransformer {
    override fun transform(t: Throwable?): Throwable? {
        // Null in gives null out; otherwise the same throwable is returned after its stackTrace
        // has been replaced.
        if (t == null) return null
        val myPackage = context.packageName
        val updated = mutableListOf<StackTraceElement>()
        for (e in t.stackTrace) {
            // contains is a substring test, so classes in sub-packages, and any class name that
            // merely includes the package string, are replaced as well.
            if (e.className.contains(myPackage)) {
                val uptime = SystemClock.uptimeMillis()
                val encoded = StringDecoder.decode("19140")
                // All three decodes use the same encoded input and, for a positive uptime, the
                // same length 3 (sign 1 plus 2; argb and alpha of zero are 0). The class, method
                // and file names therefore come out identical.
                val placeholder = decode(encoded, uptime.sign + 2).intern()
                val methodName = decode(encoded, Color.argb(0, 0, 0, 0) + 3).intern()
                val fileName = decode(encoded, Color.alpha(0) + 3).intern()
                // A line number of -1 tells StackTraceElement that the line is unknown.
                val elem = StackTraceElement(placeholder, methodName, fileName, -1)
                updated.add(elem)
            } else {
                updated.add(e)
            }
        }
        t.stackTrace = updated.toTypedArray()
        return t
    }

    companion object {
        @JvmField
        var nameTable: ByteArray = byteArrayOf()

        /**
         * In the rounds, FIRST_KEY and THIRD_KEY are XORed with KEY_MASK and cut to their low 16
         * bits by toInt and toChar; SECOND_KEY and FOURTH_KEY go to the mixer unchanged.
         */
        private const val FIRST_KEY = '\ubf0a'
        private const val SECOND_KEY = '\u25e3'
        private const val THIRD_KEY = '\ud652'
        private const val FOURTH_KEY = '\ud1a2'

        // 0xeb6b8ba17368abcb
        private const val KEY_MASK = -0x1494745e8c975435L

        // Decrypts char pairs in 16 rounds whose mixing step is loaded reflectively; keeps the first [length] chars
        private fun decode(encoded: String, length: Int): String {
            val source = encoded.toCharArray()
            val cursor = Cursor2()
            val result = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            // Chars are read two at a time at pos and pos + 1, so the encoded string needs an even
            // length. The loop ends only when the reflected call at the bottom moves cursor.index
            // forward.
            while (cursor.index < source.size) {
                var pos = cursor.index
                pair[0] = source[pos]
                pos++
                pair[1] = source[pos]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes in a different value.
                var sum = 58224
                for (round in 0 until 16) {
                    val second = pair[1]
                    val first = pair[0]
                    // Each round first rebuilds the second char from the first, then rebuilds the
                    // first from the new second. The shift-left-by-4 and unsigned-shift-right-by-5
                    // terms go to the mixer together with a key.
                    val mixed = (first.code + sum) xor
                        ((first.code shl 4) + (FIRST_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shifted = first.code ushr 5
                    val cache = ResourceLoader.methodCache
                    val newSecond = try {
                        // Both half-steps read the same cache key, so whichever block fills it
                        // first supplies the mixer for both of them.
                        var mixer = cache[-220918014]
                        if (mixer == null) {
                            val holder = ResourceLoader.loadClass(
                                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                47 - Color.alpha(0),
                                1321 - Color.argb(0, 0, 0, 0),
                            ) as Class<*>
                            // nameTable must hold at least two bytes here, because its second byte
                            // seeds all three arguments of methodName.
                            val tableByte = nameTable[1]
                            val name = methodName((tableByte - 1).toByte(), tableByte.toInt(), (tableByte - 1).toByte())
                            val intType = Int::class.javaPrimitiveType
                            mixer = holder.getMethod(name, intType, intType, intType, intType)
                            cache[-220918014] = mixer
                        }
                        (mixer as Method).invoke(null, second.code, mixed, shifted, SECOND_KEY.code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps the reflection wrapper, so the mixer's own
                        // exception reaches the caller.
                        throw e.cause ?: e
                    }
                    pair[1] = newSecond
                    val currentFirst = pair[0]
                    val mixedBack = (newSecond.code + sum) xor
                        ((newSecond.code shl 4) + (THIRD_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedBack = newSecond.code ushr 5
                    val newFirst = try {
                        var mixer = cache[-220918014]
                        if (mixer == null) {
                            val doubleTapChar = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val holder = ResourceLoader.loadClass(
                                doubleTapChar,
                                (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 47,
                                1322 - actionTimeout.sign,
                            ) as Class<*>
                            val tableByte = nameTable[1]
                            val name = methodName((tableByte - 1).toByte(), tableByte.toInt(), (tableByte - 1).toByte())
                            val intType = Int::class.javaPrimitiveType
                            mixer = holder.getMethod(name, intType, intType, intType, intType)
                            cache[-220918014] = mixer
                        }
                        (mixer as Method).invoke(null, currentFirst.code, mixedBack, shiftedBack, FOURTH_KEY.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newFirst
                    sum -= 40503
                }
                val outPos = cursor.index
                // The decrypted pair goes back into the same positions it was read from.
                result[outPos] = pair[0]
                result[outPos + 1] = pair[1]
                try {
                    val cache = ResourceLoader.methodCache
                    var advance = cache[-657481503]
                    if (advance == null) {
                        val holder = ResourceLoader.loadClass(
                            (Color.argb(0, 0, 0, 0) + 60250).toChar(),
                            (Process.myPid() shr 22) + 47,
                            1228 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        ) as Class<*>
                        val tableByte = (nameTable[1] - 1).toByte()
                        // All three arguments here come from nameTable[1] - 1, while the mixer
                        // lookup uses nameTable[1] itself as the start key. The first byte
                        // therefore differs by 8, so the two lookups ask for different names.
                        advance = holder.getMethod(methodName(tableByte, tableByte.toInt(), tableByte), Any::class.java, Any::class.java)
                        cache[-657481503] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned; the rest of the decrypted buffer is
            // dropped.
            return String(result, 0, length)
        }

        // Rebuilds a member name from running byte deltas in nameTable
        private fun methodName(lengthKey: Byte, startKey: Int, indexKey: Byte): String {
            // The first byte is 105 - startKey * 8; each later byte adds the next nameTable byte,
            // starting at index 4 - indexKey * 4. size is 1 - lengthKey * 4, so lengthKey must be
            // zero or negative; for example, -2 gives a 9-byte name. Bytes wrap on toByte and are
            // read as ISO-8859-1, one char per byte.
            var index = 4 - indexKey * 4
            var value = 105 - startKey * 8
            val table = nameTable
            val size = 1 - lengthKey * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table[index]
                index++
                pos++
            }
        }
    }
}
