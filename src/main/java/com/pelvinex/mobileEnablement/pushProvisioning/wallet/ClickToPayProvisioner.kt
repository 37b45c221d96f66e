/*
 * Wraps a provisioning listener and rewrites the callbacks it receives to act out a test scenario
 * in which Click to Pay card provisioning fails. When walletCode is VCEHPushProvision, a
 * card-provisioning success or failure becomes a wallet provisioning error for the wrapped
 * listener. Every supported-wallet callback, whether success or failure, ends by forwarding a
 * newly built list in place of what arrived. Log and wallet text comes from the scenario label,
 * StringDecoder, and the companion's decode, which transforms slices of a shared character array
 * through static methods that are looked up reflectively and cached by numeric id.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.text.TextUtils

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringDecoder

import java.lang.reflect.Method

/**
 * Passes VCEHPushProvision to ForwardingListener along with the wrapped listener, and every
 * walletCode check below compares against that code.
 */
class ClickToPayProvisioner(listener: VisaPushProvisioningListener): ForwardingListener(listener, VPSupportedWalletCode.VCEHPushProvision) {

    /**
     * Prefix for log lines, naming the simulated test scenario.
     */
    private var scenarioLabel = "TestScenario: ${VPTestScenario.ClickToPayCardProvisionFailedSessionTimeout.name}"

    private fun reportProvisioningFailure(vppi: VisaPushProvisioningInterface) {
        // The code and description come from the WalletProvisioningError type itself, so whatever
        // error or response triggered this call is never passed on.
        val err = VPError(
            VPErrorType.WalletProvisioningError,
            VPErrorType.WalletProvisioningError.code,
            VPErrorType.WalletProvisioningError.description,
            StringDecoder.decode("20504")
        )

        listener.cardProvisioningFailure(vppi, err)
    }

    /**
     * Report this wallet as ready to provision to the application.
     */
    private fun reportSupportedWallets(vppi: VisaPushProvisioningInterface) {
        // If walletCode is anything other than VCEHPushProvision, this list stays empty and an
        // empty response is still sent on.
        val wallets = mutableListOf<VPSupportedWallet>()

        when(walletCode) {
            VPSupportedWalletCode.VCEHPushProvision -> {
                // The decode slices sit back to back in encodedChars: offset 51 with length 12
                // ends before 63, 63 plus 6 gives 69, 69 plus 8 gives 77, and 77 plus 25 ends at
                // 102; the log slice at offset 0 with length 51 comes just before them.
                wallets.add(VPSupportedWallet(walletCode,
                    VPProvisionStatus.ReadyToProvision, decode(Char(0), 12, 51),
                    VPReason(decode(Char(0), 6, 63)), decode(Char(0), 8, 69), decode(Char(20170), 25, 77)))
            }
            else -> Logger.log(decode(Char(51474), 51, 0))
        }

        val response = VPSupportedWalletResponse(wallets)

        // Whatever list the caller received is discarded and this one is forwarded instead.
        listener.supportedWalletSuccess(vppi, response)
    }

