/*
 * Rewrites an analytics event's parameter map. It copies the sanitized parameters into a new
 * insertion-ordered map. When one looked-up parameter holds a String, it also adds a Base64 form
 * of that value's UTF-8 bytes under a second key. Both keys come from decodeString, which builds
 * each character by passing entries of encodedChars through helpers loaded by reflection through
 * ResourceLoader and kept in its methodCache. decodeName supplies the helper method names from
 * nameBytes, which the companion initializer sets before any decoding runs, and the step counters
 * in the companion are static state shared by every instance and call.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.utils.MapSanitizer
import com.pelvinex.mobileEnablement.service.utils.encodeToBase64String
import java.lang.reflect.Method
import java.util.LinkedHashMap

class ParamEncoder : EventTransformer {
    /**
     * Never modifies params. The result is a fresh LinkedHashMap, so callers get the sanitized
     * entries plus at most one added or replaced entry.
     */
    override fun transform(params: Map<String, Any?>): Map<String, Any?> {
        val keyLength = Process.getGidForName("") + 11
        val keyChar = (KeyEvent.getMaxKeyCode() shr 16).toChar()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Maps the sign of degrees to -1, 0 or 1. The result is the start index into encodedChars,
        // so it must land inside that array for the read to succeed.
        val keyOffset = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
        val keyOut = arrayOfNulls<Any>(1)
        // decodeString returns nothing and writes its result into keyOut[0], so the one-element
        // array serves as the out-parameter.
        decodeString(keyLength, keyChar, keyOffset, keyOut)

        // The lookup reads the unsanitized params, so the encoded value comes from the caller's
        // own entry whatever the sanitizer does with it.
        val rawValue = params[(keyOut[0] as String).intern()]

        val finalParams = LinkedHashMap<String, Any?>()
        // Entries go in the sanitizer's iteration order, and the LinkedHashMap keeps that order in
        // the returned map.
        finalParams.putAll(MapSanitizer.sanitize(params as Map<String, Any>))

        // A non-String value, null or a missing key all skip encoding, and the sanitized copy is
        // returned as is.
        if (rawValue is String) {
            // Both transform counters stay in 0..127 because of % 128. Starting from
            // transformStepHigh = 1, this sets transformStepLow to 58, and the update after
            // encoding sets transformStepHigh to (58 + 83) % 128 = 13.
            transformStepLow = (transformStepHigh + 57) % 128
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            // The sign comparison yields -1, 0 or 1, so the second key's length is 8, 9 or 10
            // characters.
            val encodedKeyLength = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 9
            val elapsed = SystemClock.elapsedRealtime()
            val encodedKeyChar = ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar()
            val green = Color.green(0)
            val encodedKeyOut = arrayOfNulls<Any>(1)
            decodeString(encodedKeyLength, encodedKeyChar, green, encodedKeyOut)
            val encodedKey = (encodedKeyOut[0] as String).intern()
            val value = rawValue
            val byteArray = value.toByteArray(Charsets.UTF_8)
            // If the sanitized map already has this key, put replaces its value with the Base64
            // string.
            finalParams[encodedKey] = encodeToBase64String(byteArray)
            transformStepHigh = (transformStepLow + 83) % 128
        }

        return finalParams
    }

    companion object {
        @JvmField
        var nameBytes: ByteArray? = null

        @JvmField
        var nameTableMarker: Int = 0

        /**
         * Kotlin runs companion initializers in declaration order. This block therefore runs after
         * nameBytes gets its null default and leaves it non-null before any decodeName call.
         */
        init {
            initNameTable()
        }

        /**
         * Each counter update takes the other counter of its pair plus a constant modulo 128, so
         * all four values stay within 0..127.
         */
        private var decodeStepLow = 0
        private var decodeStepHigh = 1
        private var transformStepLow = 0
        private var transformStepHigh = 1
        private var encodedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged to the mix helper as the third argument for every character.
         */
        private var decodeKey: Long = 2815043575205996899L

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] through
         * reflectively resolved helpers and stores the result in out[0].
         */
        private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Only the reflective step helper advances the counter, and it receives the counter as
            // both arguments. Both loops rely on that call to move forward and finish.
            val counter = Counter()
            // Holds one mixed Long per output character; the first pass fills it and the second
            // pass turns each entry into a char.
            val decoded = LongArray(length)
            counter.index = 0
            decodeStepHigh = (decodeStepLow + 115) % 128
            while (true) {
                val position = counter.index
                // Once all positions are filled, decoding switches to the conversion pass, reusing
                // the same counter reset to zero.
                if (position >= length) {
                    val chars = CharArray(length)
                    counter.index = 0
                    while (true) {
                        val charIndex = counter.index
                        if (charIndex < length) {
                            val step = decodeStepLow + 123
                            decodeStepHigh = step % 128
                            // The parity of decodeStepLow + 123 only picks which branch runs; both
                            // branches store the character the same way and call the same cached
                            // step helper.
                            if (step % 2 != 0) {
                                // toInt().toChar() keeps the low 16 bits of the mixed Long as one
                                // UTF-16 character.
                                chars[charIndex] = decoded[charIndex].toInt().toChar()
                                try {
                                    val stepArgs = arrayOfNulls<Any>(2)
                                    stepArgs[1] = counter
                                    stepArgs[0] = counter
                                    // Helpers are cached under fixed integer keys, so the class
                                    // load and getMethod lookup run only on the first miss. Every
                                    // later call, in any branch, reuses the cached Method.
                                    val cache = ResourceLoader.methodCache
                                    var stepMethod = cache[-2015086892]
                                    if (stepMethod == null) {
                                        val cpuTime = Process.getElapsedCpuTime()
                                        val classKey = (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                                        val classGroup = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 47
                                        val maxVolume = AudioTrack.getMaxVolume()
                                        val stepClass = ResourceLoader.loadClass(
                                            classKey, classGroup,
                                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1599
                                        ) as Class<*>
                                        val zero: Byte = 0
                                        val same: Byte = zero
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(zero.toInt(), same, same, nameOut)
                                        stepMethod = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[-2015086892] = stepMethod
                                    }
                                    (stepMethod as Method).invoke(null, *stepArgs)
                                    continue
                                } catch (e: Throwable) {
                                    // Method.invoke wraps the callee's exception in
                                    // InvocationTargetException. Rethrowing the cause surfaces the
                                    // original error, and the caught throwable is rethrown when
                                    // there is no cause.
                                    throw e.cause ?: e
                                }
                            }
                            chars[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val stepArgs = arrayOfNulls<Any>(2)
                                stepArgs[1] = counter
                                stepArgs[0] = counter
                                val cache = ResourceLoader.methodCache
                                var stepMethod = cache[-2015086892]
                                if (stepMethod == null) {
                                    val classKey = Color.blue(0).toChar()
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val stepClass = ResourceLoader.loadClass(
                                        classKey,
                                        47 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                        1600 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val same: Byte = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), same, same, nameOut)
                                    stepMethod = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-2015086892] = stepMethod
                                }
                                (stepMethod as Method).invoke(null, *stepArgs)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            throw NullPointerException()
                        }
                        // Reached once the counter reaches length. With length 0, both loops end
                        // at once and the result is an empty string.
                        out[0] = String(chars)
                        return
                    }
                }
                decodeStepLow = (decodeStepHigh + 101) % 128
                // Characters are read at offset + position, so offset + length must not exceed
                // encodedChars.size.
                val encodedChar = encodedChars[offset + position]

                val charArgs: Array<Any?>
                val cache: MutableMap<Int, Any?>
                var charMethod: Any?
                try {
                    charArgs = arrayOf(encodedChar.code)
                    cache = ResourceLoader.methodCache
                    charMethod = cache[-199819749]
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val lookupText = StringUtil2.decode("19708")
                val charValue: Long
                try {
                    if (charMethod == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        charMethod = (ResourceLoader.loadClass(
                            ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47,
                            TextUtils.getCapsMode(lookupText, 0, 0) + 1977
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-199819749] = charMethod
                    }
                    // The char helper takes the character code as an int and must return a Long,
                    // or the cast throws ClassCastException.
                    charValue = (charMethod as Method).invoke(null, *charArgs) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val positionValue = counter.index.toLong()
                val keyValue = decodeKey
                val mixedValue: Long
                try {
                    val mixArgs = arrayOfNulls<Any>(4)
                    // The arguments are ordered (charValue, position, decodeKey, key code),
                    // matching the parameter types built below: three longs, then an int.
                    mixArgs[3] = key.code
                    mixArgs[2] = keyValue
                    mixArgs[1] = positionValue
                    mixArgs[0] = charValue
                    var mixMethod = cache[-1469327076]
                    if (mixMethod == null) {
                        val mixClass = ResourceLoader.loadClass(
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 18398).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
                            Process.getGidForName(lookupText) + 2211
                        ) as Class<*>
                        val mixName = StringUtil2.decode("19709")
                        val mixTypes = arrayOfNulls<Class<*>>(4)
                        val longType = Long::class.javaPrimitiveType
                        mixTypes[0] = longType
                        mixTypes[1] = longType
                        mixTypes[2] = longType
                        mixTypes[3] = Int::class.javaPrimitiveType
                        mixMethod = mixClass.getMethod(mixName, *mixTypes)
                        cache[-1469327076] = mixMethod
                    }
                    mixedValue = (mixMethod as Method).invoke(null, *mixArgs) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position was read before the step helper runs, so this write lands in the slot
                // for the current character.
                decoded[position] = mixedValue

                try {
                    val stepArgs = arrayOfNulls<Any>(2)
                    stepArgs[1] = counter
                    stepArgs[0] = counter
                    var stepMethod = cache[-2015086892]
                    if (stepMethod == null) {
                        val stepClass = ResourceLoader.loadClass(
                            View.MeasureSpec.getMode(0).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 47,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1600
                        ) as Class<*>
                        val zero: Byte = 0
                        val same: Byte = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), same, same, nameOut)
                        stepMethod = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)
                    // continue goes back to the outer loop, which rereads counter.index to choose
                    // between mixing another character and starting conversion.
                    continue
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Builds a method name from [nameBytes] and stores it in out[0]. */
        private fun decodeName(tableStart: Int, sizeFactor: Byte, seed: Byte, out: Array<Any?>) {
            // Running-sum decoding: the first byte comes from seed, and each later byte adds the
            // next table byte to the previous value.
            var current = seed * 4 + 112
            // The output size is sizeFactor * 4 + 1. With the zero arguments used in decodeString
            // it is 1, so the loop returns after the first byte without reading the table.
            val size = sizeFactor * 4 + 1
            val table = nameBytes
            var position = tableStart * 2 + 4
            val result = ByteArray(size)
            var index: Int
            // When nameBytes is null, position is added into the starting value and then moved
            // forward by one before the loop.
            if (table == null) {
                var next = position
                next++
                index = 0
                current = position + current
                position = next
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                result[index] = current.toByte()
                if (next == size) {
                    // The String(byte[], hibyte) constructor with hibyte 0 turns each byte into a
                    // char 0..255 with the same low 8 bits, without any charset decoding.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val tableByte = table!![position]
                position++
                index = next
                // Byte plus Int gives an Int, so current accumulates without wrapping until toByte
                // truncates it on the next store.
                current = tableByte + current
            }
        }

        /**
         * Reassigns both public fields, so calling it again resets nameBytes to a new empty array.
         */
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameTableMarker = 69
        }
    }
}
