/*
 * Hands out key-value storage objects: getSecureStorage wraps an EncryptedPreferencesStorage and
 * getNonSecureStorage a SharedPreferencesStorage, and when the caller gives no file name, each
 * builds one at call time through decodeString. decodeString cuts a slice out of charTable and can
 * pass each char through methods found by reflection via ResourceLoader, whose Method objects are
 * stored in ResourceLoader.methodCache under fixed int ids. It then can rotate, reverse and shift
 * the chars. deriveKey builds some of those reflective method names from keyBytes, so initKeys and
 * initCharTable, run by the init block, must fill the fields before any decoding. stateLow,
 * stateHigh, lastIndex and currentIndex are counters that members update modulo 128 as they run.
 */
package com.pelvinex.mobileFoundation.storage

import android.content.Context
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.prefs.EncryptedPreferencesStorage
import com.pelvinex.mobileEnablement.displayCard.prefs.SharedPreferencesStorage
import java.lang.reflect.Method

object StorageProvider {

    @JvmField
    var keyBytes: ByteArray? = null

    /**
     * Only the bits kept by masking with 5 are used, when decodeString derives a method name.
     */
    @JvmField
    var keyOffset: Int = 0

    /**
     * Source chars for decodeString; each decoded string is a slice of this table after an
     * optional remap.
     */
    private var charTable: CharArray? = null
    /**
     * Counter pair updated by decodeString; each update keeps the value in 0..127 through modulo
     * 128.
     */
    private var stateLow: Int = 0
    private var stateHigh: Int = 1
    /**
     * Second counter pair, updated by the storage getters and name builders.
     */
    private var lastIndex: Int = 0
    private var currentIndex: Int = 1

    /**
     * Runs on the object's first access, so keyBytes, keyOffset and charTable are set before any
     * getter can call decodeString.
     */
    init {
        initKeys()
        initCharTable()
        // Sets lastIndex to (currentIndex + 61) mod 128; with the starting currentIndex of 1 that
        // is 62.
        val counter = currentIndex + 61
        lastIndex = counter % 128
        if (counter % 2 != 0) {
            val unused = 31 / 0
        }
    }

