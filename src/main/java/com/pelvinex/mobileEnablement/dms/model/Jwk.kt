/*
 * Holds six nullable string members (use, kid, kty, crv, x, y) as a Serializable data class, with
 * equals, hashCode and copy generated from them. The text toString prints and the three public
 * constants are not literals; the private decode routine rebuilds them. It runs each source
 * character through an added offset, a reflected transform keyed by cipherKey and a reflected step
 * that advances a shared CipherState, then optionally rotates and reverses the result. The
 * companion's init sets cipherKey before any decode call, and toString reuses the same routine for
 * each field label.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflection.MethodCache
import app.strings.StringDecoder
import java.io.Serializable
import java.lang.reflect.Method

/**
 * All six properties default to null, so a key can be built from any subset, and all of them take
 * part in equality, hashCode and copy.
 */
data class Jwk(
    val use: String? = null,
    val kid: String? = null,
    val kty: String? = null,
    val crv: String? = null,
    val x: String? = null,
    val y: String? = null
) : Serializable {

    /**
     * Each field label is decoded again on every call rather than cached, so one toString runs six
     * decode passes; a null field appears as the text "null" because Kotlin string concatenation
     * renders null that way.
     */
    override fun toString(): String {
        val cpuTime = Process.getElapsedCpuTime()
        val useOut = arrayOfNulls<Any>(1)
        // The arguments are computed from platform calls at run time: the first is how many source
        // characters are read, the fourth is added to each character code and the fifth is the
        // left-rotation count.
        decode(
            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 7,
            true,
            "",
            209 - (Process.myTid() shr 22),
            4 - (Process.myTid() shr 22),
            useOut
        )
        // decode always stores a String in out[0], so this cast holds; intern returns the pooled
        // canonical instance.
        val useLabel = (useOut[0] as String).intern()

        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
        val complexValue = TypedValue.complexToFloat(0)
        val kidOut = arrayOfNulls<Any>(1)
        decode(
            7 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1),
            true,
            StringDecoder.decodeStringSecure(""),
            192 - Color.green(0),
            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 2,
            kidOut
        )
        val kidLabel = (kidOut[0] as String).intern()

        val ktyOut = arrayOfNulls<Any>(1)
        decode(
            View.MeasureSpec.getMode(0) + 6,
            true,
            "",
            198 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            View.MeasureSpec.makeMeasureSpec(0, 0) + 2,
            ktyOut
        )
        val ktyLabel = (ktyOut[0] as String).intern()

        val emptyText = StringDecoder.decodeStringSecure("")
        val crvOut = arrayOfNulls<Any>(1)
        decode(
            TextUtils.indexOf(emptyText, '0') + 7,
            true,
            "",
            View.MeasureSpec.makeMeasureSpec(0, 0) + 196,
            2 - (ViewConfiguration.getTapTimeout() shr 16),
            crvOut
        )
        val crvLabel = (crvOut[0] as String).intern()

        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val xOut = arrayOfNulls<Any>(1)
        decode(
            TextUtils.lastIndexOf(emptyText, '0', 0, 0) + 5,
            true,
            StringDecoder.decodeStringSecure(""),
            182 - Gravity.getAbsoluteGravity(0, 0),
            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 3,
            xOut
        )
        val xLabel = (xOut[0] as String).intern()

        val yOut = arrayOfNulls<Any>(1)
        decode(
            (KeyEvent.getMaxKeyCode() shr 16) + 4,
            true,
            "",
            View.MeasureSpec.makeMeasureSpec(0, 0) + 182,
            4 - TextUtils.indexOf(emptyText, emptyText, 0),
            yOut
        )
        val yLabel = (yOut[0] as String).intern()

        // Labels and values alternate in declaration order; the trailing empty string adds
        // nothing.
        return useLabel + use + kidLabel + kid + ktyLabel + kty + crvLabel + crv + xLabel + x + yLabel + y + ""
    }

    /**
     * The companion's properties compile to static fields of Jwk, so this init block runs when Jwk
     * is first initialized, before any toString call can use cipherKey.
     */
    companion object {
        /**
         * Every transform call in decode reads this key, and it is zero until initKey runs.
         */
        private var cipherKey = 0

        @JvmField
        val KEY_FUNC_AUTHENTICITY: String

        @JvmField
        val EC: String

        @JvmField
        val CURVE_256: String

        init {
            // This call must come first, because the transform inside decode takes cipherKey as
            // its second argument and would otherwise receive zero.
            initKey()

            val authenticityLength = 11 - ImageFormat.getBitsPerPixel(0)
            val maxVolume = AudioTrack.getMaxVolume()
            val authenticityOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 193
            val authenticityRotation = (ViewConfiguration.getTapTimeout() shr 16) + 12
            val authenticityOut = arrayOfNulls<Any>(1)
            decode(authenticityLength, true, "", authenticityOffset, authenticityRotation, authenticityOut)
            KEY_FUNC_AUTHENTICITY = (authenticityOut[0] as String).intern()

            val ecLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2
            val ecOffset = 186 - (Process.myPid() shr 22)
            val ecRotation = 2 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val ecOut = arrayOfNulls<Any>(1)
            // This is the only decode call with reverse false, so this string skips the final
            // reversal.
            decode(ecLength, false, StringDecoder.decodeStringSecure(""), ecOffset, ecRotation, ecOut)
            EC = (ecOut[0] as String).intern()

            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val curveLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 5
            val curveOffset = 173 - ExpandableListView.getPackedPositionChild(0L)
            val realtimeNanos = SystemClock.elapsedRealtimeNanos()
            val curveRotation = if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1
            val curveOut = arrayOfNulls<Any>(1)
            decode(curveLength, true, "", curveOffset, curveRotation, curveOut)
            CURVE_256 = (curveOut[0] as String).intern()
        }

        private fun initKey() {
            cipherKey = -870302980
        }

        // Decodes an obfuscated string into out[0]: shifts and transforms each char,
        // then optionally rotates and reverses the result.
        private fun decode(length: Int, reverse: Boolean, source: String?, offset: Int, rotation: Int, out: Array<Any?>) {
            // A null source throws at the !! below, and a source shorter than length throws an
            // index error, so callers must pass at least length characters.
            val encoded = source?.toCharArray()
            val state = CipherState()
            var chars = CharArray(length)
            state.index = 0
            var stepMethodName = StringDecoder.decodeStringSecure("")
            // The loop never increments state.index itself. It ends only because the reflected
            // step method, which is handed state, advances it.
            while (state.index < length) {
                val index = state.index
                state.current = encoded!![index]
                // Adds offset to the raw code and truncates to 16 bits through toChar; for
                // example, offset 3 on code 97 gives code 100.
                val shifted = (offset + state.current.code).toChar()
                chars[index] = shifted
                val methods = MethodCache.methods
                val transformed: Char
                try {
                    // Each reflected Method is looked up once and stored in the shared
                    // MethodCache.methods map under a fixed integer key. Later iterations, later
                    // calls and the reversal loop reuse it.
                    var transform = methods[-1507955355]
                    if (transform == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val transformClass = MethodCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2257
                        ) as Class<*>
                        transform = transformClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1507955355] = transform
                    }
                    transformed = (transform as Method).invoke(null, shifted.code, cipherKey) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                    // cause hands the caller the underlying exception, or the throwable itself
                    // when it has no cause.
                    throw e.cause ?: e
                }
                // The transformed char overwrites the shifted one stored just above.
                chars[index] = transformed
                try {
                    var step = methods[-113518548]
                    if (step == null) {
                        step = (MethodCache.loadClass(
                            (TextUtils.lastIndexOf(StringDecoder.decodeStringSecure(""), '0', 0, 0) + 1).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 48,
                            2257 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>).getMethod(stepMethodName, Any::class.java, Any::class.java)
                        methods[-113518548] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                stepMethodName = StringDecoder.decodeStringSecure("")
            }
            // Rotates left by rotation, so the first shift characters move to the end; for
            // example, "abcde" with rotation 2 becomes "cdeab". A rotation larger than length
            // makes arraycopy throw, and zero or negative values skip this step.
            if (rotation > 0) {
                state.shift = rotation
                // Rotating in place would overwrite characters still needed, so both copies read
                // from this snapshot.
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Reversal happens after rotation, and the order matters: "abcde" rotated by 2 and
            // then reversed gives "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    // Fills each position from its mirror at the far end; as in the main loop,
                    // index advances only through the step call.
                    reversed[index] = chars[length - index - 1]
                    try {
                        val methods = MethodCache.methods
                        var step = methods[-113518548]
                        if (step == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            step = (MethodCache.loadClass(
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                                (Process.myTid() shr 22) + 47,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2257
                            ) as Class<*>).getMethod(stepMethodName, Any::class.java, Any::class.java)
                            methods[-113518548] = step
                        }
                        (step as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The buffer is swapped for the reversed one, which is why chars is a var.
                chars = reversed
            }
            // A length of zero yields an empty string without calling any reflected method.
            out[0] = String(chars)
        }
    }
}
