/*
 * Wraps a URL string in a data class whose equality, hash and text form come from the url alone,
 * while each override also steps counters held in the companion object. toString gets its prefix
 * from the private decodeString, which first maps a character table through a method found by
 * reflection, then reads one of three sources back to front through that table. The reflected
 * methods are looked up once, cached in ResourceLoader.registry under fixed keys and reused by
 * later calls. Their method names are produced by buildKey from keyBytes. The counters and caches
 * are shared by every instance.
 */
package com.pelvinex.mobileFoundation.dataProvider

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * The url is the only property, so the generated copy and componentN functions work on it alone,
 * while the overrides below replace the generated equals, hashCode and toString.
 */
data class Endpoint(val url: String) {
    override fun hashCode(): Int {
        // Adds 69 to stateCounter and keeps the remainder modulo 128 in stateIndex, leaving
        // stateCounter unchanged; from the starting stateCounter of 1 this gives 70.
        val next: Int = stateCounter + 69
        stateIndex = next % 128
        val hash: Int
        if (next % 2 != 0) {
            hash = url.hashCode()
            25 / 0
        } else {
            // The result is the url's String hashCode, so endpoints with equal urls hash alike.
            hash = url.hashCode()
        }
        return hash
    }

    override fun equals(other: Any?): Boolean {
        var counter: Int = stateCounter
        val next: Int = counter + 31
        stateIndex = next % 128
        // Only an even stateCounter + 31 reaches the comparison; the starting stateCounter of 1
        // gives 32, which is even.
        if (next % 2 == 0) {
            // Identity is checked first, so comparing an endpoint with itself returns before
            // reading the url.
            if (this === other) {
                return true
            }
            if (other is Endpoint) {
                // Plain String equality on url, matching the value hashCode returns.
                if (url != other.url) {
                    return false
                }
                // The counters are advanced before returning, which changes the parity the next
                // call sees.
                val step: Int = stateIndex + 115
                stateCounter = step % 128
                step % 2
                return true
            }
            // Any other type, including null, ends here with false after advancing stateIndex.
            counter += 45
            stateIndex = counter % 128
            counter % 2
            return false
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // TextUtils.indexOf yields -1 when the character is not found, giving an offset of 127 in
        // that case; decodeString adds or subtracts it when indexing the mapped table.
        val offset: Int = TextUtils.indexOf("", '0') + 128
        val decoded: Array<Any?> = arrayOfNulls(1)
        // Null seed and digits with a non-null decoyKey suit the byte path taken while forwardMode
        // is set; the text comes back in decoded[0].
        decodeString(null, null, offset, StringDecoder.decodeStringSecure("20484"), decoded)
        val prefix: String = (decoded[0] as String).intern()
        // The result is the decoded prefix followed directly by the url and a closing parenthesis.
        val v: String = "$prefix$url)"
        val step: Int = stateIndex + 13
        stateCounter = step % 128
        step % 2
        return v
    }

    companion object {
        /**
         * Source table for decodeString; each call maps its entries into a fresh local array, so
         * charTable itself is not changed.
         */
        private var charTable: CharArray = CharArray(0)
        @JvmField
        val keyBytes: ByteArray = ByteArray(0)
        @JvmField
        val keySalt: Int = 171
        /**
         * stateA and stateB belong to decodeString and stateIndex and stateCounter to the
         * overrides; each update takes a non-negative sum modulo 128, keeping values in 0..127.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var stateIndex: Int = 0
        private var stateCounter: Int = 1
        /**
         * forwardMode selects the byte path; otherwise reverseMode chooses between the digits path
         * and the int seed path.
         */
        private var forwardMode: Boolean = true
        private var reverseMode: Boolean = true
        /**
         * Passed to a reflected method whose Int result is subtracted from every decoded character
         * code.
         */
        private var seedKey: Int = -1288881983

        // Decodes one of the three sources into output[0], reading it back to front
        // through a character table that is first remapped by reflected lookups.
        private fun decodeString(seed: IntArray?, digits: String?, offset: Int, decoyKey: String?, output: Array<Any?>) {
            val entry: Int = stateA + 119
            stateB = entry % 128
            entry % 2
            // ISO-8859-1 encodes one byte per char, so byteData has the same length as decoyKey.
            val byteData: ByteArray? = decoyKey?.toByteArray(Charsets.ISO_8859_1)
            val digitList: CharArray? = digits?.toCharArray()
            // In the loops below buffer.begin holds the source length and buffer.finish the
            // current output position.
            val buffer = Range()
            var table: CharArray = charTable
            val tableSize = table.size
            val mappedChars = CharArray(tableSize)
            // Each entry is replaced by the char the cached method returns for its code; the
            // lookup runs only while the registry has no entry, so later entries and calls reuse
            // it.
            for (idx in 0 until tableSize) {
                val original = table[idx]
                val mapped: Char = try {
                    val args: Array<Any?> = arrayOf(original.code)
                    var method: Any? = ResourceLoader.registry.get(-1346984520)
                    if (method == null) {
                        val key = (37807 - View.MeasureSpec.getSize(0)).toChar()
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val minVolume = AudioTrack.getMinVolume()
                        val clazz = ResourceLoader.resolveObject(key,
                            48 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1),
                            610 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)) as Class<*>
                        val first = (keySalt and 5).toByte()
                        val second = (first - 1).toByte()
                        val name: Array<Any?> = arrayOfNulls(1)
                        // buildKey writes the method name into name[0], which getMethod then
                        // resolves with one int parameter.
                        buildKey(first.toInt(), second.toShort(), (second - 1).toByte(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ResourceLoader.registry.put(-1346984520, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps what the callee throws, so the cause is rethrown when
                    // present to surface the callee's own exception.
                    throw t.cause ?: t
                }
                mappedChars[idx] = mapped
            }
            table = mappedChars

            val seedArgs: Array<Any?> = arrayOf(seedKey)
            var seedMethod: Any? = try {
                ResourceLoader.registry.get(-790019004)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val probe = StringDecoder.decodeStringSecure("20482")
            val seedValue: Int = try {
                // Resolved only on the first call and cached like the table mapper.
                if (seedMethod == null) {
                    seedMethod = (ResourceLoader.resolveObject((TextUtils.indexOf(probe, '0') + 25004).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 47,
                        2070 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    ResourceLoader.registry.put(-790019004, seedMethod)
                }
                (seedMethod as Method).invoke(null, *seedArgs) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            // Output char i reads the byte at length-1-i plus offset in the mapped table, minus
            // seedValue; with three bytes, output 0 reads byte 2 and output 2 reads byte 0.
            // decoyKey must be non-null here.
            if (forwardMode) {
                buffer.begin = byteData!!.size
                val decodedChars = CharArray(buffer.begin)
                buffer.finish = 0
                while (buffer.finish < buffer.begin) {
                    val index = buffer.finish
                    val end = buffer.begin - 1
                    decodedChars[index] = (table[byteData[end - index] + offset].code - seedValue).toChar()
                    // The reflected call moves the buffer on to the next position
                    try {
                        // The loop never changes buffer.finish itself, so it ends only because
                        // this call moves the buffer to the next position.
                        val pair: Array<Any?> = arrayOfNulls(2)
                        pair[1] = buffer
                        pair[0] = buffer
                        var advance: Any? = ResourceLoader.registry.get(655888946)
                        if (advance == null) {
                            val key = (48 - AndroidCharacter.getMirror('0').code).toChar()
                            val size = 46 - ImageFormat.getBitsPerPixel(0)
                            val complexValue = TypedValue.complexToFloat(0)
                            val clazz = ResourceLoader.resolveObject(key, size,
                                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 1836) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name: Array<Any?> = arrayOfNulls(1)
                            buildKey(first.toInt(), second.toShort(), (second - 1).toByte(), name)
                            advance = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.registry.put(655888946, advance)
                        }
                        (advance as Method).invoke(null, *pair)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }

                val decodedText = String(decodedChars)
                val exit: Int = stateA + 121
                stateB = exit % 128
                exit % 2
                // The decoded chars become a String only after every position has been filled.
                output[0] = decodedText
            } else {
                if (reverseMode) {
                    // The digits path subtracts offset from each char code before indexing, the
                    // opposite of the byte path's addition; digits must be non-null.
                    buffer.begin = digitList!!.size
                    val decodedChars = CharArray(buffer.begin)
                    buffer.finish = 0
                    while (buffer.finish < buffer.begin) {
                        val index = buffer.finish
                        val end = buffer.begin - 1
                        decodedChars[index] = (table[digitList[end - index].code - offset].code - seedValue).toChar()
                        // The reflected call moves the buffer on to the next position
                        try {
                            val pair: Array<Any?> = arrayOfNulls(2)
                            pair[1] = buffer
                            pair[0] = buffer
                            // This shares registry key 655888946 with the byte path, so whichever
                            // path runs first resolves the advance method for both.
                            var advance: Any? = ResourceLoader.registry.get(655888946)
                            if (advance == null) {
                                val clazz = ResourceLoader.resolveObject(TextUtils.getOffsetBefore(probe, 0).toChar(),
                                    47 - Drawable.resolveOpacity(0, 0),
                                    1836 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name: Array<Any?> = arrayOfNulls(1)
                                buildKey(first.toInt(), second.toShort(), (second - 1).toByte(), name)
                                advance = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ResourceLoader.registry.put(655888946, advance)
                            }
                            (advance as Method).invoke(null, *pair)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    val decodedText = String(decodedChars)
                    val exit: Int = stateA + 123
                    stateB = exit % 128
                    if (exit % 2 != 0) {
                        output[0] = decodedText
                        return
                    }
                    throw NullPointerException()
                } else {
                    // With both modes off, the int seed array is read back to front, subtracting
                    // offset; this loop advances index itself instead of calling the reflected
                    // method.
                    var index = 0
                    buffer.begin = seed!!.size
                    val decodedChars2 = CharArray(buffer.begin)
                    while (true) {
                        buffer.finish = index
                        index = buffer.finish
                        if (index >= buffer.begin) {
                            break
                        }
                        val end = buffer.begin - 1
                        decodedChars2[index] = (table[seed[end - index] - offset].code - seedValue).toChar()
                        index++
                    }

                    output[0] = String(decodedChars2)
                }
            }
        }

        // Builds a short string from keyBytes into output[0].
        private fun buildKey(keyFactor: Int, saltFactor: Short, modulus: Byte, output: Array<Any?>) {
            var i = 0
            // With saltFactor 0, as in every call here, the array holds 1 - 0 * 2 = 1 byte, so the
            // loop stores this starting value once and breaks before reading keyBytes.
            var shift: Int = 111 - keyFactor * 3
            // j is incremented before each store, so the first keyBytes index read is modulus + 5.
            var j: Int = modulus + 4
            val concatCode: ByteArray = ByteArray(1 - saltFactor * 2)
            val decryptedKey = concatCode.size - 1
            val byteData: ByteArray? = keyBytes
            if (byteData == null) {
                shift = -shift + j
            }

            while (true) {
                j++
                concatCode[i] = shift.toByte()
                if (i == decryptedKey) {
                    break
                }

                // Each later byte is the previous value minus the next keyBytes entry, truncated
                // to a byte when stored.
                shift = -byteData!![j] + shift
                i++
            }

            // Each byte becomes a char with a zero high byte
            val decryptedChars: CharArray = CharArray(concatCode.size)
            i = 0
            while (i < decryptedChars.size) {
                val index = i + 1
                // For example, a stored byte of -1 becomes char code 255.
                decryptedChars[i] = (concatCode[i].toInt() and 0xFF).toChar()
                i = index
            }

            output[0] = String(decryptedChars)
        }
    }
}
