/*
 * Routes a supported-wallet provisioning request. With a device session present, a Samsung Pay
 * push-provision request opens the spinner activity with the session, and any other request
 * decrypts a message and writes it to the logger. The private decrypt routine works through its
 * input one character pair at a time, with sixteen rounds per pair. Its mixing step and its index
 * advance are methods found through ReflectiveLoader and kept in that loader's shared methodCache.
 * The decrypted text comes back through a one-element array instead of a return value.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.WalletCodeProvider
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletCodeItem
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.math.sign

class SamsungPayRequestHandler : ProvisioningRequestHandler<WalletCodeProvider, SupportedWalletCodeItem> {

    override suspend fun handleProvisionRequest(item: SupportedWalletCodeItem) {
        // Without a device session the request is dropped: there is no log and no spinner.
        val session = WalletSessionHolder.device ?: return

        // Only Samsung Pay push provisioning launches the spinner activity; other wallets are logged
        if (item.request == VPSupportedWalletCode.SamsungPayPushProvision) {
            launchSpinner(
                session,
                VPSupportedWalletCode.SamsungPayPushProvision.name,
                null,
                null,
                StringDecoder.decodeStringSecure("19803")
            )
        } else {
            // This one-slot array is decrypt's output parameter, and slot 0 holds the String once
            // the call returns.
            val result = arrayOfNulls<Any>(1)
            // The second argument is how many decoded chars to keep. It must not exceed the
            // decoded text's length, or the String constructor at the end of decrypt throws.
            decrypt(StringDecoder.decodeStringSecure("19805"), (ViewConfiguration.getEdgeSlop() shr 16) + 26, result)
            Logger.log((result[0] as String).intern())
        }
    }

    /**
     * Supplies the application context from the in-app SDK config. Its caller in this class passes
     * null for the card name and the last four digits.
     */
    private fun launchSpinner(
        session: CardModel.CardDetails,
        walletId: String?,
        cardName: String?,
        lastFour: String?,
        provisionType: String?) {
        SpinnerActivity.launch(
            VisaInAppCoreInterfaceFactory
                .visaInAppSdkConfigInterface
                .getApplicationContext(),
            session,
            walletId,
            cardName,
            lastFour,
            provisionType
        )
    }

    /**
     * The ADD keys are narrowed and added into each round's shift term. The MIX keys are passed as
     * the last argument to the reflective mixing method.
     */
    private companion object {
        private const val FIRST_MIX_KEY = '\uFF25'
        private const val SECOND_ADD_KEY = '\uE9F0'
        private const val FIRST_ADD_KEY = '\uD129'
        private const val SECOND_MIX_KEY = '\u2692'

        // Decodes character pairs with 16 mixing rounds each; the round function is looked up reflectively
        private fun decrypt(encoded: String, length: Int, out: Array<Any?>) {
            val input = encoded.toCharArray()
            val state = CipherState()
            val output = CharArray(input.size)
            // state.index marks the pair being decoded. It starts at 0 and changes only through
            // the reflective advance call below, so that call must move it forward for the loop to
            // end.
            state.index = 0
            val block = CharArray(2)
            while (state.index < input.size) {
                val start = state.index
                block[0] = input[start]
                // Input is read two chars at a time, so an odd-length input makes this read throw
                // ArrayIndexOutOfBoundsException.
                block[1] = input[start + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, ending at
                // 58224 - 16*40503 = -589824 with no Int overflow.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (FIRST_ADD_KEY.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val methodCache = ReflectiveLoader.methodCache
                    val newRight = try {
                        // Both half-rounds share cache key -1332471874. After the first miss loads
                        // and stores the method, later lookups reuse it.
                        var mix = methodCache[-1332471874]
                        if (mix == null) {
                            val loaded = ReflectiveLoader.loadClass(
                                TextUtils.indexOf("", "", 0, 0),
                                (41506 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                50 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            mix = loaded.getMethod(
                                "b",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache[-1332471874] = mix
                        }
                        (mix as Method).invoke(null, right.code, mixedLeft, shiftedLeft, FIRST_MIX_KEY.code) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps an exception thrown by the target in
                        // InvocationTargetException, and rethrowing the cause surfaces the
                        // original error. Failures with no cause are rethrown unchanged.
                        throw t.cause ?: t
                    }
                    // The new right half is stored before the second half-round, which mixes the
                    // old left half with this updated right half.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (SECOND_ADD_KEY.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        var mix = methodCache[-1332471874]
                        if (mix == null) {
                            val repeatTimeout = ViewConfiguration.getKeyRepeatTimeout() shr 16
                            val classChar = (41506 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ReflectiveLoader.loadClass(
                                repeatTimeout,
                                classChar,
                                50 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            mix = loaded.getMethod(
                                "b",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache[-1332471874] = mix
                        }
                        (mix as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, SECOND_MIX_KEY.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                // After 16 rounds the pair is written back at the same offset, so output is the
                // same length as input.
                output[state.index] = block[0]
                output[state.index + 1] = block[1]
                try {
                    val methodCache = ReflectiveLoader.methodCache
                    // The advance method is invoked statically with the state object as both
                    // arguments. Its effect on state.index decides which pair is decoded next.
                    var advance = methodCache[-592173855]
                    if (advance == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        advance = (ReflectiveLoader.loadClass(
                            uptimeMillis.sign - 1,
                            (Color.red(0) + 41506).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 50
                        ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19804"), Any::class.java, Any::class.java)
                        methodCache[-592173855] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only the first length chars are returned, and any decoded chars past that point are
            // dropped.
            out[0] = String(output, 0, length)
        }
    }
}
