/*
 * Reports a verification-not-allowed failure for the owner. It builds a VPError from
 * VerificationNotAllowed through ErrorMapper. It then sends an extended analytics event made of
 * three strings from decrypt plus the error's description and code, and hands the error to the
 * owner's verify-wallet listener. decrypt runs a 16-round transform over two-character blocks, and
 * its round steps come from methods found by reflection and cached in
 * ReflectiveLoader.methodCache. The companion counters are shared by every instance and every
 * call, and each update keeps them in 0..127 through modulo 128.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState2
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import java.lang.reflect.Method

internal class VerifyTokenInGooglePayCoroutine(
    private val owner: VisaVCEHPushProvisioningInterfaceImpl
) {
    suspend fun run(): Unit? {
        // The counter moves by 41 modulo 128, so a stateCounter of 0 gives a tokenIndex of 41.
        tokenIndex = (stateCounter + 41) % 128
        val validation: VPError = ErrorMapper.fromNetworkError(VPErrorType.VerificationNotAllowed)
        // decrypt cuts its output to the given length, and the result is interned so equal strings
        // share one instance.
        val decodedFirst = decrypt(StringUtil2.getString(""), 20 - ImageFormat.getBitsPerPixel(0)).intern()
        val pointLength = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign expression yields 0 and the requested length is 9.
        val decodedSecond = decrypt(
            "",
            9 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        ).intern()
        val description = validation.type.description
        // With no meta bits, normalizeMetaState gives 0, so this string is also cut to 9
        // characters.
        val decodedThird = decrypt("", 9 - KeyEvent.normalizeMetaState(0)).intern()
        AnalyticsReporter.trackExtendedEvent(
            decodedFirst, decodedSecond,
            description, decodedThird, validation.type.code
        )
        // The analytics event has already been sent at this point, so a missing listener only
        // skips the counter updates and the failure callback, and the call returns null instead of
        // Unit.
        val listener: VPVerifyWalletListener = owner.verifyWalletListener ?: return null
        stateCounter = (tokenIndex + 111) % 128
        // The listener receives the owner itself together with the same VPError that was reported
        // to analytics.
        listener.verifyWalletFailure(owner, validation)
        stateCounter = (tokenIndex + 21) % 128
        return Unit
    }

    companion object {
        private var callCounter = 0
        private var callIndex = 1
        private var keyB = '\uED3B'
        private var keyC = '\u7535'
        private var keyD = '\uEFFA'
        private var keyE = '\u3FC2'

        private var stateCounter = 0
        private var tokenIndex = 1

        // Decodes an obfuscated string two chars at a time with a 16-round cipher whose
        // round function and index step are resolved reflectively.
        private fun decrypt(encoded: String?, length: Int): String {
            // A null input leaves chars null, and the !! below then throws a NullPointerException.
            val chars: CharArray?
            if (encoded != null) {
                val counter = callCounter + 99
                callIndex = counter % 128
                chars = encoded.toCharArray()
                if (counter % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                chars = null
            }
            val input = chars!!
            val state = DecodeState2()
            // The output array is sized to the full input, but only the first length characters
            // are returned, so length must not exceed the input size.
            val output = CharArray(input.size)
            state.index = 0
            val block = CharArray(2)
            // The loop ends only through the reflective call at the end of each pass, because it
            // is the only step that receives state and can move state.index.
            while (state.index < input.size) {
                val position = state.index
                val roundCounter = callCounter + 71
                callIndex = roundCounter % 128
                // sum starts at 58224 and drops by 40503 in each of the 16 rounds, ending at 58224
                // - 648048 = -589824, which stays well inside Int range.
                var sum = 58224
                if (roundCounter % 2 == 0) {
                    block[1] = input[position]
                    block[1] = input[position % 1]
                } else {
                    block[0] = input[position]
                    // Each block takes the character at the current index and the one after it, so
                    // the input length has to fit pairs read from each index.
                    block[1] = input[position + 1]
                }
                // The order within a round matters: block[1] is replaced first from block[0], and
                // block[0] is then replaced from the new block[1].
                for (round in 0 until 16) {
                    val second = block[1]
                    val first = block[0]
                    val mixFirst = (first.code + sum) xor
                        ((first.code shl 4) + (keyE.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shiftFirst = first.code ushr 5
                    val keyFirst = keyD
                    val newSecond = try {
                        val methodCache = ReflectiveLoader.methodCache
                        // Both round steps share one cache key, so the first load stores the
                        // method for both steps and every later round and call reuses it.
                        var method = methodCache[-1332471874]
                        if (method == null) {
                            val sizeAndState = View.resolveSizeAndState(0, 0, 0)
                            val loaderLength = PointF.length(0.0f, 0.0f)
                            val loaded = ReflectiveLoader.loadClass(
                                sizeAndState,
                                ((if (loaderLength > 0.0f) 1 else if (loaderLength == 0.0f) 0 else -1) + 41506).toChar(),
                                50 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            val intType = Int::class.java
                            method = loaded.getMethod("", intType, intType, intType, intType)
                            methodCache[-1332471874] = method
                        }
                        (method as Method).invoke(null, second.code, mixFirst, shiftFirst, keyFirst.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method, so the cause
                        // is rethrown to surface the original exception, and the throwable itself
                        // is rethrown only when it has no cause.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[1] = newSecond
                    val currentFirst = block[0]
                    val mixSecond = (newSecond.code + sum) xor
                        ((newSecond.code shl 4) + (keyC.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shiftSecond = newSecond.code ushr 5
                    val keySecond = keyB
                    val newFirst = try {
                        val methodCache = ReflectiveLoader.methodCache
                        var method = methodCache[-1332471874]
                        if (method == null) {
                            val capsMode = TextUtils.getCapsMode(StringUtil2.getString(""), 0, 0)
                            val complexValue = TypedValue.complexToFloat(0)
                            val loaded = ReflectiveLoader.loadClass(
                                capsMode,
                                (41506 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar(),
                                50 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val intType = Int::class.java
                            method = loaded.getMethod("", intType, intType, intType, intType)
                            methodCache[-1332471874] = method
                        }
                        (method as Method).invoke(null, currentFirst.code, mixSecond, shiftSecond, keySecond.code) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[0] = newFirst
                    // The same sum is used by both half-rounds of a round before it is decreased.
                    sum -= 40503
                }
                val outIndex = state.index
                // The transformed pair is written back at the position it was read from, before
                // the state step runs.
                output[outIndex] = block[0]
                output[outIndex + 1] = block[1]
                try {
                    val methodCache = ReflectiveLoader.methodCache
                    // The state step uses its own cache key and takes two Object arguments, both
                    // of which are the same DecodeState2.
                    var method = methodCache[-592173855]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            Color.green(0),
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 41506).toChar(),
                            50 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[-592173855] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Characters at or past length are dropped, for example a 9-character result taken
            // from a longer buffer.
            return String(output, 0, length)
        }
    }
}
