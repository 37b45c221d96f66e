/*
 * Maps data-provider network failures onto a small sealed set of display-card errors, and its
 * companion also decodes encoded text when it is first loaded. map picks a subclass only from the
 * NetworkError variant: NoNetwork and Timeout get their own types, and the other three variants
 * become GenericError. The decoding path runs decrypt, which calls invokeCached twice per round
 * and once per block. invokeCached resolves its target through a lookup lambda that calls
 * methodName, and it reads and fills ResourceLoader.methodCache under fixed integer keys.
 */
package com.pelvinex.mobileEnablement.displayCard.cache

import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method

sealed class DisplayCardError {

    companion object ErrorMapper {
        @JvmField
        var nameBytes: ByteArray? = byteArrayOf()
        const val NAME_SEED = 144

        /**
         * These counters are reassigned by init and decrypt, and every assignment takes % 128, so
         * they stay in 0..127.
         */
        private var cipherCounter = 0
        private var cipherToggle = 1
        private var initCounter = 0
        private var initToggle = 1

        private val secondArgKey = '\uc386'
        private val firstShiftKey = '\ub86d'
        private val firstArgKey = '\u8d22'
        private val secondShiftKey = '\u0326'

        /**
         * Runs once, when the companion is first initialized. The length passed to decrypt is 32
         * plus the sign of the maximum volume compared with zero, which gives 33 while that volume
         * is positive.
         */
        init {
            val maxVolume = AudioTrack.getMaxVolume()
            GenericError(decrypt(StringDecoder.decode("18563"), maxVolume.compareTo(0.0f) + 32).intern())
            val step = initToggle + 59
            initCounter = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * This when has no else branch yet is used as a value, so it compiles only while these
         * five cases cover every NetworkError subtype. A new subtype has to be added here.
         */
        fun map(errorType: NetworkError): DisplayCardError =
            when (errorType) {
                is NetworkError.NoNetwork -> NoNetworkError()
                is NetworkError.Timeout -> TimeoutError()
                is NetworkError.Server -> GenericError()
                is NetworkError.Unknown -> GenericError()
                is NetworkError.CustomError -> GenericError()
            }

        // Decodes an obfuscated string two characters at a time in 16 rounds
        private fun decrypt(data: String?, length: Int): String {
            // A null data leaves chars null, and the chars!! below then throws
            // NullPointerException before any decoding.
            val chars = if (data != null) {
                cipherToggle = (cipherCounter + 69) % 128
                data.toCharArray()
            } else {
                null
            }
            val cursor = Cursor2()
            // The output has the input's length, but only the first length chars are returned, so
            // length must not exceed the input size.
            val output = CharArray(chars!!.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each pass decodes the block at cursor.position and returns once that position
            // reaches the input length. The position changes only through the helper called at the
            // end of the pass.
            while (true) {
                var index = cursor.position
                if (index >= chars.size) {
                    return String(output, 0, length)
                }
                var toggle = cipherToggle
                val step = toggle + 49
                cipherCounter = step % 128
                var round: Int
                if (step % 2 != 0) {
                    block[0] = chars[index]
                    index--
                    block[0] = chars[index]
                    round = 1
                } else {
                    // This branch reads index and index + 1, so an input of odd length fails on
                    // its last pair.
                    block[0] = chars[index]
                    index++
                    block[1] = chars[index]
                    round = 0
                }
                // sum falls by 40503 in each of the 16 rounds, from 58224 to -589824 at the end,
                // and both halves of a round use the same value.
                var sum = 58224
                toggle += 123
                cipherCounter = toggle % 128
                // Each round first derives a new right half from the left, then a new left half
                // from that new right, in the pattern of a Feistel round.
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (firstShiftKey.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    // The helper is a static method taking four ints, and its result is cast to
                    // Char. Both halves share cache key -220918014, so only the first lookup that
                    // runs is ever used.
                    val newRight = invokeCached(-220918014, arrayOf(right.code, mixed, shifted, firstArgKey.code)) {
                        val owner = ResourceLoader.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            46 - TextUtils.indexOf("", '0'),
                            1321 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>
                        val name = methodName(0, 0, 0)
                        val intType = Int::class.javaPrimitiveType
                        owner.getMethod(name, intType, intType, intType, intType)
                    } as Char
                    block[1] = newRight
                    val otherLeft = block[0]
                    val otherMixed =
                        ((newRight.code shl 4) + (secondShiftKey.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code) xor
                            (newRight.code + sum)
                    val otherShifted = newRight.code ushr 5
                    val newLeft = invokeCached(-220918014, arrayOf(otherLeft.code, otherMixed, otherShifted, secondArgKey.code)) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ResourceLoader.loadClass(
                            (1 - actionKeyTimeout.compareTo(0L)).toChar(),
                            47 - groupPosition.compareTo(0L),
                            1321 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val name = methodName(0, 0, 0)
                        val intType = Int::class.javaPrimitiveType
                        owner.getMethod(name, intType, intType, intType, intType)
                    } as Char
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The decoded pair is written back at the same position, so position + 1 must
                // still fall inside output.
                val position = cursor.position
                output[position] = block[0]
                output[position + 1] = block[1]
                invokeCached(-657481503, arrayOf(cursor, cursor)) {
                    val first = (TextUtils.getOffsetBefore("", 0) + 60250).toChar()
                    val second = (ViewConfiguration.getWindowTouchSlop() shr 8) + 47
                    val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ResourceLoader.loadClass(first, second, childPosition.compareTo(0L) + 1229) as Class<*>
                    owner.getMethod(methodName(1, 0, 0), Any::class.java, Any::class.java)
                }
                cipherToggle = (cipherCounter + 3) % 128
            }
        }

        // Looks up a static helper once, caches it and calls it, unwrapping the reflective exception
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // A failure from the lookup, the cast or the call is rethrown as its cause when it has
            // one. Callers therefore see the helper's own exception rather than the reflective
            // wrapper.
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[key] as Method?
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // A null receiver means the cached method must be static.
                return method.invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The name has 1 - 4 * lengthFactor bytes. With lengthFactor 0 that is one byte, base * 8
         * + 97 (97 for base 0), and the loop returns before it ever reads table.
         */
        private fun methodName(base: Byte, offset: Int, lengthFactor: Int): String {
            val table = nameBytes
            var value = base * 8 + 97
            var index = offset * 2 + 4
            val length = 1 - lengthFactor * 4
            val out = ByteArray(length)
            val last = length - 1
            var position = 0
            // With no table, the first byte becomes index minus value, and index is advanced
            // before the loop.
            if (table == null) {
                value = -value + index
                index++
            }
            while (true) {
                out[position] = value.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value = -table!![index] + value
                index++
            }
        }
    }

    /**
     * Unlike the other subclasses, its message is private and cannot be null.
     */
    class MessageError(
        private val message: String
    ) : DisplayCardError()

    class NoNetworkError(
        @JvmField var message: String? = null
    ) : DisplayCardError()

    class TimeoutError(
        @JvmField var message: String? = null
    ) : DisplayCardError()

    class GenericError(
        @JvmField var message: String? = null
    ) : DisplayCardError()
}
