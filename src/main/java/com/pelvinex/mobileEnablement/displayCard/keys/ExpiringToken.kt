/*
 * Holds a named token with a lifetime in seconds, an AuthorizationType, and a millisecond timeout
 * and absolute expiry fixed at construction, and renders it as text. The accessors, equals,
 * hashCode and toString all update two shared companion counters, readCursor and writeCursor, kept
 * in the range 0 to 127. Because those counters are shared, their values depend on the order of
 * calls across all instances. toString builds its labels through decodeString, which walks
 * charTable and passes each symbol through methods found by reflection via ResourceLoader and
 * cached in its methodCache. buildMethodName supplies one of those method names from keyBytes.
 */
package com.pelvinex.mobileEnablement.displayCard.keys

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * A token that lives for [weight] seconds; by default its timeout is derived from that
 * lifetime and it expires that long after creation.
 */
class ExpiringToken(private val nameField: String, @JvmField var weight: Long, @JvmField var category: AuthorizationType, private val timeoutField: Long = weight * 1000, private val expiresAtField: Long = System.currentTimeMillis() + timeoutField) {
    /**
     * Returns nameField unchanged. The arithmetic around it only moves the shared counters:
     * writeCursor 1 gives readCursor 18, then writeCursor 18 + 61 = 79.
     */
    fun getName(): String {
        val first = writeCursor + 17
        readCursor = first % 128
        val cursor = readCursor
        val name = nameField
        val second = cursor + 61
        writeCursor = second % 128
        return name
    }

