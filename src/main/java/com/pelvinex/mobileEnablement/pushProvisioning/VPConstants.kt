/*
 * Builds the one public constant, GENERIC_ERROR_DESCRIPTION, once, when the companion object
 * loads. The init block fills charTable and secretKey through initTables, derives a key character,
 * a length and a start index from platform calls, and passes them to decodeString. decodeString
 * runs each selected character of charTable through helper methods loaded by reflection and
 * collects the mixed values in a LongArray. It then turns the low 16 bits of each value into one
 * character of the result string. Each resolved Method is kept in ReflectionCache.methodCache
 * under a fixed integer key, so each helper is looked up once and then reused.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState
import java.lang.reflect.Method
import app2.StringTable

internal class VPConstants {
    companion object {
        @JvmField
        val GENERIC_ERROR_DESCRIPTION: String
        /**
         * Only read in init, where 1 + 77 gives 78.
         */
        private var offset = 1
        /**
         * Mixed into every character together with the key character and the position. initTables
         * must set it before decoding starts.
         */
        private var secretKey: Long = 0
        /**
         * Characters are read from index onward, so the array must hold at least index + mask
         * entries for decodeString to finish.
         */
        private var charTable: CharArray = CharArray(0)
        private var cursor = 0
        /**
         * Only read and never assigned, so it stays 0 and every counter derived from it has the
         * same value on every pass.
         */
        private var stateIndex = 0
        /**
         * Receives counter % 128 on each pass. With stateIndex at 0, that value is 61 or 81.
         */
        private var stateNext = 1

        /**
         * Runs once, when the companion loads. initTables has to come first because decodeString
         * reads charTable and secretKey.
         */
        init {
            initTables()
            // Shifting the fading edge length right by 16 gives 0 for any length below 65536,
            // which leaves 40881 as the key character.
            val key = (40881 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
            // MeasureSpec.getSize(0) is 0, so mask is 82, the number of characters decoded.
            val mask = 82 - View.MeasureSpec.getSize(0)
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // Maps the scroll friction to its sign and subtracts 1: a positive friction gives
            // index 0, and a friction of zero gives -1.
            val index = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1
            // decodeString returns its string through this one-slot array instead of a return
            // value.
            val result = arrayOfNulls<Any>(1)
            decodeString(key, mask, index, result)
            GENERIC_ERROR_DESCRIPTION = (result[0] as String).intern()
            // With offset 1, the counter is 78. cursor gets 78 % 128 = 78, and because 78 is even,
            // the check below selects 1 and nothing is thrown.
            val counter = offset + 77
            cursor = counter % 128
            if ((if (counter % 2 == 0) 1 else 0) != 1) {
                throw NullPointerException()
            }
        }

        /**
         * Assigns both inputs that decodeString reads, replacing any earlier table and key.
         */
        internal fun initTables() {
            charTable = charArrayOf()
            secretKey = -7611677413828699582L
        }

        /**
         * Rebuilds [mask] characters of [charTable], starting at [index], into result[0]
         * through helper methods resolved by reflection.
         */
        private fun decodeString(key: Char, mask: Int, index: Int, result: Array<Any?>) {
            val state = DecodeState()
            // Holds one mixed Long per output character; the first phase fills it and the second
            // phase reads it.
            val tables = LongArray(mask)
            state.position = 0
            // First phase: while state.position is below mask, each pass mixes one character and
            // stores the result. Inside the loop, only the reflected two-argument call receives
            // state, so the loop ends only if that call moves position to mask or beyond.
            while (true) {
                val position = state.position
                // Once position reaches mask, the conversion phase below runs. When mask is 0,
                // this happens on the very first pass and produces a string of length 0.
                val finished = if (position < mask) 0 else 1
                // Fetched on every pass, but only used when a helper method is not yet cached. In
                // that case it feeds the text calls that compute the class-loading arguments.
                val data = StringTable.lookup("19008")
                if (finished != 0) {
                    // Second phase: position is reset to 0, and each stored Long becomes one
                    // output character.
                    val result3 = CharArray(mask)
                    state.position = 0
                    val counter = stateIndex + 61
                    stateNext = counter % 128
                    counter % 2
                    while (true) {
                        val current = state.position
                        // A value of 62 means another character remains. Any other value builds
                        // the string from result3 and hands it back through result[0].
                        if ((if (current < mask) 62 else 24) != 62) {
                            result[0] = String(result3)
                            return
                        }
                        val loopCounter = stateIndex + 61
                        stateNext = loopCounter % 128
                        loopCounter % 2
                        // toInt followed by toChar keeps only the low 16 bits, so a stored 0x10041
                        // becomes 'A'.
                        result3[current] = tables[current].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            // Checks the cache first and only resolves and stores the method on a
                            // miss, so the class load happens once per key.
                            val cache: MutableMap<Int, Any> = ReflectionCache.methodCache
                            var method = cache[437692912]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    TextUtils.getOffsetBefore(data, 0),
                                    (41506 - View.resolveSize(0, 0)).toChar(),
                                    50 - TextUtils.getOffsetBefore(data, 0)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[437692912] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Method.invoke wraps an exception thrown by the called method in an
                            // InvocationTargetException. Rethrowing its cause brings the original
                            // error back up, and a throwable with no cause is rethrown unchanged.
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    }
                }
                // With stateIndex at 0, this counter is 81, which is odd. The test below therefore
                // picks 87, and execution continues at the block after this one.
                val branchCounter = stateIndex + 81
                stateNext = branchCounter % 128
                if ((if (branchCounter % 2 == 0) 27 else 87) != 87) {
                    // Does the same steps as the block that follows, but takes the mixing method's
                    // name from a different string-table entry. Both blocks store that method
                    // under cache key -1491767186, so whichever one resolves it first decides what
                    // later passes call.
                    val tableChar = charTable[index + position]
                    val cache: MutableMap<Int, Any>
                    val charValue: Long
                    try {
                        val args = arrayOf<Any?>(tableChar.code)
                        cache = ReflectionCache.methodCache
                        var method = cache[-373993641]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 41506).toChar(),
                                50 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-373993641] = method
                        }
                        // The one-argument helper turns the character code into a Long, which
                        // becomes the first input to the mixing step.
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The position, secretKey and the key character are the other three inputs,
                    // placed to match the long, long, long, int signature.
                    val positionValue = state.position.toLong()
                    val keyValue = secretKey
                    val mixedValue: Long
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = keyValue
                        args[1] = positionValue
                        args[0] = charValue
                        var method = cache[-1491767186]
                        if (method == null) {
                            val alpha = Color.alpha(0)
                            val classKey = (ImageFormat.getBitsPerPixel(0) + 41507).toChar()
                            val length = PointF.length(0.0f, 0.0f)
                            val target = ReflectionCache.loadClass(
                                alpha,
                                classKey,
                                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 50
                            ) as Class<*>
                            val methodName = StringTable.lookup("19009")
                            val parameterTypes = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            parameterTypes[0] = longType
                            parameterTypes[1] = longType
                            parameterTypes[2] = longType
                            parameterTypes[3] = Int::class.javaPrimitiveType
                            method = target.getMethod(methodName, *parameterTypes)
                            cache[-1491767186] = method
                        }
                        mixedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // Stored at position, the value read at the top of this pass, rather than at
                    // the current state.position.
                    tables[position] = mixedValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = cache[437692912]
                        if (method == null) {
                            val deadChar = KeyEvent.getDeadChar(0, 0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (ReflectionCache.loadClass(
                                deadChar,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 41506).toChar(),
                                49 - TextUtils.lastIndexOf(data, '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[437692912] = method
                        }
                        (method as Method).invoke(null, *args)
                        // continue starts the next pass before the steps below are reached, so
                        // each pass runs only one of the two blocks.
                        continue
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                // Reached on every pass on which the test above selects 87, which is every pass
                // while stateIndex stays 0.
                val tableChar = charTable[index + position]
                val cache: MutableMap<Int, Any>
                val charValue: Long
                try {
                    val args = arrayOf<Any?>(tableChar.code)
                    cache = ReflectionCache.methodCache
                    var method = cache[-373993641]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ViewConfiguration.getWindowTouchSlop() shr 8,
                            (TextUtils.indexOf(data, data, 0, 0) + 41506).toChar(),
                            49 - TextUtils.indexOf(data, '0', 0, 0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-373993641] = method
                    }
                    // The result is the Long form of this character, the first of the four mixing
                    // inputs.
                    charValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val positionValue = state.position.toLong()
                val keyValue = secretKey
                val mixedValue: Long
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = keyValue
                    args[1] = positionValue
                    args[0] = charValue
                    var method = cache[-1491767186]
                    if (method == null) {
                        val classIndex = TextUtils.indexOf(data, '0', 0, 0) + 1
                        val classKey = (KeyEvent.normalizeMetaState(0) + 41506).toChar()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val target = ReflectionCache.loadClass(
                            classIndex,
                            classKey,
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 49
                        ) as Class<*>
                        // The method name is looked up from the string table, and the signature is
                        // three longs followed by an int.
                        val methodName = StringTable.lookup("19010")
                        val parameterTypes = arrayOfNulls<Class<*>>(4)
                        val longType = Long::class.javaPrimitiveType
                        parameterTypes[0] = longType
                        parameterTypes[1] = longType
                        parameterTypes[2] = longType
                        parameterTypes[3] = Int::class.javaPrimitiveType
                        method = target.getMethod(methodName, *parameterTypes)
                        cache[-1491767186] = method
                    }
                    // This mixed value is what the second phase later cuts down to a single
                    // character.
                    mixedValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                tables[position] = mixedValue
                // Called with state in both slots at the end of every pass in both phases. Because
                // it is the only call that gets state, the position can only change through this
                // call.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = cache[437692912]
                    if (method == null) {
                        val classIndex = TextUtils.indexOf(data, '0', 0, 0) + 1
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (ReflectionCache.loadClass(
                            classIndex,
                            (41506 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                            TextUtils.indexOf(data, data, 0) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
        }

    }
}
