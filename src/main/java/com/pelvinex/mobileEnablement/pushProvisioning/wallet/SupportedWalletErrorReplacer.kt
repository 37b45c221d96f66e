/*
 * Wraps a provisioning listener so that both supported-wallet callbacks end by sending the wrapped
 * listener a failure built from VPErrorType.NoWallets, after logging what was replaced. The
 * failure path passes a NoWallets error straight on and logs any other error first. The success
 * path scans the returned wallets for one matching the configured walletCode before logging. Each
 * log line starts with scenarioName. Some log text comes from decodeStringSecure or from the
 * private decrypt helper, which decodes two characters per step through reflectively loaded
 * methods cached in ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState2
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as ProvisionLogs
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringUtil2
import java.lang.reflect.Method

/**
 * Reports every supported-wallets result to the wrapped listener as a [VPErrorType.NoWallets] failure,
 * logging the result that was replaced for the configured wallet.
 */
class SupportedWalletErrorReplacer(
    listener: VisaPushProvisioningListener,
    code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : ForwardingListener(listener, code) {

    /**
     * Built once from the constructor code. The when has no else, so it is exhaustive over the
     * three codes, and each code maps to its own failed-provisioning scenario name.
     */
    private val scenarioName: String = StringUtil2.decodeStringSecure("20463") +
            when (code) {
                VPSupportedWalletCode.GooglePayPushProvision -> VPTestScenario.GooglePayCardProvisioningFailed.name
                VPSupportedWalletCode.SamsungPayPushProvision -> VPTestScenario.SamsungPayCardProvisioningFailed.name
                VPSupportedWalletCode.VCEHPushProvision -> VPTestScenario.ClickToPayProvisioningFailed.name
            }

    /**
     * Single exit for both callbacks: the error sent is always a fresh NoWallets mapping, never
     * the incoming error or response.
     */
    private fun reportNoWallets(vppi: VisaPushProvisioningInterface) {
        listener.supportedWalletFailure(vppi, ErrorMapper.fromNetworkError(VPErrorType.NoWallets))
    }

    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        // An error that already carries the NoWallets code is forwarded as a new NoWallets error
        // with nothing logged, so no replacement line appears for it.
        if (e.code == VPErrorType.NoWallets.code) {
            reportNoWallets(vppi)
            return
        }

        // Picks the log line by the configured walletCode, not by anything in e. The line records
        // the original code and description next to the NoWallets pair that replaces them.
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> ProvisionLogs.printLine("""${scenarioName}getSupportedWallets: replaced error GOOGLE PAY ${e.code} ${e.description}${StringUtil2.decodeStringSecure("20468")}${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}""")
            VPSupportedWalletCode.SamsungPayPushProvision -> ProvisionLogs.printLine("""${scenarioName}getSupportedWallets: replaced error SAMSUNG PAY ${e.code} ${e.description}${StringUtil2.decodeStringSecure("20467")}${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}""")
            else -> {
                Logger.log(decrypt(StringUtil2.decodeStringSecure("20466"), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 51).intern())
            }
        }
        // Reached for every error other than NoWallets, once the log line is written.
        reportNoWallets(vppi)
    }

    override fun supportedWalletSuccess(
        vppi: VisaPushProvisioningInterface,
        response: VPSupportedWalletResponse
    ) {
        // Set only when a matching wallet that is not NotAvailable has been logged. It decides
        // whether the fallback line below is written.
        var isInTestScenario = false
        // Wallets marked NotAvailable or carrying another code are skipped. For example, with
        // walletCode GooglePayPushProvision and a response holding a Samsung wallet and an
        // available Google wallet, only the Google entry is logged.
        response.wallets.forEach { vpSupportedWallet: VPSupportedWallet ->
            if (vpSupportedWallet.status != VPProvisionStatus.NotAvailable) {
                if (vpSupportedWallet.code == walletCode) {
                    // Branches on the wallet's own code, which equals walletCode here. The logged
                    // line includes the wallet's status name.
                    when (vpSupportedWallet.code) {
                        VPSupportedWalletCode.GooglePayPushProvision -> ProvisionLogs.printLine("""$scenarioName${StringUtil2.decodeStringSecure("20470")}${vpSupportedWallet.status.name}${StringUtil2.decodeStringSecure("20471")}${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}""")
                        VPSupportedWalletCode.SamsungPayPushProvision -> ProvisionLogs.printLine("""$scenarioName${StringUtil2.decodeStringSecure("20470")}${vpSupportedWallet.status.name} with error SAMSUNG PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}""")
                        else -> {
                            Logger.log(decrypt(StringUtil2.decodeStringSecure("20469"), 52 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).intern())
                            // return@forEach ends only this wallet's lambda, so the scan goes on
                            // with the next wallet and the flag is not set for this one.
                            return@forEach
                        }
                    }
                    // Several matching wallets log one line each; the flag just stays true.
                    isInTestScenario = true
                }
            }
        }

        // Also covers an empty wallets list: nothing matched, so a line naming no wallet is logged
        // before the error is sent.
        if (!isInTestScenario) {
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> ProvisionLogs.printLine("""$scenarioName${StringUtil2.decodeStringSecure("20472")}${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}""")
                VPSupportedWalletCode.SamsungPayPushProvision -> ProvisionLogs.printLine("""${scenarioName}getSupportedWallets: replaced success SAMSUNG PAY null with error SAMSUNG PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}""")
                else -> Logger.log(decrypt(StringUtil2.decodeStringSecure("20469"), 99 - AndroidCharacter.getMirror('0').code).intern())
            }
        }
        // Whatever the response held, this method never passes a success on to the wrapped
        // listener.
        reportNoWallets(vppi)
    }

    companion object {
        /**
         * Two key pairs for the two half-rounds: firstShiftKey and firstMixKey feed the update of
         * block[1], and secondShiftKey and secondMixKey feed the update of block[0].
         */
        private val secondMixKey = '\u8d04'
        private val secondShiftKey = '\uf18b'
        private val firstShiftKey = '\u1343'
        private val firstMixKey = '\u1da5'

        /**
         * Decrypts [encrypted] two characters at a time with 16 rounds of a TEA-like cipher whose round
         * function is looked up by reflection, and returns the first [length] characters.
         */
        private fun decrypt(encrypted: String, length: Int): String {
            // Expects an even number of characters, since each pass reads input[position + 1] as
            // well.
            val input = encrypted.toCharArray()
            val state = DecodeState2()
            val output = CharArray(input.size)
            state.position = 0
            val block = CharArray(2)
            // The loop body never changes state.position; termination depends on the reflective
            // call at the end of each pass advancing it.
            while (state.position < input.size) {
                block[0] = input[state.position]
                block[1] = input[state.position + 1]
                // sum restarts for each pair and drops by 40503 after every round, so it is 58224
                // in round one, 17721 in round two and -22782 in round three; Int arithmetic lets
                // it go negative.
                var sum = 58224
                repeat(16) {
                    val right = block[1]
                    val left = block[0]
                    // Only the low 16 bits of the long xor survive toChar, so the upper bits of
                    // the constant have no effect on the key value added here.
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (firstShiftKey.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    // Fetched on every round, though the name is used only when the method is not
                    // cached yet.
                    val methodName = StringUtil2.decodeStringSecure("20464")
                    val newRight = try {
                        val cache = ReflectiveLoader.methodCache
                        // Both half-rounds use key -1332471874. Whichever half misses first loads
                        // the class and stores the Method, and every later lookup from either half
                        // reuses it.
                        var method: Any? = cache[-1332471874]
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val roundClass = ReflectiveLoader.loadClass(
                                packedPositionForGroup.compareTo(0L),
                                (complexToFraction.compareTo(0.0f) + 41506).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 50
                            ) as Class<*>
                            method = roundClass.getMethod(
                                methodName,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1332471874] = method
                        }
                        (method as Method).invoke(null, right.code, leftMix, leftShift, firstMixKey.code) as Char
                    } catch (t: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, or t itself when it has no cause, such as a failed Char cast.
                        throw t.cause ?: t
                    }
                    // block[1] is replaced before the second half, so newRight rather than the old
                    // right drives rightMix and rightShift. Reordering these steps changes the
                    // output.
                    block[1] = newRight
                    val oldLeft = block[0]
                    val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondShiftKey.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft = try {
                        val cache = ReflectiveLoader.methodCache
                        var method: Any? = cache[-1332471874]
                        if (method == null) {
                            val offsetAfter = TextUtils.getOffsetAfter("", 0)
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val roundClass = ReflectiveLoader.loadClass(
                                offsetAfter,
                                (41505 - packedPositionForChild.compareTo(0L)).toChar(),
                                51 - elapsedRealtimeNanos.compareTo(0L)
                            ) as Class<*>
                            method = roundClass.getMethod(
                                methodName,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1332471874] = method
                        }
                        (method as Method).invoke(null, oldLeft.code, rightMix, rightShift, secondMixKey.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // Both halves of the pair are now updated for this round, and sum moves on for
                    // the next round.
                    block[0] = newLeft
                    sum -= 40503
                }
                // Each decoded pair is written to the same positions it was read from.
                output[state.position] = block[0]
                output[state.position + 1] = block[1]
                // Moves the state on to the next pair of characters
                try {
                    val cache = ReflectiveLoader.methodCache
                    // Cached under its own key, apart from the round method. It is looked up by
                    // the name e with two Object parameters and receives state for both.
                    var advance: Any? = cache[-592173855]
                    if (advance == null) {
                        advance = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getTapTimeout() shr 16,
                            (View.resolveSize(0, 0) + 41506).toChar(),
                            50 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>).getMethod("e", Any::class.java, Any::class.java)
                        cache[-592173855] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Returns only the first length characters. A length larger than the input size makes
            // the String constructor throw IndexOutOfBoundsException.
            return String(output, 0, length)
        }
    }

}