    /**
     * Callback for card provisioning failure.  It is reported to the application as a wallet provisioning error.
     */
    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, cardProvisioningFailure: VPError) {
        // The single-element list yields VCEHPushProvision, so this only checks the code; the
        // incoming error is dropped.
        if (walletCode == listOf(VPSupportedWalletCode.VCEHPushProvision).get(0)) {

            reportProvisioningFailure(vppi)
        } else {
            Logger.log(decode(Char(51474), 51, 0))
        }
    }

    /**
     * This callback for a provisioning success.  For Click to Pay a provisioning failure is reported instead.
     */
    override fun cardProvisioningSuccess(vppi: VisaPushProvisioningInterface, cardProvisioningSuccess: VPCardProvisioningResponse) {
        // The success response is ignored; the scenario logs a line and then turns the success
        // into a provisioning failure.
        if (walletCode == listOf(VPSupportedWalletCode.VCEHPushProvision).get(0)) {
            (scenarioLabel +
                    StringDecoder.decode("20508") +
                    VPErrorType.WalletProvisioningError.code + " " + VPErrorType.WalletProvisioningError.description).run { WalletCodeNames.printLine(this) }

            reportProvisioningFailure(vppi)
        } else {
            Logger.log(decode(Char(51474), 51, 0))
        }
    }

    /**
     * This callback is executed for a supported wallet failure for Click to Pay.
     */
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, supportedWalletFailure: VPError) {
        // the support wallet call for Click to Pay was a failure. In this scenario, we still report Click to Pay as
        // a supported wallet, despite the error
        if (walletCode == listOf(VPSupportedWalletCode.VCEHPushProvision).get(0)) {
            // The failed call's own code and description are written into the log line, but only
            // the replacement list reaches the listener.
            scenarioLabel
                .plus("\u0067\u0065\u0074\u0053\u0075\u0070\u0070\u006F\u0072\u0074\u0065\u0064\u0057\u0061\u006C\u006C\u0065\u0074\u0073\u003A\u0020\u0072\u0065\u0070\u006C\u0061\u0063\u0065\u0064\u0020\u0065\u0072\u0072\u006F\u0072\u0020\u0043\u006C\u0069\u0063\u006B\u0020\u0074\u006F\u0020\u0050\u0061\u0079\u0020" +
                        supportedWalletFailure.code + StringDecoder.decode("20510") + supportedWalletFailure.description + "\u0020\u0077\u0069\u0074\u0068\u0020\u0073\u0075\u0063\u0063\u0065\u0073\u0073\u0020" +
                        "\u0043\u006C\u0069\u0063\u006b\u0020\u0074\u006f\u0020\u0050\u0061\u0079\u0020"
                    + VPProvisionStatus.ReadyToProvision.name).run { WalletCodeNames.printLine(this) }
        } else {
            // The slice length is 51 minus whatever TextUtils.getOffsetAfter returns for position
            // 0 of the decoded string; for an ordinary first character that is 1, which gives 50.
            Logger.log(decode(Char(51474), 51 - TextUtils.getOffsetAfter(StringDecoder.decode("20509"), 0), 0))
        }

        // we are passing through at this point
        reportSupportedWallets(vppi)
    }

    /**
     * Logs each wallet of this code that is not ready to provision as replaced, then reports the wallet as ready.
     */
    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, supportedWalletSuccess: VPSupportedWalletResponse) {
        // Only wallets with this code whose status name differs from ReadyToProvision produce a
        // log line; statuses are compared by enum name, not by value.
        supportedWalletSuccess.wallets.filter { (it.code == walletCode) }
            .filterNot { (it.status.name == VPProvisionStatus.ReadyToProvision.name) }.forEach {
                if (walletCode == listOf(VPSupportedWalletCode.VCEHPushProvision).get(0)) {
                    scenarioLabel
                        .plus("\u0067\u0065\u0074\u0053\u0075\u0070\u0070\u006F\u0072\u0074\u0065\u0064\u0057\u0061\u006C\u006C\u0065\u0074\u0073\u003A\u0020\u0072\u0065\u0070\u006C\u0061\u0063\u0065\u0064\u0020\u0073\u0075\u0063\u0063\u0065\u0073\u0073\u0020\u0043\u006C\u0069\u0063\u006b\u0020\u0074\u006F\u0020\u0050\u0061\u0079\u0020" +
                                it.status.name + StringDecoder.decode("20512") +
                                VPProvisionStatus.ReadyToProvision.name).run { WalletCodeNames.printLine(this) }
                } else {
                    // TextUtils.indexOf returns -1 when '0' is absent, which makes the length 51;
                    // a '0' at index 0 would give 50.
                    Logger.log(decode(Char(51474), 50 - TextUtils.indexOf(StringDecoder.decode("20511"), '0'), 0))
                }
            }

        // This runs even when the filter matched nothing, so the caller's response is always
        // replaced.
        reportSupportedWallets(vppi)
    }

    private companion object {
        /**
         * These are the source characters that decode reads, sliced by offset and length.
         */
        private var encodedChars = charArrayOf()
        /**
         * This key is passed unchanged into the per-character transform on every call.
         */
        private var cipherKey = -2933147300013094660L

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with the given [key].
         */
        private fun decode(key: Char, length: Int, offset: Int): String {
            // The shared state holds the loop position, which both passes read and advance.
            val state = DecodeState()
            val values = LongArray(length)
            val advanceName = StringDecoder.decode("20505")
            state.position = 0
            // The position is not incremented in Kotlin; the loop ends only because the reflective
            // advance call at id 437692912 moves state.position forward.
            while (state.position < length) {
                val index = state.position
                val encoded = encodedChars[offset + index]
                // Widens the character code to a Long; the decoded method name is used only when
                // id -373993641 is not yet cached.
                val charValue = invokeCached(-373993641, StringDecoder.decode("20506"),
                    arrayOf(Int::class.javaPrimitiveType), encoded.code) as Long
                // Each value depends on the widened character, its position, cipherKey and the
                // caller's key, so equal characters at different positions can decode differently.
                values[index] = invokeCached(-1491767186, "",
                    arrayOf(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                    charValue, state.position.toLong(), cipherKey, key.code) as Long
                invokeCached(437692912, advanceName, arrayOf(Any::class.java, Any::class.java), state, state)
            }

            val chars = CharArray(length)
            // The position is reset so the second pass walks the same indexes as the first.
            state.position = 0
            while (state.position < length) {
                // Converting to Int and then Char keeps only the low 16 bits of each computed
                // value.
                chars[state.position] = values[state.position].toInt().toChar()
                invokeCached(437692912, advanceName, arrayOf(Any::class.java, Any::class.java), state, state)
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }

        /**
         * Looks up a static method of the decoding class, caching it under [id], and invokes it,
         * rethrowing the cause of a failed invocation.
         */
        private fun invokeCached(id: Int, name: String, parameterTypes: Array<out Class<*>?>, vararg args: Any?): Any? {
            try {
                // The cache is shared with ReflectiveLoader and keyed only by id, so two different
                // names under one id would collide.
                val cache = ReflectiveLoader.methodCache
                var method: Any? = cache[id]
                if (method == null) {
                    // Lookup happens only on a cache miss; later calls with the same id skip the
                    // name and parameter types.
                    method = (ReflectiveLoader.loadClass(0, Char(41506), 50) as Class<*>).getMethod(name, *parameterTypes)
                    cache[id] = method
                }
                // A null receiver works because the cached methods are static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflective failures wrap the real exception, so its cause is rethrown; a
                // throwable without a cause is rethrown as is.
                throw e.cause ?: e
            }
        }
    }
}
