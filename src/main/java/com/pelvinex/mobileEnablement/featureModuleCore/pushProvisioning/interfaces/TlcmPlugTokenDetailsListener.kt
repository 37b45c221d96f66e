/*
 * Bridges a token-details callback to a VPTokenDetailsListener: on success it logs an analytics
 * event and passes the token list to impl.handleTokenDetails, and on failure it removes the wallet
 * from impl.supportedWalletMap, maps the TLCMPlugError, logs a detailed event and forwards the
 * mapped error. Each event name is rebuilt at call time by decodeString, which transforms an
 * encoded string char by char using methods loaded by reflection and cached in
 * ReflectiveLoader.methodCache, then optionally rotates and reverses the result. The decoded text
 * comes back through a one-element array rather than a return value.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.feature.DetailsCallback
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TokenDetailList
import java.lang.reflect.Method

class TlcmPlugTokenDetailsListener(
    private val request: VPTokenDetailsRequest,
    private val impl: VisaVCEHPushProvisioningInterfaceImpl,
    private val updatedListener: VPTokenDetailsListener
) : DetailsCallback {
    companion object {
        /**
         * Fixed second argument passed with every shifted char to the reflectively loaded mix
         * method.
         */
        private val charKey: Int = -845744281

        /**
         * Restores an encoded string: each char is shifted and mixed with [charKey],
         * then the result is optionally rotated and reversed.
         */
        private fun decodeString(rotation: Int, shift: Int, encoded: String, reverse: Boolean, length: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            // Shared cursor: the index, the current char and the rotation offset live here, and
            // the step method receives this object as both of its arguments.
            val state = BlockDecodeState()
            var result = CharArray(length)
            state.index = 0
            var stepName: String
            // Nothing in this loop increments state.index; it ends only once the step method
            // invoked below has advanced the index to length.
            while (true) {
                val position = state.index
                // Recomputed on each pass; it becomes the method name looked up for the step
                // method.
                stepName = StringUtil2.decode("")
                if (position >= length) break
                state.current = chars[position]
                // Adds shift to the char code and truncates to 16 bits, so 'a' (97) with shift 3
                // becomes 'd' (100).
                val shifted = (shift + state.current.code).toChar()
                result[position] = shifted
                val cache = ReflectiveLoader.methodCache
                val mixed = try {
                    // The method is resolved once and stored under this key; later chars and later
                    // calls reuse the cached Method.
                    var mixMethod = cache[1623683776]
                    if (mixMethod == null) {
                        val owner = ReflectiveLoader.loadClass(
                            KeyEvent.getDeadChar(0, 0),
                            (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 50
                        ) as Class<*>
                        mixMethod = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1623683776] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause of a reflective failure, such as an
                    // InvocationTargetException's target, so callers see the original exception.
                    throw e.cause ?: e
                }
                result[position] = mixed
                try {
                    var stepMethod = cache[795766463]
                    if (stepMethod == null) {
                        stepMethod = (ReflectiveLoader.loadClass(
                            TextUtils.indexOf("", '0', 0) + 1,
                            (TextUtils.indexOf("", "") + 41506).toChar(),
                            50 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>).getMethod(stepName, Any::class.java, Any::class.java)
                        cache[795766463] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation, which must not exceed length or arraycopy throws; for
            // "abcde" and rotation 2 the first two chars move to the end, giving "cdeab".
            if (rotation > 0) {
                state.offset = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.offset, state.offset)
                System.arraycopy(copy, state.offset, result, 0, length - state.offset)
            }
            // Fills reversed from the end of result, again advancing only through the step method,
            // then swaps it in.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = result[length - position - 1]
                    try {
                        val cache = ReflectiveLoader.methodCache
                        var stepMethod = cache[795766463]
                        if (stepMethod == null) {
                            stepMethod = (ReflectiveLoader.loadClass(
                                View.getDefaultSize(0, 0),
                                (41506 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                50 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>).getMethod(stepName, Any::class.java, Any::class.java)
                            cache[795766463] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The result goes into out[0]; callers read it back and cast it to String.
            out[0] = String(result)
        }
    }

    override fun getTokenDetailsFailure(error: TLCMPlugError): Unit {
        // Drops this wallet code's entry from supportedWalletMap before any reporting.
        this.impl.supportedWalletMap.remove(this.request.walletCode)
        val cause = ErrorMapper.fromResult(error)
        val trackDetailedEvent = AnalyticsReporter
        val decoded = arrayOfNulls<Any>(1)
        decodeString(1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), (ViewConfiguration.getJumpTapTimeout() shr 16) + 284, "", false, TextUtils.indexOf(StringUtil2.decode(""), '0') + 19, decoded)
        val decodedText = decoded[0]
        val decodeWalletCode = ProvisionStatusChecker.decodeWalletCode(this.request.walletCode)
        val code: String = cause.code
        // Sends the interned event name with the mapped error's code and description and the
        // decoded wallet code; the mapped error then goes to updatedListener.
        trackDetailedEvent.trackDetailedEvent((decodedText as String).intern(), code, cause.description, decodeWalletCode)
        this.updatedListener.getTokenDetailsFailure(this.impl, cause)
    }

    override fun getTokenDetailsSuccess(details: TokenDetailList): Unit {
        val trackEvent = AnalyticsReporter
        val decoded = arrayOfNulls<Any>(1)
        decodeString(ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 1, Process.getElapsedCpuTime().compareTo(0L) + 283, "", false, ExpandableListView.getPackedPositionChild(0L) + 19, decoded)
        val decodedText = decoded[0]
        val decodeWalletCode = ProvisionStatusChecker.decodeWalletCode(this.request.walletCode)
        trackEvent.trackEvent((decodedText as String).intern(), decodeWalletCode)
        // Unlike the failure path, supportedWalletMap is left unchanged and updatedListener is
        // handed to handleTokenDetails rather than called here.
        this.impl.handleTokenDetails(details, this.updatedListener, this.request.walletCode)
    }
}
