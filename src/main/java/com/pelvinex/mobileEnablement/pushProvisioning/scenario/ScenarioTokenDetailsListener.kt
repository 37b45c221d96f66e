/*
 * Wraps a VPTokenDetailsListener so that a test scenario can replace or log token-details results,
 * and chooses the wrapper for a given scenario. The open base class passes both callbacks
 * unchanged to the listener it holds. Subclasses override them to log and substitute errors before
 * calling that same listener. create maps a nullable scenario to a wrapper and falls back to the
 * plain forwarder for null or unlisted scenarios. For one scenario it first builds a status string
 * with decodeString, which runs CharDecoder output through two reflectively loaded methods cached
 * in ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import android.graphics.Color
import android.graphics.PointF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CharDecoder
import java.lang.reflect.Method

/**
 * Subclasses deliver their substituted results through listener.
 */
open class ScenarioTokenDetailsListener(
    val listener: VPTokenDetailsListener
) : VPTokenDetailsListener {

    override fun getTokenDetailsSuccess(vppi: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        listener.getTokenDetailsSuccess(vppi, response)
    }

    override fun getTokenDetailsFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        listener.getTokenDetailsFailure(vppi, error)
    }

    companion object {

        /**
         * XORed with a fixed constant to form the CharDecoder key, and passed unchanged as the
         * third argument of the reflective per-character call.
         */
        private var decodeKey = 6907031168408416112L

        /**
         * Returns -1 for NaN as well as for negatives, because both comparisons are false for NaN,
         * and -0.0f counts as 0.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
            // The first four decoded characters act as a repeating key. The loop starts at index 4
            // and XORs each character with chars[index % 4], and those four are left out of the
            // result. For a 7-char array, indices 4, 5 and 6 pair with 0, 1 and 2.
            val chars = CharDecoder.decode(decodeKey xor 0xACB75BCFCAD48076uL.toLong(), encoded?.toCharArray(), seed)
            val state = CharDecoder()
            state.index = 4
            // The loop body never increments state.index itself, so the loop ends only if the
            // second reflective call advances it.
            while (state.index < chars.size) {
                val index = state.index
                val offset = index - 4
                state.offset = offset
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val position = offset.toLong()
                val key = decodeKey
                val methodCache = ReflectiveLoader.methodCache
                val charValue: Char
                try {
                    // The method is looked up once and cached under a fixed key, and later
                    // characters and later strings reuse it.
                    var method: Any? = methodCache[990525636]
                    if (method == null) {
                        // These platform calls take fixed zero inputs and give fixed results, so
                        // every cache miss loads the same class.
                        val length = PointF.length(0.0f, 0.0f)
                        val length1 = PointF.length(0.0f, 0.0f)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectiveLoader.loadClass(
                            signOf(length),
                            (signOf(length1) + 41506).toChar(),
                            signOf(fraction) + 50
                        ) as Class<*>
                        val longType = java.lang.Long.TYPE
                        method = type.getMethod("d", longType, longType, longType)
                        methodCache.put(990525636, method)
                    }
                    // A static method that takes the XOR result, the position after the four key
                    // characters and the key, and returns the replacement character.
                    charValue = (method as Method).invoke(null, mixed, position, key) as Char
                } catch (t: Throwable) {
                    // Reflection wraps an exception thrown by the target, so the cause is rethrown
                    // to surface the original failure.
                    throw t.cause ?: t
                }
                chars[index] = charValue
                try {
                    var method: Any? = methodCache[-1439467299]
                    if (method == null) {
                        val keyCodeShift = KeyEvent.getMaxKeyCode() shr 16
                        val groupChar = (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        val friction = ViewConfiguration.getScrollFriction()
                        method = (ReflectiveLoader.loadClass(keyCodeShift, groupChar, signOf(friction) + 49) as Class<*>)
                            .getMethod(StringDecoder.decode("19610"), Any::class.java, Any::class.java)
                        methodCache.put(-1439467299, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Skips the four key characters. Exactly four characters give an empty string, and
            // fewer make the String constructor throw.
            out[0] = String(chars, 4, chars.size - 4)
        }

        /**
         * Logs the chosen scenario and never returns null: a null or unlisted scenario yields the
         * plain forwarder.
         */
        fun create(
            scenario: VPTestScenario?,
            listener: VPTokenDetailsListener,
            code: VPSupportedWalletCode
        ): VPTokenDetailsListener = scenario.takeIf { it != null }?.let {
            WalletCodeNames.printLine("${StringDecoder.decode("19611")}$scenario] is initialized")
            when (it) {
                VPTestScenario.GetTokenDetailsFailedWithUnsupportedWallet -> UnsupportedWalletHandler(listener, code)
                VPTestScenario.GetTokenDetailsFailedWithFeatureNotFound -> FeatureNotSupportedHandler(listener, code)
                VPTestScenario.GetTokenDetailsFailedWithTLCMTokenNotFound -> TokenNotFoundListener(listener, code)
                VPTestScenario.GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk -> DetailsNotFoundListener(listener, code)
                // These four scenarios, including the two update-status ones, share the
                // LoggingTokenDetailsListener wrapper without a status argument.
                VPTestScenario.GetTokenDetailsSuccessful,
                VPTestScenario.UpdateTokenStatusSuccessful,
                VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason,
                VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists -> LoggingTokenDetailsListener(listener, code)
                VPTestScenario.GetTokenDetailsSuccessfulWithSuspendStatus -> {
                    // decodeString returns its result through a one-element array, and intern
                    // gives the canonical String instance for the decoded status.
                    val out = arrayOfNulls<Any>(1)
                    decodeString(StringDecoder.decode("19612"), Color.green(0), out)
                    val status = (out[0] as String).intern()
                    LoggingTokenDetailsListener(listener, code, status)
                }
                else -> ScenarioTokenDetailsListener(listener)
            }
        } ?: ScenarioTokenDetailsListener(listener)
    }
}
