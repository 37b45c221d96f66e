/*
 * Turns display-card failures into VICError values that carry the stored session token.
 * setSessionToken must run before either factory method, since both read a lateinit field.
 * createErrorFromResult goes through mapNetworkError, which maps the no-network and timeout cases
 * directly and builds a status-500 server error for anything else. That server error's message
 * comes from the private decode routine, which works on a shared Triple state object and
 * reflective helpers cached in ResourceLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.displayCard.errors

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method
import kotlin.math.sign

object ErrorMapper {
    /**
     * Passed as the second argument to the per-character helper in decode, alongside each shifted
     * char code.
     */
    private const val DECODE_KEY = -870303194

    /**
     * Both factory methods read this without a check, so access throws
     * UninitializedPropertyAccessException if setSessionToken has not run yet.
     */
    private lateinit var sessionToken: String

    fun setSessionToken(token: String) {
        sessionToken = token
    }

    /**
     * networkError defaults to null, so callers with no network cause get an error holding only
     * the type and token.
     */
    fun createError(type: VICErrorType, networkError: NetworkError? = null): VICError =
        VICError(type, sessionToken, networkError)

    fun createErrorFromResult(type: VICErrorType, error: DisplayCardError): VICError {
        val token = sessionToken
        val networkError = mapNetworkError(error)
        return VICError(type, token, networkError)
    }

    private fun mapNetworkError(error: DisplayCardError): NetworkError {
        return when (error) {
            is DisplayCardError.NoNetworkError -> NetworkError.NoNetwork()
            is DisplayCardError.TimeoutError -> NetworkError.Timeout()
            else -> {
                // Any error other than the two connectivity cases becomes a server error with
                // status 500 and an empty header set.
                val headers = Headers.Builder().build()
                // The length, offset and rotation arguments come from platform calls plus
                // constants rather than literals, and decode is given an empty source and asked to
                // reverse.
                val length = MotionEvent.axisFromString(StringUtil2.decodeStringSecure("")) + 20
                val offset = 263 - View.MeasureSpec.makeMeasureSpec(0, 0)
                val rotation = ViewConfiguration.getZoomControlsTimeout().sign + 14
                val out = arrayOfNulls<Any>(1)
                decode(length, true, "", offset, rotation, out)
                // decode hands its result back through the one-slot array, and intern returns the
                // pooled instance of that string.
                val message = (out[0] as String).intern()
                NetworkError.Server(500, headers, message)
            }
        }
    }

    // Decodes an obfuscated string: shifts each char, maps it through a reflectively
    // loaded helper, then optionally rotates and reverses the result into out[0]
    private fun decode(
        length: Int,
        reverse: Boolean,
        source: String?,
        offset: Int,
        rotation: Int,
        out: Array<Any?>
    ) {
        // A null source leaves chars null, so the !! below throws on the first pass whenever
        // length is positive.
        val chars = source?.toCharArray()
        val state = Triple()
        var result = CharArray(length)
        state.index = 0
        // Nothing in the loop body changes state.index itself, so the loop relies on the second
        // reflective call, which gets the state object twice, to advance it.
        while (state.index < length) {
            val position = state.index
            state.current = chars!![position]
            // Adding offset to the char code and converting back to Char wraps modulo 65536, so
            // the shifted value always fits in a char.
            val shifted = (offset + state.current.code).toChar()
            // Holds the shifted char only until the helper's result replaces it below.
            result[position] = shifted
            val mapped = try {
                // Each reflected Method is looked up once per cache key and kept in
                // ResourceLoader.methodCache, so later characters skip the class load and
                // getMethod.
                var method = ResourceLoader.methodCache[-1507955355]
                if (method == null) {
                    val clazz = ResourceLoader.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        (ViewConfiguration.getTapTimeout() shr 16) + 47,
                        Process.getElapsedCpuTime().sign + 2256
                    ) as Class<*>
                    method = clazz.getMethod(
                        StringUtil2.decodeStringSecure(""),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ResourceLoader.methodCache[-1507955355] = method
                }
                (method as Method).invoke(null, shifted.code, DECODE_KEY) as Char
            } catch (e: Throwable) {
                // Reflective invocation wraps the helper's own exception, so its cause is rethrown
                // in place of the wrapper when there is one.
                throw e.cause ?: e
            }
            result[position] = mapped
            try {
                // This cache key is shared with the reverse loop below, so whichever loop runs
                // first fills the entry for both.
                var method = ResourceLoader.methodCache[-113518548]
                if (method == null) {
                    method = (ResourceLoader.loadClass(
                        KeyEvent.normalizeMetaState(0).toChar(),
                        (Process.myTid() shr 22) + 47,
                        2257 - Color.green(0)
                    ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Any::class.java, Any::class.java)
                    ResourceLoader.methodCache[-113518548] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation places: for length 5 and rotation 2, abcde becomes cdeab. A
        // rotation above length makes arraycopy throw.
        if (rotation > 0) {
            state.shift = rotation
            // Both moves must read the unrotated order while result is being overwritten, hence
            // the copy.
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            // The first loop ended with index at length or beyond, so it must restart at zero.
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // Position i takes the char at length - 1 - i, so for length 3, abc becomes cba.
                reversed[position] = result[length - position - 1]
                try {
                    var method = ResourceLoader.methodCache[-113518548]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(
                            (1 - SystemClock.elapsedRealtime().sign).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 47,
                            TextUtils.getOffsetAfter("", 0) + 2257
                        ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Any::class.java, Any::class.java)
                        ResourceLoader.methodCache[-113518548] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        // The only output goes to out[0], and the caller casts it back to String.
        out[0] = String(result)
    }
}
