/*
 * Handles a failed supported-wallets fetch caused by an empty encrypted payload. run dismisses the
 * optional fetch listener, builds an error from VPErrorType.EmptyEncryptedPayload, produces three
 * text labels through decryptString, logs them to AnalyticsReporter with the error's description
 * and code, and then reports the failure to the owner's listener. decryptString turns an encoded
 * string into plain text character by character. It uses methods loaded by reflection and cached
 * in ReflectiveLoader.methodCache, and a shared BlockDecodeState that holds the loop index.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import java.lang.reflect.Method

/**
 * Wraps the failure path for one fetch. The listener may be null, and owner supplies the listener
 * that receives the final failure callback.
 */
internal class FetchSupportedWalletsCoroutine(
    /**
     * @property fetchWalletListener The FetchWalletListener implementation
     */
    private val fetchWalletListener: FetchWalletListener?,
    private val owner: VisaVCEHPushProvisioningInterfaceImpl
) {

    /**
     * The listener is dismissed before anything is logged, and the failure callback on the owner's
     * listener comes last, after analytics.
     */
    fun run() {
        // Notify the fetch listener, then log and report the empty-payload failure
        if (fetchWalletListener != null) {
            fetchWalletListener.onDismiss()
        }

        // The error is built from an empty-payload error type, and its type later supplies both
        // the logged description and the logged code.
        val error = ErrorMapper.fromNetworkError(
            VPErrorType.EmptyEncryptedPayload
        )
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // Each label is interned so that equal text shares one pooled String instance. The length
        // argument is 18 plus the sign of the zoom controls timeout, so a positive timeout gives a
        // length of 19.
        val firstLabel = decryptString(
            TextUtils.getCapsMode("", 0, 0) + 18,
            ExpandableListView.getPackedPositionGroup(0L) + 219,
            StringDecoder.decode(""),
            false,
            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 18
        ).intern()
        val secondLabel = decryptString(
            ExpandableListView.getPackedPositionChild(0L) + 13,
            (Process.myPid() shr 22) + 206,
            "",
            true,
            TextUtils.getCapsMode("", 0, 0) + 21
        ).intern()
        val description = error.type.description
        val minVolume = AudioTrack.getMinVolume()
        val thirdLabel = decryptString(
            7 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
            TextUtils.indexOf("", "", 0, 0) + 218,
            StringDecoder.decode(""),
            true,
            ImageFormat.getBitsPerPixel(0) + 10
        ).intern()
        AnalyticsReporter.logError(
            firstLabel,
            secondLabel,
            description,
            thirdLabel,
            error.type.code
        )
        // The failure goes to owner.listener, not to fetchWalletListener, which only received
        // onDismiss.
        owner.listener.supportedWalletFailure(owner, error)
    }

    companion object {
        /**
         * Passed as the second argument to the reflectively loaded per-character transform.
         */
        private const val xorSeed = -845744211

        /**
         * Produces length characters. For each one, charOffset is added to the source character
         * and the reflective transform is applied. The result is then rotated left by rotation and
         * reversed if reverse is set. encoded must have at least length characters whenever length
         * is positive, because chars!! and the indexed read fail otherwise.
         */
        private fun decryptString(
            rotation: Int, charOffset: Int, encoded: String?, reverse: Boolean, length: Int
        ): String {
            try {
                val chars = encoded?.toCharArray()
                val state = BlockDecodeState()
                var result = CharArray(length)
                // The loop reads its position from state.index, so the counter lives in the shared
                // state object rather than in a local variable.
                state.index = 0

                while (true) {
                    val position = state.index
                    // The same looked-up name is used to find the method that advances the index.
                    val methodName = StringDecoder.decode("")
                    // Once every position has been filled, the post-processing runs and the string
                    // is returned. This check is the loop's only exit.
                    if (position >= length) {
                        // Rotation moves the first shift characters to the end. With length 5 and
                        // rotation 2, "abcde" becomes "cdeab". The arraycopy calls throw if
                        // rotation exceeds length.
                        if (rotation > 0) {
                            state.shift = rotation
                            val temp = CharArray(length)
                            System.arraycopy(result, 0, temp, 0, length)
                            System.arraycopy(temp, 0, result, length - state.shift, state.shift)
                            System.arraycopy(temp, state.shift, result, 0, length - state.shift)
                        }

                        // This loop ends only because the reflective call advances state.index.
                        // Without that call, reverseIndex would stay the same forever.
                        if (reverse) {
                            val reversed = CharArray(length)
                            state.index = 0
                            while (state.index < length) {
                                val reverseIndex = state.index
                                reversed[reverseIndex] = result[length - reverseIndex - 1]
                                try {
                                    val cache = ReflectiveLoader.methodCache
                                    // The looked-up method is stored under a fixed integer key, so
                                    // the reflective class load and getMethod run only on the
                                    // first use.
                                    var advance = cache[795766463]
                                    if (advance == null) {
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        advance = (ReflectiveLoader.loadClass(
                                            ViewConfiguration.getScrollBarSize() shr 8,
                                            (41506 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                            50 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                        ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                                        cache[795766463] = advance
                                    }
                                    // Advances the state's index
                                    (advance as Method).invoke(null, state, state)
                                } catch (catchThrowable: Throwable) {
                                    // Reflective invoke wraps exceptions thrown by the target.
                                    // Rethrowing the cause lets the underlying exception propagate
                                    // instead of the wrapper.
                                    val cause = catchThrowable.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw catchThrowable
                                }
                            }
                            result = reversed
                        }
                        return String(result)
                    }

                    // The source character is kept in the shared state for the advance method,
                    // which receives the state.
                    state.sourceChar = chars!![position]
                    // With charOffset 219, the character 'A' (code 65) becomes the character with
                    // code 284 before it is transformed.
                    val shifted = (charOffset + state.sourceChar.code).toChar()
                    result[position] = shifted
                    val cache = ReflectiveLoader.methodCache
                    val transformed: Char
                    try {
                        var transform = cache[1623683776]
                        if (transform == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ReflectiveLoader.loadClass(
                                Color.green(0),
                                (41506 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                50 - View.MeasureSpec.getSize(0)
                            ) as Class<*>
                            transform = loaded.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1623683776] = transform
                        }
                        // The transform receives the shifted code and xorSeed, and its Char result
                        // overwrites the shifted value at this position.
                        transformed = (transform as Method).invoke(null, shifted.code, xorSeed) as Char
                    } catch (catchThrowable: Throwable) {
                        val cause = catchThrowable.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw catchThrowable
                    }
                    result[position] = transformed

                    try {
                        // The same cache entry as in the reversal loop is used, so whichever path
                        // loads it first serves both paths.
                        var advance = cache[795766463]
                        if (advance == null) {
                            advance = (ReflectiveLoader.loadClass(
                                TextUtils.getCapsMode(StringDecoder.decode(""), 0, 0),
                                (41506 - View.MeasureSpec.getSize(0)).toChar(),
                                Color.alpha(0) + 50
                            ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                            cache[795766463] = advance
                        }
                        // Advances the state's index
                        (advance as Method).invoke(null, state, state)
                    } catch (catchThrowable: Throwable) {
                        val cause = catchThrowable.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw catchThrowable
                    }
                }
            } catch (catchThrowable: Throwable) {
                // Any failure, including an unwrapped reflective cause, is rethrown unchanged to
                // run.
                throw catchThrowable
            }
        }
    }
}
