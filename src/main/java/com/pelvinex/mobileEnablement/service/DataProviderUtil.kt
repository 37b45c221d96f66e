/*
 * Writes one log line for a NetworkError, choosing a runtime-decoded message for each error kind.
 * decode builds each message by adding an offset to every input character and passing the result
 * through a reflectively invoked static method together with DECODE_KEY. After that it can rotate
 * and then reverse the characters. A Triple carries the loop index, the current character and the
 * rotation between those calls. invokeCached uses the methodCache in ResourceLoader that
 * BaseServiceKt also uses, so an id must never be reused for a different method, or the cached
 * method would be invoked instead.
 */
package com.pelvinex.mobileEnablement.service

import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method

object DataProviderUtil {

    /**
     * Passed as the second int argument of the per-character reflective call in decode.
     */
    private const val DECODE_KEY = -870303200

    fun logNetworkError(
        logPrefix: String,
        error: NetworkError
    ) {
        val seedText = StringDecoder.decodeStringSecure("")

        when (error) {
            is NetworkError.NoNetwork -> {
                Logger.log(logPrefix + decode(12, true, "", 263, 12))
            }
            is NetworkError.Timeout -> {
                Logger.log(
                    logPrefix + decode(
                        17, false, StringDecoder.decodeStringSecure(""),
                        TextUtils.indexOf(seedText, seedText, 0, 0) + 268, 1
                    )
                )
            }
            is NetworkError.Server -> {
                val text = decode(
                    15, true, "",
                    261 - TextUtils.indexOf(seedText, seedText, 0),
                    3 - TextUtils.lastIndexOf(seedText, '0')
                )

                // For server errors the line is the prefix, the decoded text, the numeric HTTP
                // status, a space and the error message, in that order.
                Logger.log(
                    logPrefix +
                            text + error.httpStatusCode + " " + error.message
                )
            }

            else -> {
                Logger.log(
                    decode(
                        50 - MotionEvent.axisFromString(seedText), false,
                        StringDecoder.decodeStringSecure(""), 262, 5
                    )
                )
            }
        }
    }

    /**
     * Decodes an obfuscated string: shifts each character, transforms it reflectively,
     * then optionally rotates and reverses the result.
     */
    private fun decode(length: Int, reverse: Boolean, encoded: String, offset: Int, rotation: Int): String {
        // Every index below length reads chars[index], so encoded must have at least length
        // characters or an ArrayIndexOutOfBoundsException is thrown.
        val chars = encoded.toCharArray()
        val state = Triple()
        var result = CharArray(length)
        state.index = 0
        val seedText = StringDecoder.decodeStringSecure("")
        while (state.index < length) {
            val index = state.index
            state.current = chars[index]
            // The offset is added to the character code before the reflective call: with offset
            // 263 and 'A' (65) the intermediate char has code 328.
            result[index] = (offset + state.current.code).toChar()
            result[index] = invokeCached(
                -1507955355, '\u0000', 47, 2256, "",
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                result[index].code, DECODE_KEY
            ) as Char
            // Moves the state on to the next character.
            invokeCached(
                -113518548, TextUtils.getOffsetAfter(seedText, 0).toChar(), 47,
                2256 - MotionEvent.axisFromString(seedText), "",
                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                state, state
            )
        }
        // Moves the first rotation characters to the end: with length 5 and rotation 2, "abcde"
        // becomes "cdeab". A copy is needed because the source and target ranges overlap, and a
        // rotation larger than length makes arraycopy throw.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        // Reversal runs after rotation, so the order of the steps matters: "cdeab" becomes
        // "baedc".
        if (reverse) {
            val reversed = CharArray(length)
            // The reset is required because the first loop left the index at length; without it
            // this loop would not run.
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = result[length - index - 1]
                invokeCached(
                    -113518548, '\u0000', 47, 2256 - Process.getGidForName(seedText), "",
                    arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    state, state
                )
            }
            result = reversed
        }
        return String(result).intern()
    }

    /**
     * Looks up a static method once, caches it under [id] and invokes it,
     * rethrowing the underlying cause of any failure.
     */
    private fun invokeCached(
        id: Int,
        classKey: Char,
        classIndex: Int,
        classOffset: Int,
        name: String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ): Any? {
        try {
            val cache = ResourceLoader.methodCache
            var method = cache[id]
            if (method == null) {
                // On a miss the class is resolved from the three key values. Only a public method
                // matching the name and parameter types is found, and it must be static because it
                // is invoked with a null receiver.
                method = (ResourceLoader.loadClass(classKey, classIndex, classOffset) as Class<*>)
                    .getMethod(name, *parameterTypes)
                cache[id] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (t: Throwable) {
            // Unwrapping matters because Method.invoke reports a failure inside the target as
            // InvocationTargetException.
            throw t.cause ?: t
        }
    }
}
