/*
 * Wraps a push-provisioning listener for test scenarios, logging each wallet and card provisioning
 * callback and replacing its result before passing it to the wrapped listener. Both card callbacks
 * log the incoming result and then call reportSessionExpired, so the wrapped listener gets a
 * VPErrorType.SessionExpired failure in place of the original outcome. Both supported-wallet
 * callbacks log and then call reportSupportedWallets, which sends a list built here rather than
 * the one received. Log text and wallet fields come from StringDecoder and from the companion's
 * decodeText, which writes its string into a one-element out array. The companion's counters and
 * flags are shared by every instance and updated on every call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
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
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as ProvisionLogs
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState4
import app.strings.StringDecoder
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * A listener that reports every card provisioning result as a [VPErrorType.SessionExpired] error
 * and reports the configured wallet as ready to provision.
 *
 * It backs the "ProvisioningFailedWithSessionExpired" test scenarios, e.g.
 * [VPTestScenario.GooglePayProvisioningFailedWithSessionExpired].
 */
class SessionExpiredReplacer(
    listener: VisaPushProvisioningListener,
    code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision,
) : ForwardingListener(listener, code) {

    /**
     * Resolved once at construction: each of the three known wallet codes maps to its matching
     * VPTestScenario name, and any other code gets a string produced by decodeText.
     */
    private val logPrefix: String = when (code) {
        VPSupportedWalletCode.GooglePayPushProvision -> VPTestScenario.GooglePayProvisioningFailedWithSessionExpired.name
        VPSupportedWalletCode.SamsungPayPushProvision -> VPTestScenario.SamsungPayProvisioningFailedWithSessionExpired.name
        VPSupportedWalletCode.VCEHPushProvision -> VPTestScenario.ClickToPayProvisioningFailedWithSessionExpired.name
        else -> {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val out = arrayOfNulls<Any>(1)
            // A positive elapsedRealtimeNanos reading gives sign 1, so the offset is 127, the same
            // offset the wallet branches below reach through other expressions.
            decodeText(null, (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 126, null, "", out)
            (out[0] as String).intern()
        }
    }.let {
        // replaceRange over all five characters yields the key "19818"; the decoded text is
        // prepended to the selected name, and every log line in this class starts with the result.
        StringDecoder.decodeStringSecure("18818".replaceRange(0, 5, "19818")) + it
    }

    /**
     * Builds the replacement response. For each of the three known wallet codes it adds one
     * VPSupportedWallet with status ReadyToProvision and decoded message, reason and detail
     * strings. For any other code the list stays empty, and the empty response is still sent to
     * the wrapped listener.
     */
    private fun reportSupportedWallets(vppi: VisaPushProvisioningInterface) {

        val supportedWallets = arrayListOf<VPSupportedWallet>()
        // Reads the inherited walletCode once, so the when and the constructed wallet use the same
        // value.
        val walletCode = walletCode
        // Decoded once and reused as the byte source for the reason text in all three branches.
        val reasonSource = StringDecoder.decodeStringSecure("19819")

        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision  -> {
                // Each decodeText call writes its string into the array passed last; the cast to
                // String and intern() read it back from index 0.
                val messageOut = arrayOfNulls<Any>(1)
                decodeText(null, TextUtils.lastIndexOf("", '0') + 128, null, StringDecoder.decodeStringSecure("19821"), messageOut)
                val reasonOut = arrayOfNulls<Any>(1)
                // A pid below 4194304 shifted right by 22 gives 0, so the offset is 127.
                decodeText(null, 127 - (android.os.Process.myPid() shr 22), null, reasonSource, reasonOut)
                val detailOut = arrayOfNulls<Any>(1)
                decodeText(null, 127 - View.MeasureSpec.getMode(0), null, "", detailOut)
                supportedWallets.add(VPSupportedWallet(
                    walletCode,
                    VPProvisionStatus.ReadyToProvision,
                    (messageOut[0] as String).intern(),
                    VPReason((reasonOut[0] as String).intern()),
                    (detailOut[0] as String).intern()
                ))
                flowCounter = (flowParity + 125) % 128
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val messageOut = arrayOfNulls<Any>(1)
                // getMirror leaves '0' unchanged (code 48), so 175 - 48 gives offset 127.
                decodeText(null, 175 - AndroidCharacter.getMirror('0').code, null, StringDecoder.decodeStringSecure("19820"), messageOut)
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val reasonOut = arrayOfNulls<Any>(1)
                // A non-negative thread time gives sign 1 and offset 127.
                decodeText(null, (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 126, null, reasonSource, reasonOut)
                val detailOut = arrayOfNulls<Any>(1)
                decodeText(null, (ViewConfiguration.getTouchSlop() shr 8) + 127, null, "", detailOut)
                supportedWallets.add(VPSupportedWallet(
                    walletCode,
                    VPProvisionStatus.ReadyToProvision,
                    (messageOut[0] as String).intern(),
                    VPReason((reasonOut[0] as String).intern()),
                    (detailOut[0] as String).intern()
                ))
            }
            VPSupportedWalletCode.VCEHPushProvision  -> {
                val messageOut = arrayOfNulls<Any>(1)
                // resolveSizeAndState(0, 0, 0) returns 0, giving offset 127.
                decodeText(null, View.resolveSizeAndState(0, 0, 0) + 127, null, "", messageOut)
                val reasonOut = arrayOfNulls<Any>(1)
                decodeText(null, (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127, null, reasonSource, reasonOut)
                val detailOut = arrayOfNulls<Any>(1)
                decodeText(null, (ViewConfiguration.getEdgeSlop() shr 16) + 127, null, "", detailOut)
                supportedWallets.add(VPSupportedWallet(
                    walletCode,
                    VPProvisionStatus.ReadyToProvision,
                    (messageOut[0] as String).intern(),
                    VPReason((reasonOut[0] as String).intern()),
                    (detailOut[0] as String).intern()
                ))
            }
            else -> {}
        }

        val response = VPSupportedWalletResponse(wallets = supportedWallets)
        listener.supportedWalletSuccess(vppi, response)
        flowCounter = (flowParity + 75) % 128
    }

    /**
     * Builds a VPError from VPErrorType.SessionExpired's own code and description with an empty
     * fourth argument, and passes it to the wrapped listener's cardProvisioningFailure. Both card
     * callbacks end here, so this error reaches the listener instead of the original result.
     */
    private fun reportSessionExpired(vppi: VisaPushProvisioningInterface) {
        val error = VPErrorType.SessionExpired
        val failure = VPError(error, error.code, error.description, "")
        listener.cardProvisioningFailure(vppi, failure)
        // Worked value: with flowCounter at 0, step is 93 and flowParity becomes 93.
        val step = flowCounter + 93
        flowParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * The incoming error is only written to the log, with its code and description next to the
     * SessionExpired code and description. The error itself is not forwarded; reportSessionExpired
     * supplies the replacement.
     */
    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        val step = flowCounter + 47
        flowParity = step % 128
        // Decoded separator placed between each code and its description in the log lines below.
        val delim = StringDecoder.decodeStringSecure("19825")
        val walletCode = walletCode
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision  -> {
                ProvisionLogs.printLine(logPrefix + " startCardProvisioning: replaced error GOOGLE PAY " + error.code + delim + error.description + StringDecoder.decodeStringSecure("19828") + VPErrorType.SessionExpired.code + delim + VPErrorType.SessionExpired.description)
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                ProvisionLogs.printLine(logPrefix + " startCardProvisioning: replaced error SAMSUNG PAY " + error.code + delim + error.description + StringDecoder.decodeStringSecure("19827") + VPErrorType.SessionExpired.code + delim + VPErrorType.SessionExpired.description)
            }
            VPSupportedWalletCode.VCEHPushProvision  -> {
                ProvisionLogs.printLine(logPrefix + " startCardProvisioning: replaced error Click to Pay " + error.code + delim + error.description + StringDecoder.decodeStringSecure("19826") + VPErrorType.SessionExpired.code + delim + VPErrorType.SessionExpired.description)
                flowCounter = (flowParity + 31) % 128
            }
            else -> {}
        }
        // Runs for every wallet code, including codes with no log branch.
        reportSessionExpired(vppi)
    }

    /**
     * Treats a successful provisioning like a failure. The response is never read; a log line is
     * written and then the SessionExpired error is forwarded.
     */
    override fun cardProvisioningSuccess(vppi: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) {
        flowParity = (flowCounter + 55) % 128
        // Separator between the SessionExpired code and description, decoded separately from the
        // one in cardProvisioningFailure.
        val delim = StringDecoder.decodeStringSecure("19829")
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision  -> {
                ProvisionLogs.printLine(logPrefix + " startCardProvisioning: replaced success GOOGLE PAY " + " with error GOOGLE PAY " + VPErrorType.SessionExpired.code + delim + VPErrorType.SessionExpired.description)
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                // This branch takes its middle text from a decoded string instead of a literal
                // like the other two.
                ProvisionLogs.printLine(logPrefix + StringDecoder.decodeStringSecure("19830") + VPErrorType.SessionExpired.code + delim + VPErrorType.SessionExpired.description)
            }
            VPSupportedWalletCode.VCEHPushProvision  -> {
                ProvisionLogs.printLine(logPrefix + " startCardProvisioning: replaced success Click to Pay " + " with error Click to Pay " + VPErrorType.SessionExpired.code + delim + VPErrorType.SessionExpired.description)
            }
            else -> {}
        }
        reportSessionExpired(vppi)
        flowCounter = (flowParity + 115) % 128
    }

    /**
     * Turns a failed supported-wallet query into a success. The error's code and description are
     * logged beside ReadyToProvision, and then reportSupportedWallets sends the built response in
     * place of the error.
     */
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                ProvisionLogs.printLine(logPrefix + StringDecoder.decodeStringSecure("19834") + error.code + " " + error.description + " with success GOOGLE PAY " + VPProvisionStatus.ReadyToProvision.name)
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                ProvisionLogs.printLine(logPrefix + StringDecoder.decodeStringSecure("19833") + error.code + " " + error.description + " with success SAMSUNG PAY " + VPProvisionStatus.ReadyToProvision.name)
            }
            VPSupportedWalletCode.VCEHPushProvision ->  {
                ProvisionLogs.printLine(logPrefix + StringDecoder.decodeStringSecure("19832") + error.code + " " + error.description + " with success Click to Pay " + VPProvisionStatus.ReadyToProvision.name)
                flowParity = (flowCounter + 7) % 128
            }
            else -> {}
        }
        reportSupportedWallets(vppi)
        val step = flowParity + 115
        flowCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Scans the incoming wallets for the entry whose code equals walletCode and logs a replacement
     * line when that entry is not ReadyToProvision. The incoming response is used only for
     * logging. The listener receives the list from reportSupportedWallets whether or not a match
     * was found, including when the incoming list is empty.
     */
    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, supportedWalletResponse: VPSupportedWalletResponse) {
        for (wallet in supportedWalletResponse.wallets) {
            flowParity = (flowCounter + 65) % 128
            // Entries for other wallets are skipped without logging.
            if (wallet.code != walletCode) {
                continue
            }
            val step = flowParity + 89
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // A matching entry that is already ReadyToProvision produces no log line.
            if (wallet.status != VPProvisionStatus.ReadyToProvision) {
                when (walletCode) {
                    VPSupportedWalletCode.GooglePayPushProvision -> {
                        ProvisionLogs.printLine(logPrefix + "getSupportedWallets: replaced success GOOGLE PAY " + wallet.status.name +
                                StringDecoder.decodeStringSecure("19838") + VPProvisionStatus.ReadyToProvision.name)
                    }
                    VPSupportedWalletCode.SamsungPayPushProvision  -> {
                        ProvisionLogs.printLine(logPrefix + "getSupportedWallets: replaced success SAMSUNG PAY " + wallet.status.name +
                                StringDecoder.decodeStringSecure("19837") + VPProvisionStatus.ReadyToProvision.name)
                    }
                    VPSupportedWalletCode.VCEHPushProvision -> {
                        ProvisionLogs.printLine(logPrefix + "getSupportedWallets: replaced success Click to Pay " + wallet.status.name +
                                StringDecoder.decodeStringSecure("19836") + VPProvisionStatus.ReadyToProvision.name)
                    }
                    else -> {}
                }
            }
        }
        // Runs after the loop, once per callback, regardless of how many entries matched.
        reportSupportedWallets(vppi)
        flowParity = (flowCounter + 29) % 128
    }

    /**
     * Every field here is shared by all instances and all decodeText calls, so each call sees
     * counter values left by earlier calls.
     */
    private companion object {
        // step counters whose parity selects branches in decodeText
        private var decodeCounter = 0
        private var decodeParity = 1

        // selects the char source (true) or the int codes (false) when bytes are not used
        private var decodeChars = true
        /**
         * Passed as the only argument to a reflectively loaded method whose Int result is
         * subtracted from every decoded character.
         */
        private var charShiftSeed = 2063073164

        // step counters whose parity selects branches in the listener methods
        private var flowCounter = 0
        /**
         * While true, decodeText takes the byte branch and returns from it, so the int and char
         * branches below run only when this is false.
         */
        private var decodeBytes = true
        private var flowParity = 1

        // lookup table the encoded values index into
        private var charTable: CharArray? = charArrayOf()

        /**
         * Decodes [byteSource], [charSource] or [codes] through the lookup table shifted by [offset]
         * and stores the resulting string in `out[0]`.
         */
        private fun decodeText(codes: IntArray?, offset: Int, charSource: String?, byteSource: String?, out: Array<Any?>) {
            var byteData: ByteArray? = null
            if (byteSource != null) {
                decodeCounter = (decodeParity + 117) % 128
                // Bytes come from a decoded charset name; each byte plus offset later indexes the
                // table.
                byteData = byteSource.toByteArray(Charset.forName(StringDecoder.decodeStringSecure("19822")))
            }
            var charData: CharArray? = null
            if (charSource != null) {
                decodeParity = (decodeCounter + 79) % 128
                // Each char code minus offset later indexes the table.
                charData = charSource.toCharArray()
            }
            // Holds position and length for the loops below; the byte and char loops read their
            // position from here after each reflective step.
            val state = DecodeState4()
            // When charTable is set, each entry is converted into a new array through a cached
            // reflective method. That array replaces the local table for this call only, and
            // charTable itself keeps its entries.
            var table = charTable
            if (table != null) {
                val step = decodeParity + 29
                decodeCounter = step % 128
                val length = table.size
                val decodedTable = CharArray(length)
                // Odd step starts at index 1 and leaves decodedTable[0] as the zero char. With
                // decodeParity 1, step is 30, which is even, so conversion starts at 0.
                var index = if (step % 2 != 0) 1 else 0
                while (index < length) {
                    val source = table[index]
                    val converted = try {
                        val args = arrayOf<Any?>(source.code)
                        val cache = ReflectiveLoader.methodCache
                        // Methods are cached in ReflectiveLoader.methodCache under fixed keys, so
                        // loadClass and getMethod run only on the first call that misses the
                        // cache.
                        var cached = cache[-373755313]
                        if (cached == null) {
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            cached = (ReflectiveLoader.loadClass(
                                if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1,
                                (41506 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                                49 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19823"), Int::class.javaPrimitiveType)
                            cache[-373755313] = cached
                        }
                        (cached as Method).invoke(null, *args) as Char
                    } catch (thrown: Throwable) {
                        // Reflection wraps an exception thrown by the target in
                        // InvocationTargetException; rethrowing its cause gives the caller the
                        // original exception.
                        throw thrown.cause ?: thrown
                    }
                    decodedTable[index] = converted
                    index++
                }
                table = decodedTable
            }
            // Loaded and cached the same way as the table converter, under its own key.
            val shift: Int = try {
                val args = arrayOf<Any?>(charShiftSeed)
                val cache = ReflectiveLoader.methodCache
                var cached = cache[-375453400]
                if (cached == null) {
                    cached = (ReflectiveLoader.loadClass(
                        View.resolveSize(0, 0),
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41506).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 50
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-375453400] = cached
                }
                (cached as Method).invoke(null, *args) as Int
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            // Method name for the state-stepping call, shared by the byte and char loops, which
            // also share one cache key.
            val stepName = StringDecoder.decodeStringSecure("19824")
            if (decodeBytes) {
                decodeCounter = (decodeParity + 67) % 128
                // The byte branch requires byteSource to be non-null.
                val bytes = byteData!!
                state.length = bytes.size
                val result = CharArray(bytes.size)
                state.position = 0
                while (true) {
                    val position = state.position
                    var length = state.length
                    if (position < length) {
                        // length is a local copy decremented once, so position p reads bytes[size
                        // - 1 - p]. For three bytes, positions 0, 1 and 2 read indices 2, 1 and 0,
                        // which reverses the input.
                        length--
                        result[position] = (table!![bytes[length - position] + offset].code - shift).toChar()
                        // step the decode state reflectively
                        try {
                            // The loop has no increment of its own. It moves forward only through
                            // state.position changes made by this call, since this method never
                            // increments it in this branch.
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectiveLoader.methodCache
                            var cached = cache[-292600380]
                            if (cached == null) {
                                cached = (ReflectiveLoader.loadClass(
                                    android.os.Process.getGidForName("") + 1,
                                    (41506 - Color.alpha(0)).toChar(),
                                    49 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>).getMethod(stepName, Any::class.java, Any::class.java)
                                cache[-292600380] = cached
                            }
                            (cached as Method).invoke(null, *args)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        // Returns to the top to re-read state.position after the step.
                        continue
                    }
                    val decoded = String(result)
                    val step = decodeCounter + 7
                    decodeParity = step % 128
                    if (step % 2 != 0) {
                        out[0] = decoded
                        return
                    }
                    throw NullPointerException()
                }
            }
            // Int-code branch. It requires codes to be non-null and subtracts offset from each
            // value, where the byte branch adds it.
            if (!decodeChars) {
                val values = codes!!
                state.length = values.size
                val result = CharArray(values.size)
                var index = 0
                while (true) {
                    // The index is advanced locally and written into state, so this loop needs no
                    // reflective step call.
                    state.position = index
                    index = state.position
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    length--
                    result[index] = (table!![values[length - index] - offset].code - shift).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // Char branch, taken while decodeChars is true; charSource must be non-null.
            val chars = charData!!
            state.length = chars.size
            val result = CharArray(chars.size)
            state.position = 0
            while (true) {
                val position = state.position
                var length = state.length
                // The string is complete once position reaches the length copied from the input
                // size.
                if (position >= length) {
                    out[0] = String(result)
                    return
                }
                // The table index is the char code minus offset, so a char code of 200 with offset
                // 127 reads table[73], which is then shifted down by shift.
                length--
                result[position] = (table!![chars[length - position].code - offset].code - shift).toChar()
                // step the decode state reflectively
                try {
                    // Advances state.position the same way as the byte loop, using the same cached
                    // method.
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectiveLoader.methodCache
                    var cached = cache[-292600380]
                    if (cached == null) {
                        cached = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                            (41506 - Color.green(0)).toChar(),
                            98 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>).getMethod(stepName, Any::class.java, Any::class.java)
                        cache[-292600380] = cached
                    }
                    (cached as Method).invoke(null, *args)
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
            }
        }
    }
}
