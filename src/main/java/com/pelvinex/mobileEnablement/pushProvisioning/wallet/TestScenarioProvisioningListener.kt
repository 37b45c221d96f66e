/*
 * A listener wrapper that rewrites push-provisioning callbacks for test scenarios before
 * forwarding them. Supported-wallet results and failures are replaced with a one-wallet response
 * for the configured wallet code. Every card-provisioning outcome, success or error, is forwarded
 * as an AlreadyProvisioned success. Each rewrite is logged through WalletCodeNames.printLine.
 * Names, descriptions, reasons and some log fragments come from the companion decode routine,
 * which writes its result into a one-element array that callers cast to String and intern. The
 * three scenario fields are computed once, in declaration order, so decode runs while the object
 * is being constructed.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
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
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState2
import java.lang.reflect.Method

/**
 * The methods below use listener and walletCode as base-class members, because plain constructor
 * parameters are visible only to property initializers, not to functions.
 */
internal class TestScenarioProvisioningListener(
    listener: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : ForwardingListener(listener, walletCode) {

    /**
     * The three named wallet codes map to the name of their success test scenario, and any other
     * code falls back to a decoded string.
     */
    private val scenarioName: String = when (walletCode) {
        VPSupportedWalletCode.GooglePayPushProvision -> VPTestScenario.GooglePayCardProvisioningSuccess.name
        VPSupportedWalletCode.SamsungPayPushProvision -> VPTestScenario.SamsungPayCardProvisioningSuccess.name
        VPSupportedWalletCode.VCEHPushProvision -> VPTestScenario.ClickToPayProvisioningSuccess.name
        else -> {
            // The requested length is 35 while the thread id is below 2^22, because the shift then
            // yields 0.
            val out = arrayOfNulls<Any>(1)
            decode(StringUtil2.getString("19762"), 35 - (Process.myTid() shr 22), out)
            (out[0] as String).intern()
        }
    }

    /**
     * Prefix for the rewrite log lines, except the one in cardProvisioningSuccess. Kotlin
     * initializes properties in declaration order, so scenarioName is already set here.
     */
    private val scenarioTag: String = "TestScenario: $scenarioName"

    /**
     * Decoded once and reused in log text. It depends only on the wallet code, so it stays fixed
     * for the listener's lifetime.
     */
    private val walletName: String = scenarioNameWith(walletCode)

    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, wallets: VPSupportedWalletResponse) {
        // report the desired wallet as ready unless it is listed in another state
        val separator = StringUtil2.getString("19777")
        var readyToProvision = true
        // Only entries for the configured wallet code that are not ReadyToProvision change the
        // outcome, and entries for other codes are ignored. For example, with walletCode GooglePay
        // and wallets [GooglePay Ready, SamsungPay NotAvailable], nothing matches and one ready
        // wallet is reported. An empty list also ends in a ready report.
        for (wallet in wallets.wallets) {
            if (wallet.status != VPProvisionStatus.ReadyToProvision) {
                if (wallet.code == walletCode) {
                    // desired wallet is not in ready state
                    val name = scenarioNameWith(wallet.code)
                    val log = StringBuilder()
                    log.append("${scenarioTag}getSupportedWallets: replaced success ")
                    log.append("$name$separator${wallet.status.name}")
                    log.append(" with success $name$separator${VPProvisionStatus.ReadyToProvision.name}")
                    WalletCodeNames.printLine(log.toString())
                    // post NotAvailable wallet success
                    reportNotAvailableWallet(vppi, codeDescription(walletCode))
                    // Clearing the flag suppresses the ready report after the loop. If several
                    // entries match, each one triggers its own NotAvailable callback.
                    readyToProvision = false
                }
            }
        }
        if (readyToProvision) {
            val log = StringBuilder()
            log.append("${scenarioTag}getSupportedWallets: replaced success ")
            log.append("$walletName${StringUtil2.getString("19778")}$walletName$separator${VPProvisionStatus.ReadyToProvision}")
            WalletCodeNames.printLine(log.toString())
            // post ready to provision wallet success
            reportReadyWallet(vppi, codeDescription(walletCode))
        }
    }

    /**
     * The original error is not forwarded. Its code and description survive only in the log line,
     * and the wrapped listener sees a success instead.
     */
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        // replace the failure with a ready wallet
        val separator = StringUtil2.getString("19775")
        val log = StringBuilder()
        log.append("${scenarioTag}getSupportedWallets: replaced error ")
        log.append("$walletName$separator${error.code}$separator${error.description}")
        log.append(" with success $walletName$separator${VPProvisionStatus.ReadyToProvision.name}")
        WalletCodeNames.printLine(log.toString())
        reportReadyWallet(vppi, codeDescription(walletCode))
    }

    /**
     * The incoming response is discarded. The forwarded response always carries
     * AlreadyProvisioned, whatever status the wallet returned.
     */
    override fun cardProvisioningSuccess(vppi: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) {
        val log = StringBuilder()
        // report the card as already provisioned
        log.append("${StringUtil2.getString("19773")}$walletName startCardProvisioning:   with success  ${VPProvisionStatus.AlreadyProvisioned}")
        WalletCodeNames.printLine(log.toString())
        listener.cardProvisioningSuccess(vppi, VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
    }

    /**
     * Errors never reach the wrapped listener as failures. They are logged and turned into the
     * same AlreadyProvisioned success that the success path sends.
     */
    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        //  convert card provisioning error to success
        val log = StringBuilder()
        log.append("$scenarioTag${StringUtil2.getString("19771")}$walletName ")
        log.append("${error.code} ${error.description}")
        log.append("${StringUtil2.getString("19772")}$walletName ${VPProvisionStatus.AlreadyProvisioned}")
        WalletCodeNames.printLine(log.toString())
        listener.cardProvisioningSuccess(vppi, VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
    }

    /**
     * The when has no else branch and is exhaustive over the three wallet codes. A new enum
     * constant would therefore need its own branch here before this compiles.
     */
    private fun scenarioNameWith(walletCode: VPSupportedWalletCode): String {
        return when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                val out = arrayOfNulls<Any>(1)
                decode("", KeyEvent.getModifierMetaStateMask().toByte() + 11, out)
                (out[0] as String).intern()
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val out = arrayOfNulls<Any>(1)
                decode(StringUtil2.getString("19768"), TextUtils.indexOf("", '0', 0) + 12, out)
                (out[0] as String).intern()
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                val out = arrayOfNulls<Any>(1)
                decode(StringUtil2.getString("19767"), 12 - (ViewConfiguration.getWindowTouchSlop() shr 8), out)
                (out[0] as String).intern()
            }
        }
    }

    /**
     * Yields the description placed in the synthetic VPSupportedWallet. Like scenarioNameWith, it
     * decodes on every call rather than caching the result.
     */
    private fun codeDescription(code: VPSupportedWalletCode): String {
        return when (code) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                val out = arrayOfNulls<Any>(1)
                decode(StringUtil2.getString("19765"), 6 - View.MeasureSpec.getSize(0), out)
                (out[0] as String).intern()
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                // PointF.length(0, 0) is 0, so the sign test picks 0 and the requested length is
                // 7.
                val length = PointF.length(0.0f, 0.0f)
                val out = arrayOfNulls<Any>(1)
                decode("", 7 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), out)
                (out[0] as String).intern()
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                val out = arrayOfNulls<Any>(1)
                // compareTo yields 1 once uptime is positive, which gives a length of 12.
                decode(StringUtil2.getString("19764"), SystemClock.uptimeMillis().compareTo(0L) + 11, out)
                (out[0] as String).intern()
            }
        }
    }

    /**
     * Sends a response holding exactly one wallet, the configured code marked ReadyToProvision, in
     * place of whatever list the provider returned. Reason and detail are decoded afresh on each
     * call.
     */
    private fun reportReadyWallet(vppi: VisaPushProvisioningInterface, description: String) {
        val supportedWalletList = ArrayList<VPSupportedWallet>()
        val reasonOut = arrayOfNulls<Any>(1)
        // Color.red(0) is 0, so the decoded reason has 6 characters.
        decode(StringUtil2.getString("19763"), Color.red(0) + 6, reasonOut)
        val reason = (reasonOut[0] as String).intern()
        val detailOut = arrayOfNulls<Any>(1)
        decode("", 8 - ((Process.getThreadPriority(0) + 20) shr 6), detailOut)
        val detail = (detailOut[0] as String).intern()
        val wallet = VPSupportedWallet(
            walletCode,
            VPProvisionStatus.ReadyToProvision,
            description,
            VPReason(reason),
            detail
        )
        supportedWalletList.add(wallet)
        listener.supportedWalletSuccess(
            vppi,
            VPSupportedWalletResponse(supportedWalletList)
        )
    }

    /**
     * Same shape as reportReadyWallet, but with NotAvailable status and its own decoded reason and
     * detail.
     */
    private fun reportNotAvailableWallet(vppi: VisaPushProvisioningInterface, description: String) {
        val supportedWalletList = ArrayList<VPSupportedWallet>()
        val reasonOut = arrayOfNulls<Any>(1)
        decode(StringUtil2.getString("19766"), 5 - TextUtils.indexOf("", '0'), reasonOut)
        val reason = (reasonOut[0] as String).intern()
        val detailOut = arrayOfNulls<Any>(1)
        decode("", 8 - TextUtils.indexOf("", ""), detailOut)
        val detail = (detailOut[0] as String).intern()
        val wallet = VPSupportedWallet(
            walletCode,
            VPProvisionStatus.NotAvailable,
            description,
            VPReason(reason),
            detail
        )
        supportedWalletList.add(wallet)
        listener.supportedWalletSuccess(
            vppi,
            VPSupportedWalletResponse(supportedWalletList)
        )
    }

    /**
     * Holds the shared decoding routine and its four round keys. Nothing here is per-instance, and
     * the reflective methods live in ReflectiveLoader.methodCache, so every listener decodes
     * through the same cached methods.
     */
    companion object {
        /**
         * KEY_0 and KEY_2 are mixed with a fixed long and narrowed to a char before use. KEY_1 and
         * KEY_3 are passed unchanged to the reflective helper.
         */
        private const val KEY_0 = '\u5105'
        private const val KEY_1 = '\uafd6'
        private const val KEY_2 = '\u87c3'
        private const val KEY_3 = '\u19e8'

        // Decodes a protected string two chars at a time in 16 rounds; the result is stored in out[0]
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            // Input is consumed in pairs, so encoded must have even length; with an odd length,
            // reading chars[index] after the increment runs past the end. The output buffer
            // matches the input size, and length picks how many decoded characters form the
            // result.
            val chars = encoded.toCharArray()
            val state = DecodeState2()
            val decoded = CharArray(chars.size)
            state.position = 0
            val pair = CharArray(2)
            val intType: Class<*> = Int::class.javaPrimitiveType!!
            // The loop ends only because the reflectively invoked method advances state.position.
            // Each pass writes decoded[position] and decoded[position + 1] before that call, so
            // the loop relies on the position moving past the pair just written.
            while (state.position < chars.size) {
                var index = state.position
                pair[0] = chars[index]
                index++
                pair[1] = chars[index]
                // sum restarts for every pair and drops by 40503 after each of the 16 rounds,
                // going 58224, 17721, -22782 and so on. Later rounds therefore mix a negative
                // value into both halves.
                var sum = 58224
                val lookupKey = StringUtil2.getString("19769")
                // Each round first updates the right char from the left one, then the left from
                // the new right. The order matters because the second half-step reads newRight.
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (KEY_0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val cache = ReflectiveLoader.methodCache
                    // The helper method is loaded on first use and cached under a fixed key. The
                    // second half-step looks up the same key, so after the first load both
                    // half-steps invoke the same method, each with its own key constant.
                    val newRight = try {
                        var method = cache.get(-1332471874)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ReflectiveLoader.load(
                                if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
                                (41506 - View.MeasureSpec.getMode(0)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 51
                            ) as Class<*>
                            method = loaded.getMethod("", intType, intType, intType, intType)
                            cache.put(-1332471874, method)
                        }
                        (method as Method).invoke(null, right.code, leftMix, leftShift, KEY_1.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method in
                        // InvocationTargetException, so rethrowing the cause surfaces the helper's
                        // own exception. Failures without a cause are rethrown unchanged.
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val otherLeft = pair[0]
                    val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (KEY_2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft = try {
                        var method = cache.get(-1332471874)
                        if (method == null) {
                            val loaded = ReflectiveLoader.load(
                                TextUtils.indexOf(lookupKey, lookupKey, 0, 0),
                                (Drawable.resolveOpacity(0, 0) + 41506).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 50
                            ) as Class<*>
                            method = loaded.getMethod("", intType, intType, intType, intType)
                            cache.put(-1332471874, method)
                        }
                        (method as Method).invoke(null, otherLeft.code, rightMix, rightShift, KEY_3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                // The position is read before the advance call, so the decoded pair lands at the
                // same index it was read from.
                val position = state.position
                decoded[position] = pair[0]
                decoded[position + 1] = pair[1]
                try {
                    val cache = ReflectiveLoader.methodCache
                    // A second cached method, under its own key, that takes the state object in
                    // both argument slots.
                    var method = cache.get(-592173855)
                    if (method == null) {
                        method = (ReflectiveLoader.load(
                            TextUtils.lastIndexOf(lookupKey, '0', 0, 0) + 1,
                            (41505 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            TextUtils.indexOf(lookupKey, '0', 0) + 51
                        ) as Class<*>).getMethod(StringUtil2.getString("19770"), Any::class.java, Any::class.java)
                        cache.put(-592173855, method)
                    }
                    // advances the decode position
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Characters past length are dropped. A length greater than the input size makes the
            // String constructor throw.
            out[0] = String(decoded, 0, length)
        }
    }

}
