/*
 * Reports that wallet verification is not allowed: it builds a mapped error, sends an analytics
 * event whose labels are decoded at run time, and passes the error to the implementation's
 * verify-wallet listener if one is set. The decoder in the companion turns an encoded string into
 * text two chars per block over 16 rounds. The round function and the cursor step come from
 * methods fetched reflectively and kept in a shared cache keyed by integers.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import java.lang.reflect.Method

internal class VisaVCEHPushProvisioningInterfaceImplVerifyTokenInGooglePay(
    private val impl: VisaVCEHPushProvisioningInterfaceImpl
) {
    suspend fun invokeSuspend(): Unit? {
        // The error is identical on every call, and its type supplies both the description and the
        // numeric code sent to analytics below.
        val error = ErrorMapper.fromNetworkError(VPErrorType.VerificationNotAllowed)
        val source = decrypt("", 21 - ((Process.getThreadPriority(0) + 20) shr 6)).intern()
        val encoded = StringUtil2.decode("")
        // Drawable.resolveOpacity returns its first argument when both are equal, so this length
        // is 0 + 9 = 9; the category below also uses 9 because normalizeMetaState(0) yields 0.
        val event = decrypt(encoded, Drawable.resolveOpacity(0, 0) + 9).intern()
        val description = error.type.description
        val category = decrypt(encoded, KeyEvent.normalizeMetaState(0) + 9).intern()
        AnalyticsReporter.trackExtendedEvent(
            source,
            event,
            description,
            category,
            error.type.code
        )
        // Analytics is sent before this check, so the event is recorded even when no listener is
        // registered; in that case the method returns null instead of Unit.
        val listener: VPVerifyWalletListener? = impl.verifyWalletListener
        if (listener == null) {
            return null
        }
        listener.verifyWalletFailure(impl, error)
        return Unit
    }

    companion object {
        /**
         * KEY_1 and KEY_3 go to the round method unchanged, while KEY_0 and KEY_2 are XORed with a
         * fixed long and narrowed to a char before being added to the shifted half.
         */
        private const val KEY_0 = '\u1a65'
        private const val KEY_1 = '\uc1db'
        private const val KEY_2 = '\u3808'
        private const val KEY_3 = '\u49e1'

        /**
         * Integer keys into ReflectiveLoader.methodCache; both half-rounds use the first key, so
         * the second half normally finds the method the first half stored.
         */
        private const val ROUND_METHOD_KEY = -1332471874
        private const val ADVANCE_METHOD_KEY = -592173855

        // Rethrows the cause of a failed reflective call when there is one.
        private inline fun <T> unwrapCause(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * Looks up the method cached under key and calls load only on a miss, storing the result;
         * because the cache is shared through ReflectiveLoader, each distinct method needs its own
         * key.
         */
        private fun cachedMethod(key: Int, load: () -> Method): Method {
            val cache = ReflectiveLoader.methodCache
            var method = cache[key]
            if (method == null) {
                method = load()
                cache[key] = method
            }
            return method as Method
        }

        // Decodes a string two chars at a time in 16 rounds; each half-round is computed by a reflectively loaded method.
        private fun decrypt(encoded: String, length: Int): String {
            // Chars are read in pairs at position and position + 1, so the input is expected to
            // hold an even number of chars.
            val input = encoded.toCharArray()
            val state = CipherState()
            val output = CharArray(input.size)
            state.position = 0
            val block = CharArray(2)
            while (state.position < input.size) {
                val position = state.position
                block[0] = input[position]
                block[1] = input[position + 1]
                // sum starts at 58224 and drops by 40503 after each round, giving 17721 after
                // round one and -22782 after round two; negative values are carried straight into
                // the mixing.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Each half-round adds sum to one half and XORs that with its left-shifted
                    // copy plus a key; the reflective method combines this with the other half and
                    // the half shifted right by 5.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (KEY_0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val methodName = StringUtil2.decode("")
                    val newRight = unwrapCause {
                        val method = cachedMethod(ROUND_METHOD_KEY) {
                            (ReflectiveLoader.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 1,
                                (Process.getGidForName("") + 41507).toChar(),
                                51 - SystemClock.elapsedRealtime().compareTo(0L)
                            ) as Class<*>).getMethod(
                                methodName,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }
                        method.invoke(null, right.code, mixedLeft, left.code ushr 5, KEY_1.code) as Char
                    }
                    // The new right half is stored before the left half is mixed, so the second
                    // half-round uses the updated value.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (KEY_2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val newLeft = unwrapCause {
                        val method = cachedMethod(ROUND_METHOD_KEY) {
                            (ReflectiveLoader.loadClass(
                                ViewConfiguration.getMaximumFlingVelocity() shr 16,
                                (View.resolveSizeAndState(0, 0, 0) + 41506).toChar(),
                                49 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod(
                                methodName,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }
                        method.invoke(null, currentLeft.code, mixedRight, newRight.code ushr 5, KEY_3.code) as Char
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val outputPosition = state.position
                output[outputPosition] = block[0]
                output[outputPosition + 1] = block[1]
                // Nothing else changes state.position, so this reflective call is what advances
                // the cursor and lets the loop end.
                unwrapCause {
                    val method = cachedMethod(ADVANCE_METHOD_KEY) {
                        (ReflectiveLoader.loadClass(
                            ViewConfiguration.getJumpTapTimeout() shr 16,
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41506).toChar(),
                            50 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                    }
                    method.invoke(null, state, state)
                }
            }
            // Only the first length chars are kept, which drops any padding from the final
            // two-char block; length must not exceed the input size.
            return String(output, 0, length)
        }
    }
}
