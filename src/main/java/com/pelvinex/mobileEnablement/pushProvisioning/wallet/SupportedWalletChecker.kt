/*
 * Wraps a push-provisioning listener so that the supported-wallet callbacks for one wallet code
 * are printed or logged and then replaced. The success and failure overrides both emit a status
 * line, through WalletCodeNames.printLine for GooglePayPushProvision and SamsungPayPushProvision
 * or through Logger.log for any other code, and then call reportSupportedWallets. That method
 * hands listener a success response holding one NotInstalled entry for walletCode, so listener
 * receives supportedWalletSuccess on both paths. Text constants come from the companion's decrypt,
 * which runs each character through two step methods that are loaded reflectively and cached in
 * ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

/**
 * Intercept, display, and report wallet status for a single supported wallet. Used as a decorator
 * to intercept the supported wallet callback from VPPI and report the wallet as not installed,
 * providing a list of supported wallets with just the one specified wallet.
 *
 * @param listener - the real listener to forward to
 * @param code - the specific wallet to check, out of supported wallets
 */
internal class SupportedWalletChecker(
    listener: VisaPushProvisioningListener,
    code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) :
    ForwardingListener(listener, code) {
    /**
     * Prefix for every printed status line, fixed once at construction from the constructor's
     * code. The two push-provision codes use their matching VPTestScenario failure names, and
     * every other code takes a decrypted constant.
     */
    private val walletLabel: String = when (code) {
        VPSupportedWalletCode.GooglePayPushProvision -> "" + VPTestScenario.GooglePayCardProvisioningFailed.name
        VPSupportedWalletCode.SamsungPayPushProvision -> "" + VPTestScenario.SamsungPayCardProvisioningFailed.name
        else -> decrypt(StringUtil2.decode(""), TextUtils.indexOf(StringUtil2.decode(""), '0', 0, 0) + 43118).intern()
    }

    /**
     * Builds the replacement response that is forwarded on both the success and failure paths, so
     * listener never sees the wallet list reported by the interface.
     */
    private fun reportSupportedWallets(
        vppi: VisaPushProvisioningInterface,
        code: VPSupportedWalletCode
    ) {
        // Only GooglePayPushProvision selects the first decrypted constant.
        // SamsungPayPushProvision and every other code share the second one.
        val installed = if (code == VPSupportedWalletCode.GooglePayPushProvision) {
            decrypt("", Color.rgb(0, 0, 0) + 16834545).intern()
        } else {
            decrypt(StringUtil2.decode(""), 19697 - Color.red(0)).intern()
        }
        // return a modified result with the right wallet, not installed
        val wallets = mutableListOf(
            VPSupportedWallet(
                walletCode,
                VPProvisionStatus.NotInstalled,
                installed,
                VPReason(decrypt("", Color.rgb(0, 0, 0) + 16792565).intern()),
                decrypt("", KeyEvent.keyCodeFromString(StringUtil2.decode("")) + 64609).intern()
            )
        )

        // The response always holds exactly one entry, whatever the incoming response or error
        // contained.
        val result = VPSupportedWalletResponse(wallets)
        // Forwarded as a success even when the call came from supportedWalletFailure, so the error
        // itself is not passed on to listener.
        listener.supportedWalletSuccess(vppi, result)
    }

    /**
     * The error's code and description are only printed here. Afterwards the failure becomes a
     * NotInstalled success through reportSupportedWallets.
     */
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                WalletCodeNames.printLine(
                    walletLabel + StringUtil2.decode("") + e.code + " " + e.description + "" +
                        VPProvisionStatus.NotInstalled.name
                )
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                WalletCodeNames.printLine(
                    walletLabel + StringUtil2.decode("") + e.code + " " + e.description + "" +
                        VPProvisionStatus.NotInstalled.name
                )
            }
            else -> {
                // Codes other than the two push-provision ones get a log entry instead of a
                // printed line.
                Logger.log(decrypt("", 60961 - TypedValue.complexToFloat(0).compareTo(0.0f)).intern())
            }
        }
        // Runs after every branch, so the replacement response is sent whichever code is being
        // checked.
        reportSupportedWallets(vppi, walletCode)
    }

    /**
     * Prints one line for each entry that matches walletCode and is not NotInstalled, prints a
     * fallback line if there was no such entry, and then replaces the response.
     */
    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        var reported = false

        // An empty wallet list skips the loop, leaving reported false, so the fallback line is
        // printed. Duplicate matching entries each print their own line.
        for (wallet in response.wallets) {
            // Entries already NotInstalled and entries for other wallets produce no output and do
            // not count as reported.
            if (wallet.status == VPProvisionStatus.NotInstalled || wallet.code != walletCode) {
                continue
            }
            when (wallet.code) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    WalletCodeNames.printLine(
                        walletLabel + StringUtil2.decode("") + wallet.status.name + "" +
                            VPProvisionStatus.NotInstalled.name
                    )
                }
                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    WalletCodeNames.printLine(
                        walletLabel + StringUtil2.decode("") + wallet.status.name + "" +
                            VPProvisionStatus.NotInstalled.name
                    )
                }
                else -> {
                    // This branch can only be reached when walletCode is neither push-provision
                    // code. The continue skips the reported flag, so the fallback below also runs.
                    Logger.log(decrypt("", 60961 - View.resolveSize(0, 0)).intern())
                    continue
                }
            }
            reported = true
        }
        // no installed wallet matched the checked one
        if (!reported) {
            // Example: a response whose only GooglePayPushProvision entry is NotInstalled leaves
            // reported false, so this prints walletLabel followed by the NotInstalled name.
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    WalletCodeNames.printLine(walletLabel + "" + VPProvisionStatus.NotInstalled.name)
                }
                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    WalletCodeNames.printLine(walletLabel + StringUtil2.decode("") + VPProvisionStatus.NotInstalled.name)
                }
                else -> {
                    Logger.log(
                        decrypt("", TextUtils.indexOf(StringUtil2.decode(""), StringUtil2.decode(""), 0, 0) + 60961).intern()
                    )
                }
            }
        }
        // Called whether or not a line was printed, so the real status seen above never reaches
        // listener.
        reportSupportedWallets(vppi, walletCode)
        return
    }

    companion object {
        /**
         * XORed at each step with a second literal to form the mask applied to every transformed
         * character value.
         */
        private const val DECODE_MASK = -1166189281399540095L

        /**
         * Decodes a scrambled string with the given key, using step functions that are
         * loaded reflectively and cached.
         */
        private fun decrypt(data: String, key: Int): String {
            // Two passes over the input: the first turns each character into a masked long, and
            // the second narrows those longs back into characters.
            val chars = data.toCharArray()
            // The state carries the key and the current index, and both step methods receive it as
            // their two object arguments.
            val state = DecodeState6()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // The loop never increments state.index itself and ends only because the advance step
            // moves it forward.
            while (state.index < chars.size) {
                val index = state.index
                val methodCache = ReflectiveLoader.methodCache
                val value = try {
                    // Looked up in the shared cache first, so the reflective class load and
                    // getMethod run only on the first miss.
                    var transform = methodCache[2118262480]
                    if (transform == null) {
                        transform = (ReflectiveLoader.load(
                            KeyEvent.keyCodeFromString(""),
                            (ImageFormat.getBitsPerPixel(0) + 41507).toChar(),
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 49
                        ) as Class<*>).getMethod(
                            StringUtil2.decode(""),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache[2118262480] = transform
                    }
                    (transform as Method).invoke(null, chars[index].code, state, state) as Long
                } catch (t: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause surfaces the original
                    // exception, or t itself when there is no cause.
                    throw t.cause ?: t
                }
                // The two literals are combined first, so each value is XORed with a single fixed
                // mask.
                values[index] = value xor (DECODE_MASK xor 0x5f0fa6fe9cebb634L)
                try {
                    var advance = methodCache[-1497967375]
                    if (advance == null) {
                        advance = (ReflectiveLoader.load(
                            ViewConfiguration.getLongPressTimeout() shr 16,
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41506).toChar(),
                            Color.argb(0, 0, 0, 0) + 50
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                        methodCache[-1497967375] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            val result = CharArray(length)
            // Reset because the first pass left the index at the end of the array.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Only the low 16 bits survive narrowing. For example, a value of 0x10041 becomes
                // 0x41, the character 'A'.
                result[index] = values[index].toInt().toChar()
                try {
                    val methodCache = ReflectiveLoader.methodCache
                    var advance = methodCache[-1497967375]
                    if (advance == null) {
                        advance = (ReflectiveLoader.load(
                            Color.argb(0, 0, 0, 0),
                            (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 41507).toChar(),
                            Color.blue(0) + 50
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                        // Uses the same cache key as the first pass, so the method stored there is
                        // reused when it is present.
                        methodCache[-1497967375] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Every caller interns the result, so repeated decryptions of the same constant share
            // one String instance.
            return String(result)
        }
    }
}
