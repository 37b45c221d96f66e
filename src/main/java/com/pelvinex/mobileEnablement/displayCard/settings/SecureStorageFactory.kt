/*
 * Builds the SessionInfo used for card settings: when InstantAppDetector.map(context) returns true
 * it hands back a CardSettings, otherwise it decodes a storage name and wraps the
 * StorageProvider's secure storage for that name in a SessionStorage. The name comes from
 * decryptString, which runs a 16-round cipher over pairs of chars. Its round function and cursor
 * step are found by reflection through ResourceLoader and cached in ResourceLoader.methodCache
 * under fixed keys. The reflected method names come from decodeBytes. Both paths keep mod-128
 * counters in the companion, shared by every call, whose parity picks a branch that throws
 * NullPointerException.
 */
package com.pelvinex.mobileEnablement.displayCard.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.EncodedStrings
import com.pelvinex.mobileEnablement.displayCard.crypto.CharCursor
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.storage.StorageInterface
import com.pelvinex.mobileFoundation.storage.StorageProvider
import java.lang.reflect.Method

class SecureStorageFactory {
    companion object {
        /**
         * Holds the per-byte deltas that decodeBytes adds to its start value. It is filled by
         * initEncodedBytes when the companion is first used.
         */
        var encodedBytes:ByteArray? = null
        var encodedLength:Int = 0

        /**
         * Runs on first access to the companion, so encodedBytes is set before createStorage can
         * reach decodeBytes.
         */
        init {
            initEncodedBytes()
        }

        /**
         * opCounter and nextCounter are stepped only by decryptString, and counterA and counterB
         * only by createStorage. Every write takes a value mod 128, so each counter stays in
         * 0..127.
         */
        private var opCounter:Int =0
        private var nextCounter:Int =1
        private var counterA:Int =0
        private var counterB:Int =1
        /**
         * keyE and keyA are XORed with a 64-bit constant and cut down to a char inside each round,
         * while keyB and keyD go to the round function unchanged.
         */
        private var keyD:Char =0xff0f.toChar()
        private var keyE:Char =0x482c.toChar()
        private var keyB:Char =0x7e5e.toChar()
        private var keyA:Char =0xf643.toChar()

        // Decodes the string two chars at a time in 16 rounds; the round function and the
        // cursor step are looked up by reflection and cached in ResourceLoader.methodCache.
        private fun decryptString(encoded:String?, length:Int, result:Array<Any?>) {
            val chars:CharArray?
            if (encoded != null) {
                // With opCounter 0 the step is 19, which is odd, so decoding goes ahead and
                // nextCounter becomes 19. An even step throws NullPointerException before any
                // decoding.
                val step = opCounter + 19
                nextCounter = step % 128
                if (step % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                chars = encoded.toCharArray()
            } else {
                // A null input leaves chars null, so the chars!! below throws
                // NullPointerException.
                chars = null
            }
            val cursor = CharCursor()
            // The result is built from the first length chars of output, so length must not exceed
            // the input's size.
            val output = CharArray(chars!!.size)
            cursor.position = 0
            val pair = CharArray(2)
            while (true) {
                val index = cursor.position
                // Each pass reads index and index + 1, so the encoded input must hold an even
                // number of chars.
                if (index >= chars.size) {
                    result[0] = String(output, 0, length)
                    return
                }
                val step = nextCounter + 123
                opCounter = step % 128
                step % 2
                pair[0] = chars[index]
                pair[1] = chars[index + 1]
                // sum starts at 58224 and drops by 40503 per round, so after 16 rounds it has
                // fallen by 648048.
                var sum:Int = 58224
                var round:Int = 0
                while (round < 16) {
                    val high = pair[1]
                    val low = pair[0]
                    // The XOR with the constant, truncated to Int and then to Char, keeps only its
                    // low 16 bits.
                    val mixed = (low.code + sum) xor ((low.code shl 4) + (keyE.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val keyPart = keyB
                    val cache = ResourceLoader.methodCache
                    val probe = EncodedStrings.decode("19250")
                    val swapped:Char
                    try {
                        val args = arrayOf<Any?>(high.code, mixed, shifted, keyPart.code)
                        // Both half-rounds share cache key -220918014. On the first miss, the
                        // class comes from ResourceLoader.loadClass. The method is the static one
                        // with four int parameters whose name decodeBytes(0, 0, 1) yields. It is
                        // stored so that later rounds skip the lookup.
                        var method = cache[-220918014]
                        if (method == null) {
                            val type = ResourceLoader.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                    47 - Drawable.resolveOpacity(0, 0),
                                    TextUtils.lastIndexOf(probe, '0') + 1322) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 1, nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-220918014] = method
                        }
                        // The receiver is null, so the method must be static, and its Char result
                        // becomes the new second half of the pair.
                        swapped = (method as Method).invoke(null, *args) as Char
                    } catch (error:Throwable) {
                        // Reflection wraps the callee's own exception in
                        // InvocationTargetException, so the cause is rethrown to surface it. Any
                        // other reflection failure is rethrown as is.
                        val cause = error.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw error
                    }
                    pair[1] = swapped
                    val left = pair[0]
                    // The second half-round mirrors the first: it mixes the freshly swapped char
                    // with keyA and keyD and writes the result into pair[0].
                    val mixed2 = (swapped.code + sum) xor ((swapped.code shl 4) + (keyA.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                    val shifted2 = swapped.code ushr 5
                    val keyPart2 = keyD
                    val swapped2:Char
                    try {
                        val args = arrayOf<Any?>(left.code, mixed2, shifted2, keyPart2.code)
                        var method = cache[-220918014]
                        if (method == null) {
                            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val first = ((if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1) + 1).toChar()
                            val second = TextUtils.indexOf(probe, probe) + 47
                            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ResourceLoader.loadClass(first, second,
                                    (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) + 1321) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 1, nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-220918014] = method
                        }
                        swapped2 = (method as Method).invoke(null, *args) as Char
                    } catch (error:Throwable) {
                        val cause = error.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw error
                    }
                    pair[0] = swapped2
                    sum -= 40503
                    round++
                }
                val position = cursor.position
                // The pair is written at the cursor's current position, before the reflected step
                // below moves it.
                output[position] = pair[0]
                output[position + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ResourceLoader.methodCache
                    // The cursor step is a static method that takes two Any parameters, cached
                    // under -657481503 and named by decodeBytes(0, 0, 0). It receives the cursor
                    // twice. The loop ends only if this step moves position forward.
                    var method = cache[-657481503]
                    if (method == null) {
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ResourceLoader.loadClass(((if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) + 60250).toChar(),
                                47 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1227) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameHolder)
                        method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[-657481503] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error:Throwable) {
                    val cause = error.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw error
                }
                val step2 = opCounter + 17
                nextCounter = step2 % 128
                step2 % 2
            }
        }

        private fun decodeBytes(offset:Int, sizeSeed:Byte, startSeed:Byte, result:Array<Any?>) {
            // The first byte is 105 - startSeed * 8, and each later byte adds the next delta from
            // encodedBytes, starting at index offset * 4 + 4. ISO-8859-1 turns each byte into
            // exactly one char.
            var value:Int = 105 - startSeed * 8
            var index:Int = offset * 4 + 4
            val source = encodedBytes
            // Every call in decryptString passes sizeSeed 0, giving size 1 and last 0. The loop
            // then stores the start value and returns before encodedBytes is read.
            val size = 1 - sizeSeed * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var position:Int
            if (source == null) {
                index++
                position = 0
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![index]
                index++
                position = next
                value += delta
            }
        }

        private fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            encodedLength = 126
        }

        fun createStorage(context:Context):SessionInfo {
            // counterA starts at 0 and is only ever set to counterB + 57, where counterB holds the
            // odd step. So counterA stays even and step stays odd. For example, 0 + 39 = 39 sets
            // counterB to 39, and then counterA to 96.
            val step = counterA + 39
            counterB = step % 128
            if (step % 2 != 0) {
                if (InstantAppDetector.map(context)) {
                    return CardSettings()
                }
                // Reading the field makes sure SessionStorage is initialised first.
                SessionStorage.decodeTable
                val provider = StorageProvider
                val length = 20 - TextUtils.getTrimmedLength("")
                val result = arrayOfNulls<Any>(1)
                // decryptString returns its result through result[0]. The string it gets must
                // decode to at least length chars.
                decryptString(EncodedStrings.decode("19251"), length, result)
                // The decoded name is interned before it selects which secure storage the provider
                // returns.
                val secureStorage:StorageInterface = provider.getSecureStorage(context, (result[0] as String).intern())
                val storage = SessionStorage(secureStorage)
                val next = counterB + 57
                // Only the storage path updates counterA. An early CardSettings return changes
                // only counterB.
                counterA = next % 128
                next % 2
                return storage
            }
            InstantAppDetector.map(context)
            throw NullPointerException()
        }
    }
}