    @JvmStatic
    internal fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 67
    }

    @JvmStatic
    internal fun initCharTable() {
        charTable = charArrayOf()
    }

    /**
     * The default argument is evaluated only when the caller omits filename, so decoding happens
     * only in that case.
     */
    fun getSecureStorage(
        context: Context,
        filename: String = defaultSecureFileName()
    ): StorageInterface {
        val result = EncryptedPreferencesStorage(context, null, filename)
        val counter = currentIndex + 95
        lastIndex = counter % 128
        if (counter % 2 != 0) {
            val unused = 79 / 0
        }
        return result
    }

    /**
     * Also moves currentIndex to (lastIndex + 97) mod 128, which changes the counter the other
     * getters read.
     */
    fun getNonSecureStorage(
        context: Context,
        filename: String = defaultNonSecureFileName()
    ): StorageInterface {
        val result = SharedPreferencesStorage(context, filename)
        val counter = lastIndex + 97
        currentIndex = counter % 128
        return result
    }

    private fun defaultSecureFileName(): String {
        val entryCounter = currentIndex + 21
        lastIndex = entryCounter % 128
        val out = arrayOfNulls<Any>(1)
        decodeString(false, "", intArrayOf(), out)
        // intern returns the canonical String instance, so repeated calls hand back the same
        // object for equal names.
        val name = (out[0] as String).intern()
        val exitCounter = currentIndex + 21
        lastIndex = exitCounter % 128
        return name
    }

    private fun defaultNonSecureFileName(): String {
        val counter = currentIndex + 41
        lastIndex = counter % 128
        val out = arrayOfNulls<Any>(1)
        decodeString(false, StringDecoder.decode(""), intArrayOf(), out)
        return (out[0] as String).intern()
    }

    // Builds a string from a running sum over keyBytes, each char being the low byte of the sum.
    private fun deriveKey(seedShift: Int, indexShift: Int, lengthShift: Byte, sink: Array<Any?>) {
        // index starts at 3 - 2 * indexShift and is pre-incremented before each read, so the first
        // key byte taken sits one past that start.
        var index = 3 - indexShift * 2
        // The output length is 1 - 2 * lengthShift; for example a lengthShift of -2 yields 5
        // chars.
        val end = 1 - lengthShift * 2
        var seed = 72 - seedShift
        val key = keyBytes
        val out = ByteArray(end)
        var write = 0
        // When keyBytes is null the start index is folded into the seed.
        if (key == null) {
            seed = seed + index
        }
        while (true) {
            index = index + 1
            val next = write + 1
            // toByte keeps the low 8 bits of the sum, and ISO_8859_1 maps each byte to the char of
            // the same value in 0..255.
            out[write] = seed.toByte()
            if (next == end) {
                sink[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            seed = seed + key!![index]
            write = next
        }
    }

    /**
     * idx holds start, length, lookup and step in that order; the result is written to out[0], not
     * returned.
     */
    private fun decodeString(mixParity: Boolean, src: String?, idx: IntArray, out: Array<Any?>) {
        val entryCounter = stateLow + 113
        stateHigh = entryCounter % 128
        if (entryCounter % 2 == 0) {
            val unused = 33 / 0
        }
        // The bytes of src act as one flag per output position: a byte equal to 1 picks one
        // reflective transform, any other value the other.
        val raw = src?.toByteArray(charset(StringDecoder.decode("")))
        val decoderKey = Offset()
        val start  = idx[0]
        val length = idx[1]
        val lookup = idx[2]
        val step   = idx[3]

        var table = charTable

        // Each table char is mapped through a reflectively loaded method; lookups are cached by id.
        if (table != null) {
            val tableCounter = stateLow + 57
            stateHigh = tableCounter % 128
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                val c = table[i]
                val charValue = try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ResourceLoader.methodCache
                    // The Method is looked up once and then reused from the cache under this id.
                    var method = cache[-201190135]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ResourceLoader.loadClass(
                            (1 - zoomControlsTimeout.compareTo(0L)).toChar(),
                            47 - Gravity.getAbsoluteGravity(0, 0),
                            1977 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache.put(-201190135, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap the callee's exception, so the cause is rethrown to
                    // surface the real error rather than the wrapper.
                    throw e.cause ?: e
                }
                mapped[i] = charValue
            }
            table = mapped
        }

        // Copies chars start through start + length - 1; System.arraycopy throws if that range
        // runs past the table.
        var slice = CharArray(length)
        System.arraycopy(table, start, slice, 0, length)

        if (raw != null) {
            val replaced = CharArray(length)
            decoderKey.off = 0
            // Holds the previous output char and starts at zero, so each transformed char depends
            // on the one before it.
            var carry = '\u0000'
            while (decoderKey.off < length) {
                val pos = decoderKey.off
                if (raw[pos].toInt() == 1) {
                    val charValue = try {
                        val args = arrayOf<Any?>(slice[pos].code, carry.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1073120870]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                (AndroidCharacter.getMirror('0').code - 48).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 47,
                                TextUtils.getTrimmedLength(StringDecoder.decode(""))
                            ) as Class<*>
                            method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(-1073120870, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    replaced[pos] = charValue
                } else {
                    val charValue = try {
                        val args = arrayOf<Any?>(slice[pos].code, carry.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[1718300036]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 20898).toChar(),
                                47 - View.MeasureSpec.getMode(0),
                                1181 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val shift: Byte = 0
                            val sink = arrayOfNulls<Any>(1)
                            deriveKey(shift.toInt(), shift.toInt(), shift, sink)
                            val name = sink[0] as String
                            method = loaded.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(1718300036, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    replaced[pos] = charValue
                    val branchCounter = stateHigh + 61
                    stateLow = branchCounter % 128
                }
                carry = replaced[decoderKey.off]
                // Advances the decoder position.
                try {
                    // Nothing else in this loop changes off, so the loop ends only because this
                    // call moves decoderKey forward.
                    val args = arrayOf<Any?>(decoderKey, decoderKey)
                    val cache = ResourceLoader.methodCache
                    var method = cache[-105364955]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val classKey = (4481 - zoomControlsTimeout.compareTo(0L)).toChar()
                        val classIndex = 95 - AndroidCharacter.getMirror('0').code
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val loaded = ResourceLoader.loadClass(
                            classKey,
                            classIndex,
                            1088 - elapsedRealtime.compareTo(0L)
                        ) as Class<*>
                        // Masking with 5 keeps bits 0 and 2 of keyOffset; lengthShift is one less,
                        // and both feed deriveKey to build the method name.
                        val seedShift = (keyOffset and 5).toByte()
                        val lengthShift = (seedShift - 1).toByte()
                        val sink = arrayOfNulls<Any>(1)
                        deriveKey(seedShift.toInt(), lengthShift.toInt(), lengthShift, sink)
                        method = loaded.getMethod(sink[0] as String, Any::class.java, Any::class.java)
                        cache.put(-105364955, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val stepCounter = stateLow + 119
                stateHigh = stepCounter % 128
            }
            slice = replaced
        }

        // Rotates the chars left by step positions.
        if (step > 0) {
            val tmp = CharArray(length)
            System.arraycopy(slice, 0, tmp, 0, length)
            // For length 5 and step 2, split is 3: tmp[0..1] move to slice[3..4] and tmp[2..4] to
            // slice[0..2], so "abcde" becomes "cdeab"; step must not exceed length.
            val split = length - step
            System.arraycopy(tmp, 0, slice, split, step)
            System.arraycopy(tmp, step, slice, 0, split)
        }

        // Reverses the slice by writing slice[length - j - 1] into tmp[j]; for example "abc"
        // becomes "cba".
        if (mixParity) {
            val tmp = CharArray(length)
            var j = 0
            while (true) {
                decoderKey.off = j
                j = decoderKey.off
                if (j >= length) {
                    break
                }
                val counter = stateHigh + 15
                stateLow = counter % 128
                if (counter % 2 != 0) {
                    tmp[j] = slice[(length shr j) * 0]
                    j /= 0
                    continue
                }
                tmp[j] = slice[length - j - 1]
                j++
            }
            slice = tmp
        }

        // Subtracts the lookup value from every char code; with lookup 3, 'd' becomes 'a'.
        if (lookup > 0) {
            var k = 0
            while (true) {
                decoderKey.off = k
                k = decoderKey.off
                if (k >= length) {
                    break
                }
                slice[k] = slice[k] - idx[2]
                k++
            }
        }
        // The finished chars become a new String in out[0], which the name builders then intern.
        out[0] = String(slice)
    }
}
