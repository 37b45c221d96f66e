/*
 * DeviceSubject holds a subject's id, entity, alias and auth-status array, mapped to JSON keys
 * through Gson's SerializedName annotations, and overrides equals, hashCode and toString. toString
 * builds each field label at run time through the companion's decode, which maps input characters
 * through a character table, subtracts an integer obtained from a reflectively resolved method,
 * and walks the input from its last element to its first. decode gets method names from
 * decodeBytes, and both paths cache resolved Method objects in ResourceLoader.methodCache under
 * fixed integer keys. Companion state (dataBytes, charTable, flagA, flagB, seed) is shared by
 * every call, and the two flags choose which decode branch runs.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

data class DeviceSubject(
    @field:SerializedName("subject_id")
    val subjectId: String,

    @field:SerializedName("subject_entity")
    val subjectEntity: String,

    @field:SerializedName("subject_alias")
    val subjectAlias: String,

    @field:SerializedName("subject_auth_status")
    val subjectAuthStatus: Array<String>
) {
        /**
         * The three strings are compared by value but the array by identity, so two instances
         * whose arrays have equal contents but are distinct objects are not equal.
         */
        override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceSubject) return false

        if (subjectId != other.subjectId) return false
        if (subjectEntity != other.subjectEntity) return false
        if (subjectAlias != other.subjectAlias) return false
        // The array is compared by reference, as a generated data-class equals does
        if (subjectAuthStatus !== other.subjectAuthStatus) return false

        return true
    }

    /**
     * Uses contentHashCode, so instances that are equal (same array reference) always hash alike;
     * each step multiplies by 31 before adding, so field order changes the result.
     */
    override fun hashCode(): Int {
        var result = subjectId.hashCode()
        result = 31 * result + subjectEntity.hashCode()
        result = 31 * result + subjectAlias.hashCode()
        result = 31 * result + subjectAuthStatus.contentHashCode()
        return result
    }

    /**
     * Each label is produced by decode into a one-slot array and read back as String, so a
     * non-String or null result would fail the cast.
     */
    override fun toString(): String {
        val idLabel = arrayOfNulls<Any>(1)
        // Only the encoded argument is non-null here, so the label comes from the flagA branch,
        // which is the only branch that reads encoded.
        decode(null, null, 127 - Drawable.resolveOpacity(0, 0), StringDecoder.decode(""), idLabel)
        val length = PointF.length(0.0f, 0.0f)
        val entityLabel = arrayOfNulls<Any>(1)
        // PointF.length(0, 0) is 0, so the sign expression gives 0 and the offset passed is 127.
        decode(null, null, (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127, "", entityLabel)
        val aliasLabel = arrayOfNulls<Any>(1)
        decode(null, null, 126 - TextUtils.indexOf(StringDecoder.decode(""), '0'), "", aliasLabel)
        val length1 = PointF.length(0.0f, 0.0f)
        val statusLabel = arrayOfNulls<Any>(1)
        decode(null, null, (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 127, StringDecoder.decode(""), statusLabel)
        // Labels are interned, then each is placed directly before its field value, with the array
        // rendered element by element through contentToString.
        return "${(idLabel[0] as String).intern()
        }${subjectId
        }${(entityLabel[0] as String).intern()
        }${subjectEntity
        }${(aliasLabel[0] as String).intern()
        }${subjectAlias
        }${(statusLabel[0] as String).intern()
        }${subjectAuthStatus.contentToString()
        }${""
        }"
    }

    companion object {
        /**
         * Byte source that decodeBytes reads when it builds strings longer than one character.
         */
        private var dataBytes: ByteArray? = byteArrayOf()

        /**
         * Table that decode indexes with shifted input values; it is copied and remapped per call,
         * never rewritten in place.
         */
        private var charTable: CharArray = CharArray(0)

        /**
         * flagA selects the encoded-bytes branch; if false, flagB selects the chars branch;
         * otherwise the codes branch runs.
         */
        private var flagA: Boolean = true
        private var flagB: Boolean = true
        /**
         * Passed to a reflective method whose Int result is subtracted from every looked-up
         * character.
         */
        private var seed: Int = -1288881947

        /**
         * Decodes an obfuscated string from [encoded], [chars] or [codes] (checked in that order
         * depending on the flags) and stores the result in out[0].
         */
        private fun decode(codes: IntArray?, chars: String?, offset: Int, encoded: String?, out: Array<Any?>) {

            val byteArrayOfBytes: ByteArray? = encoded?.toByteArray(charset(StringDecoder.decode("")))
            val charArrayOfChars: CharArray? = chars?.toCharArray()
            val rangeObj1 = Range()
            // Working on a local copy keeps the companion table unchanged, so each call remaps
            // from the same starting table.
            var charTable = DeviceSubject.charTable

            // An empty table skips remapping; any later lookup into it would then be out of
            // bounds.
            if (charTable.isNotEmpty()) {
                val size = charTable.size
                val charArray1 = CharArray(size)
                for (i in 0 until size) {
                    val charInput = charTable[i]
                    val obj2 = Integer.valueOf(charInput.code)
                    val mapped = try {
                        // The Method is resolved once, with its name built by decodeBytes, then
                        // reused from the cache on later calls.
                        var method: Any? = ResourceLoader.methodCache[-1346984520]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ResourceLoader.loadClass(
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 37807).toChar(),
                                47 - (android.os.Process.myPid() shr 22),
                                610 - TextUtils.indexOf("", "", 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ResourceLoader.methodCache[-1346984520] = method
                        }
                        (method as Method).invoke(null, obj2) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors, so the cause is rethrown to surface the
                        // underlying exception instead of the wrapper.
                        throw e.cause ?: e
                    }
                    charArray1[i] = mapped
                }
                charTable = charArray1
            }
            // The subtracted value is computed once per call from seed, before any branch runs.
            val intValue = try {
                var method: Any? = ResourceLoader.methodCache[-790019004]
                if (method == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    method = (ResourceLoader.loadClass(
                        (25003 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 47,
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 2070
                    ) as Class<*>).getMethod(StringDecoder.decode(""), Int::class.javaPrimitiveType)
                    ResourceLoader.methodCache[-790019004] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Output position i reads input position length-1-i, so with three bytes, index 0
            // reads byte 2; bytes are signed, so offset shifts them before they index the table.
            if (flagA) {
                val charArray4 = CharArray(byteArrayOfBytes!!.size)
                rangeObj1.length = byteArrayOfBytes.size
                rangeObj1.index = 0
                // The index is never incremented in this loop body; the loop ends only because the
                // reflective call below advances rangeObj1.
                while (rangeObj1.index < rangeObj1.length) {
                    charArray4[rangeObj1.index] = (charTable[byteArrayOfBytes[(rangeObj1.length - 1) - rangeObj1.index] + offset].code - intValue).toChar()
                    // Advances the range through a reflectively resolved method
                    try {
                        var method: Any? = ResourceLoader.methodCache[655888946]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val loaded = ResourceLoader.loadClass(
                                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar(),
                                47 - (android.os.Process.myTid() shr 22),
                                ImageFormat.getBitsPerPixel(0) + 1837
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 1, 0, name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[655888946] = method
                        }
                        (method as Method).invoke(null, rangeObj1, rangeObj1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(charArray4)
            } else if (flagB) {
                val charArray3 = CharArray(charArrayOfChars!!.size)
                rangeObj1.length = charArrayOfChars.size
                rangeObj1.index = 0
                while (rangeObj1.index < rangeObj1.length) {
                    charArray3[rangeObj1.index] = (charTable[charArrayOfChars[(rangeObj1.length - 1) - rangeObj1.index].code - offset].code - intValue).toChar()
                    // Advances the range through a reflectively resolved method
                    try {
                        var method: Any? = ResourceLoader.methodCache[655888946]
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val loaded = ResourceLoader.loadClass(
                                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                                47 - TextUtils.getOffsetBefore("", 0),
                                1836 - View.MeasureSpec.getSize(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 1, 0, name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[655888946] = method
                        }
                        (method as Method).invoke(null, rangeObj1, rangeObj1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(charArray3)
            } else {
                val charArray2 = CharArray(codes!!.size)
                rangeObj1.length = codes.size
                var position = 0
                while (true) {
                    rangeObj1.index = position
                    // Reading the index back means the value checked against length is the one
                    // stored in the range.
                    position = rangeObj1.index
                    if (position >= rangeObj1.length) {
                        out[0] = String(charArray2)
                        return
                    }
                    charArray2[position] = (charTable[codes[(rangeObj1.length - 1) - position] - offset].code - intValue).toChar()
                    position++
                }
            }
        }

        /**
         * Builds a string one byte per slot: the buffer size comes from lengthBase, the read
         * position in dataBytes from indexBase, and the first value from valueBase.
         */
        private fun decodeBytes(indexBase: Byte, valueBase: Short, lengthBase: Short, out: Array<Any?>) {

            val byteArrayOfObjects = dataBytes
            // With lengthBase 0 the buffer has one slot, so the loop stores the starting value and
            // returns without reading dataBytes.
            val byteArray1 = ByteArray(1 - lengthBase * 3)
            var i = 4 - indexBase * 3
            var i2 = (valueBase * 3) + 108
            var i3 = 0
            // If dataBytes is null, the starting value is instead derived from the read position
            // and the buffer size.
            if (byteArrayOfObjects == null) {
                val i4 = i
                i += 1
                i2 = i4 - byteArray1.size
            }
            while (true) {
                val i5 = i3 + 1
                byteArray1[i3] = i2.toByte()
                // Each later slot holds the previous value minus the next byte read from
                // dataBytes.
                if (i5 != byteArray1.size) {
                    i3 = i5
                    val b = byteArrayOfObjects!![i]
                    i += 1
                    i2 += -b
                } else {
                    // Each byte becomes the char with the same low eight bits
                    out[0] = String(byteArray1, Charsets.ISO_8859_1)
                    return
                }
            }
        }
    }
}