    /**
     * Absolute expiry in epoch milliseconds, set once at construction to creation time plus
     * timeoutField unless passed explicitly. It is not recomputed on read.
     */
    val expiresAt: Long
        get() {
            var cursor = readCursor
            val first = cursor + 77
            writeCursor = first % 128
            val value = expiresAtField
            // The cursor parity decides whether the read fails
            if (first % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            cursor += 5
            writeCursor = cursor % 128
            if (cursor % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Lifetime in milliseconds; by default weight * 1000, so a weight of 30 gives 30000.
     */
    val timeoutMillis: Long
        get() {
            val cursor = readCursor
            writeCursor = (cursor + 49) % 128
            val value = timeoutField
            val second = cursor + 33
            writeCursor = second % 128
            if (second % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Compares identity, type, nameField, weight, category, timeoutField and expiresAtField, in
     * that order. Two tokens built from the same arguments in different milliseconds differ,
     * because expiresAtField defaults to the current time.
     */
    override operator fun equals(other: Any?): Boolean {
        val state = writeCursor + 15
        readCursor = state % 128
        if (state % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is ExpiringToken) {
            return false
        }
        if (nameField != other.nameField) {
            return false
        }
        if (weight != other.weight) {
            val next = readCursor + 45
            writeCursor = next % 128
            return next % 2 == 0
        }
        if (category != other.category) {
            val cursor = writeCursor
            readCursor = (cursor + 17) % 128
            val next = cursor + 23
            readCursor = next % 128
            if (next % 2 == 0) {
                return false
            }
            throw NullPointerException()
        }
        // Reached only when name, weight and category already match.
        if (timeoutField != other.timeoutField) {
            writeCursor = (readCursor + 37) % 128
            return false
        }
        return expiresAtField == other.expiresAtField
    }

    /**
     * Folds the same five fields that equals compares into a multiply-by-31 chain, so tokens that
     * compare equal hash equally. Int overflow in the chain wraps silently.
     */
    override fun hashCode(): Int {
        writeCursor = (readCursor + 17) % 128
        val result = (((nameField.hashCode() * 31 + weight.hashCode()) * 31 + category.hashCode()) * 31 + timeoutField.hashCode()) * 31 + expiresAtField.hashCode()
        readCursor = (writeCursor + 125) % 128
        return result
    }

    /**
     * Interleaves five decoded labels with nameField, weight, category, timeoutField and
     * expiresAtField, then appends a closing parenthesis. Each label comes from decodeString,
     * called with a length, a key character and a charTable offset computed from Android calls on
     * fixed arguments.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(12 - KeyEvent.keyCodeFromString(""), (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(), TextUtils.getCapsMode("", 0, 0), prefixOut)
        // decodeString always fills out[0] with a String before it returns normally, so the cast
        // holds. intern makes repeated calls share one instance.
        val prefix = (prefixOut[0] as String).intern()
        val name = nameField
        val weightOut = arrayOfNulls<Any>(1)
        decodeString(17 - TextUtils.indexOf("", '0', 0), ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41231).toChar(), 12 - Gravity.getAbsoluteGravity(0, 0), weightOut)
        val weightLabel = (weightOut[0] as String).intern()
        val weightValue = weight
        val categoryOut = arrayOfNulls<Any>(1)
        decodeString(SystemClock.elapsedRealtimeNanos().compareTo(0L) + 6, (11853 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 30, categoryOut)
        val categoryLabel = (categoryOut[0] as String).intern()
        val categoryValue = category.toString()
        val timeoutOut = arrayOfNulls<Any>(1)
        decodeString(SystemClock.uptimeMillis().compareTo(0L) + 10, (ExpandableListView.getPackedPositionType(0L) + 33589).toChar(), KeyEvent.getModifierMetaStateMask().toByte() + 38, timeoutOut)
        val timeoutLabel = (timeoutOut[0] as String).intern()
        val timeoutValue = timeoutField
        val expiresOut = arrayOfNulls<Any>(1)
        decodeString(11 - View.getDefaultSize(0, 0), (TextUtils.getTrimmedLength("") + 21612).toChar(), (ViewConfiguration.getPressedStateDuration() shr 16) + 48, expiresOut)
        val result = prefix + name + weightLabel + weightValue + categoryLabel + categoryValue + timeoutLabel + timeoutValue + (expiresOut[0] as String).intern() + expiresAtField + ")"
        writeCursor = (readCursor + 69) % 128
        return result
    }

    companion object {
        /**
         * Source bytes for buildMethodName. They are indexed only when its length argument is
         * above zero.
         */
        @JvmField
        val keyBytes: ByteArray? = byteArrayOf()

        @JvmField
        val keySalt = 244

        /**
         * decodeStateHigh and decodeStateLow are advanced modulo 128 inside decodeString to choose
         * between its two per-character branches.
         */
        private var decodeStateHigh = 0
        private var decodeStateLow = 1
        private var readCursor = 0
        private var writeCursor = 1
        /**
         * Indexed at offset + index for each of length characters, so offset + length must not
         * exceed its size or the read throws ArrayIndexOutOfBoundsException.
         */
        private var charTable = charArrayOf()
        /**
         * Passed unchanged as the third argument of the second reflective call for every symbol.
         */
        private var decodeKey = 4811571377680550611L

        /**
         * Decodes [length] characters of [charTable] starting at [offset] with [key],
         * using methods resolved reflectively through [ResourceLoader], and stores the
         * resulting string in out[0].
         */
        private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // count holds the loop index. The loop bodies change it only through the third
            // reflective call, which receives the same counter twice, so that call is what moves
            // the loops forward.
            val counter = Counter()
            val decoded = LongArray(length)
            counter.count = 0
            decodeStateHigh = (decodeStateLow + 117) % 128
            // First pass: each charTable symbol goes through two reflective calls, and the long
            // result is stored in decoded at the same index.
            while (true) {
                val index = counter.count
                // lookupName is only fed to KeyEvent.keyCodeFromString and
                // MotionEvent.axisFromString to derive arguments for ResourceLoader.loadClass.
                val lookupName = StringUtil2.decodeStringSecure("17670")
                if (index < length) {
                    val symbol = charTable[offset + index]
                    val methodCache = ResourceLoader.methodCache
                    val mixed = try {
                        val args = arrayOf<Any?>(symbol.code)
                        // Each Method is cached in ResourceLoader.methodCache under a fixed
                        // integer key. The class lookup through loadClass therefore runs only on
                        // the first miss for that key.
                        var method = methodCache[-199819749]
                        if (method == null) {
                            method = (ResourceLoader.loadClass(KeyEvent.keyCodeFromString(lookupName).toChar(),
                                    47 - KeyEvent.normalizeMetaState(0),
                                    KeyEvent.getModifierMetaStateMask().toByte() + 1978) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methodCache[-199819749] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures of the target in InvocationTargetException.
                        // Rethrowing the cause surfaces the original exception, and any other
                        // failure is rethrown as is.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The position argument is the current index widened to Long, so it runs 0, 1,
                    // 2 and so on.
                    val position = counter.count.toLong()
                    val stateKey = decodeKey
                    val value = try {
                        // Argument order must match the looked-up signature (long, long, long,
                        // int): the first call's result, the position, decodeKey, and the key
                        // character's code.
                        val args = arrayOf<Any?>(mixed, position, stateKey, key.code)
                        var method = methodCache[-1469327076]
                        if (method == null) {
                            val loaderKey = (MotionEvent.axisFromString(lookupName) + 18399).toChar()
                            val loaderSize = Color.blue(0) + 47
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val loaded = ResourceLoader.loadClass(loaderKey, loaderSize,
                                    2210 - packedPositionForGroup.compareTo(0L)) as Class<*>
                            val methodName = StringUtil2.decodeStringSecure("17671")
                            val longType = Long::class.javaPrimitiveType
                            method = loaded.getMethod(methodName, longType, longType, longType, Int::class.javaPrimitiveType)
                            methodCache[-1469327076] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[index] = value
                    try {
                        val args = arrayOf<Any?>(counter, counter)
                        // The same cache key is filled from three places, each with differently
                        // derived loadClass arguments. Whichever path misses first stores the
                        // Method that the others then reuse.
                        var method = methodCache[-2015086892]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = ResourceLoader.loadClass((1 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 47,
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 1600) as Class<*>
                            val seed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // With seed 0, length 0 and start -1, buildMethodName produces a
                            // one-character method name.
                            buildMethodName(seed, seed.toInt(), (seed - 1).toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[-2015086892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    continue
                }
                // Second pass: each long becomes a char by truncating to Int and then to Char,
                // keeping the low 16 bits. For example, 65601L becomes 65601 - 65536 = 65.
                val chars = CharArray(length)
                counter.count = 0
                decodeStateLow = (decodeStateHigh + 5) % 128
                while (true) {
                    val current = counter.count
                    if (current < length) {
                        // Updates decodeStateLow from decodeStateHigh, whose parity selects the
                        // branch taken for this character.
                        val branch = decodeStateHigh + 75
                        decodeStateLow = branch % 128
                        if (branch % 2 == 0) {
                            chars[current] = decoded[current].toInt().toChar()
                            try {
                                val args = arrayOf<Any?>(counter, counter)
                                val methodCache = ResourceLoader.methodCache
                                var method = methodCache[-2015086892]
                                if (method == null) {
                                    val loaderKey = Color.green(0).toChar()
                                    val loaderSize = MotionEvent.axisFromString(lookupName) + 48
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val loaded = ResourceLoader.loadClass(loaderKey, loaderSize,
                                            1601 - elapsedRealtimeNanos.compareTo(0L)) as Class<*>
                                    val seed: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildMethodName(seed, seed.toInt(), (seed - 1).toShort(), nameOut)
                                    method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    methodCache[-2015086892] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            throw NullPointerException()
                        }
                        // Same conversion as in the other branch. The counter is then advanced
                        // through the cached method before continuing to the next character.
                        chars[current] = decoded[current].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(counter, counter)
                            val methodCache = ResourceLoader.methodCache
                            var method = methodCache[-2015086892]
                            if (method == null) {
                                val loaderKey = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val loaded = ResourceLoader.loadClass(loaderKey,
                                        46 - packedPositionForChild.compareTo(0L),
                                        MotionEvent.axisFromString(lookupName) + 1601) as Class<*>
                                val seed: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                buildMethodName(seed, seed.toInt(), (seed - 1).toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methodCache[-2015086892] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        continue
                    }
                    // A length of 0 skips both loops and every reflective call, so out[0] becomes
                    // an empty string.
                    out[0] = String(chars)
                    return
                }
            }
        }

        /**
         * Builds a string of length * 3 + 1 characters from [keyBytes] and stores it in out[0].
         */
        private fun buildMethodName(seed: Byte, length: Int, start: Short, out: Array<Any?>) {
            // Starts from seed * 3 + 112. For each further character it subtracts the next
            // keyBytes byte from the running value, and each value is written truncated to a byte.
            // With length 0, as in every call shown, size is 1, so one byte is written and the
            // method returns before keyBytes is read.
            var position = start + 4
            val size = length * 3 + 1
            val source = keyBytes
            var value = seed * 3 + 112
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // A null keyBytes changes the starting value to position minus it. With start -1,
            // position is 3, so seed 0 gives 3 - 112 = -109.
            if (source == null) {
                value = -value + position
            }
            while (true) {
                result[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char in the range 0 to 255, so the
                    // string has exactly size characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // position was incremented just before this read, so the first byte read is at
                // start + 5.
                val next = source!![position]
                index++
                value = -next + value
            }
        }
    }
}
