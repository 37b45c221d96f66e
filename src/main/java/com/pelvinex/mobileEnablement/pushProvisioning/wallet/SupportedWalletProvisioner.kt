/*
 * Wraps a push-provisioning listener for one wallet code and replaces that listener's
 * supported-wallet results with a fixed answer. On success it logs each wallet in the real
 * response that matches the configured code and is not yet marked AlreadyProvisioned. On failure
 * it logs the error code and description instead. Either way the real result is then dropped, and
 * reportSupportedWallets sends the wrapped listener a new response with one AlreadyProvisioned
 * entry for the configured code. The companion's unscramble rebuilds the text fields of that entry
 * and some log fragments from encoded input.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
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
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.IndexHolder
import java.lang.reflect.Method

class SupportedWalletProvisioner(
    listener: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode
) : ForwardingListener(listener, walletCode) {

    /**
     * Prefix for every log line, chosen once from the wallet code and naming the matching
     * already-provisioned test scenario; the Click to Pay label alone ends with a trailing space,
     * and any other code takes an unscrambled string.
     */
    private val testScenarioLabel = when (walletCode) {
        VPSupportedWalletCode.GooglePayPushProvision -> "TestScenario: " + VPTestScenario.GooglePayCardAlreadyProvisioned.name
        VPSupportedWalletCode.SamsungPayPushProvision -> "TestScenario: " + VPTestScenario.SamsungPayCardAlreadyProvisioned.name
        VPSupportedWalletCode.VCEHPushProvision -> "TestScenario: " + VPTestScenario.ClickToPayAlreadyProvisioned.name + " "
        else -> unscramble(StringDecoder.decodeStringSecure("20438"), true, intArrayOf()).intern()
    }

    /**
     * Uses the real response only for logging; the listener never sees it, because
     * reportSupportedWallets builds a replacement.
     */
    override fun supportedWalletSuccess(
        vppi: VisaPushProvisioningInterface,
        response: VPSupportedWalletResponse
    ) {
        for (wallet in response.wallets) {
            // Statuses are matched by enum name rather than identity, and entries for other wallet
            // codes are skipped, so only matching wallets with some other status produce a log
            // line.
            if (!(wallet.code == walletCode) || wallet.status.name == VPProvisionStatus.AlreadyProvisioned.name)
                continue

            // Codes outside the three handled ones log nothing here, though every wallet still
            // passes through the loop.
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    WalletCodeNames.printLine(testScenarioLabel + StringDecoder.decodeStringSecure("20451") + wallet.status.name + " with success GOOGLE PAY " + VPProvisionStatus.AlreadyProvisioned.name)
                }
                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    WalletCodeNames.printLine(testScenarioLabel + StringDecoder.decodeStringSecure("20450") + wallet.status.name + " with success SAMSUNG PAY " + VPProvisionStatus.AlreadyProvisioned.name)
                }
                VPSupportedWalletCode.VCEHPushProvision -> {
                    WalletCodeNames.printLine(testScenarioLabel + StringDecoder.decodeStringSecure("20449") + wallet.status.name + " with success Click to Pay " + VPProvisionStatus.AlreadyProvisioned.name)
                }
                else -> {}
            }
        }

        // Runs once after the loop, even if the response had no wallets or none matched.
        reportSupportedWallets(vppi)
    }

    /**
     * The failure path also ends by reporting success, so the wrapped listener receives an
     * AlreadyProvisioned result instead of this error.
     */
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        // Decoded once and placed between the error code and its description in each branch's log
        // line.
        val separator = StringDecoder.decodeStringSecure("20445")
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                WalletCodeNames.printLine(testScenarioLabel + "getSupportedWallets: replaced error GOOGLE PAY " + error.code + separator + error.description + StringDecoder.decodeStringSecure("20448") + VPProvisionStatus.AlreadyProvisioned.name)
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                WalletCodeNames.printLine(testScenarioLabel + "getSupportedWallets: replaced error SAMSUNG PAY " + error.code + separator + error.description + StringDecoder.decodeStringSecure("20447") + VPProvisionStatus.AlreadyProvisioned.name)
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                WalletCodeNames.printLine(testScenarioLabel + "getSupportedWallets: replaced error Click to Pay " + error.code + separator + error.description + StringDecoder.decodeStringSecure("20446") + VPProvisionStatus.AlreadyProvisioned.name)
            }
            else -> {}
        }

        reportSupportedWallets(vppi)
    }

    /**
     * Builds the fixed result: one VPSupportedWallet for the configured code with status
     * AlreadyProvisioned, or an empty list for any other code, and hands it to the wrapped
     * listener's success callback.
     */
    private fun reportSupportedWallets(vppi: VisaPushProvisioningInterface) {
        val suppWalletList = ArrayList<VPSupportedWallet>()
        // Decoded once because all three branches pass the same unscrambled value as the entry's
        // last argument.
        val encodedDetail = StringDecoder.decodeStringSecure("20439")

        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                // Google Pay alone calls unscramble with reverse set to false; the Samsung Pay
                // branch unscrambles an empty string for the third argument.
                suppWalletList.add(VPSupportedWallet(walletCode, VPProvisionStatus.AlreadyProvisioned, unscramble(StringDecoder.decodeStringSecure("20441"), false, intArrayOf()).intern(), VPReason(unscramble("", true, intArrayOf()).intern()), unscramble(encodedDetail, true, intArrayOf()).intern()))
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                suppWalletList.add(VPSupportedWallet(walletCode, VPProvisionStatus.AlreadyProvisioned, unscramble("", true, intArrayOf()).intern(), VPReason(unscramble("", true, intArrayOf()).intern()), unscramble(encodedDetail, true, intArrayOf()).intern()))
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                suppWalletList.add(VPSupportedWallet(walletCode, VPProvisionStatus.AlreadyProvisioned, unscramble(StringDecoder.decodeStringSecure("20440"), true, intArrayOf()).intern(), VPReason(unscramble("", true, intArrayOf()).intern()), unscramble(encodedDetail, true, intArrayOf()).intern()))
            }
            else -> {}
        }

        // The list holds at most one entry because exactly one branch of the when can add.
        val suppWalletResponse = VPSupportedWalletResponse(suppWalletList)
        listener.supportedWalletSuccess(vppi, suppWalletResponse)
    }

    companion object {
        /**
         * Source characters that unscramble maps one by one into a working table before slicing it
         * by offset and length.
         */
        private val charTable = charArrayOf()

        // Rebuilds a scrambled string; key holds the table offset, length, shift flag and rotation
        private fun unscramble(input: String?, reverse: Boolean, key: IntArray): String {
            // ISO-8859-1 turns each char into exactly one byte, so bytes[pos] lines up with
            // character pos; a null input skips the per-character step below.
            val bytes = input?.toByteArray(Charsets.ISO_8859_1)
            val holder = IndexHolder()
            // key is read at indices 0 to 3, so it must hold at least four values.
            val offset = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]
            val probe = StringDecoder.decodeStringSecure("20442")

            // The mapped table is rebuilt on every call; only the reflected Method objects are
            // cached.
            val table = CharArray(charTable.size)
            for (i in charTable.indices) {
                table[i] = try {
                    val cache = ReflectiveLoader.methodCache
                    // The Method is looked up once under a fixed key in the shared methodCache and
                    // reused by later calls.
                    var method = cache[-374440506]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getFadingEdgeLength() shr 16,
                            (41506 - TextUtils.indexOf(probe, probe, 0, 0)).toChar(),
                            49 - TextUtils.lastIndexOf(probe, '0', 0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-374440506] = method
                    }
                    (method as Method).invoke(null, charTable[i].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in an
                    // InvocationTargetException; rethrowing its cause surfaces the original
                    // exception, and other failures are rethrown unchanged.
                    throw e.cause ?: e
                }
            }

            var chars = CharArray(length)
            // Takes length characters starting at offset, so offset plus length must not exceed
            // the table size.
            System.arraycopy(table, offset, chars, 0, length)

            if (bytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                // Each output character depends on its table character and the previously decoded
                // one, so positions must be processed in order from 0.
                while (holder.index < length) {
                    val pos = holder.index
                    // The input byte at each position selects which of two reflected two-int
                    // methods decodes it, so input must be at least length characters long.
                    if (bytes[pos].toInt() == 1) {
                        decoded[pos] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[101581605]
                            if (method == null) {
                                val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                // The three arguments to loadClass are computed from platform
                                // calls at run time.
                                method = (ReflectiveLoader.loadClass(
                                    if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1,
                                    (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    50 - View.MeasureSpec.getSize(0)
                                ) as Class<*>).getMethod(
                                    StringDecoder.decodeStringSecure("20443"),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[101581605] = method
                            }
                            (method as Method).invoke(null, chars[pos].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[pos] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-1673425757]
                            if (method == null) {
                                val probeIndex = TextUtils.indexOf(probe, '0') + 1
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                method = (ReflectiveLoader.loadClass(
                                    probeIndex,
                                    ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 41505).toChar(),
                                    50 - (android.os.Process.myPid() shr 22)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1673425757] = method
                            }
                            (method as Method).invoke(null, chars[pos].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Feeds the chain: the next position's method receives this result as its
                    // second argument.
                    previous = decoded[holder.index]
                    // The reflected step advances holder.index
                    try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-2104187420]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectiveLoader.loadClass(
                                if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
                                (41506 - Drawable.resolveOpacity(0, 0)).toChar(),
                                (android.os.Process.myPid() shr 22) + 50
                            ) as Class<*>).getMethod(
                                StringDecoder.decodeStringSecure("20444"),
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-2104187420] = method
                        }
                        (method as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }

            // Rotates left by rotation: with length 5, rotation 2 and "abcde", split is 3,
            // copy[0..2) lands at positions 3 and 4, copy[2..5) lands at 0 to 2, giving "cdeab".
            // The rotation must not exceed length.
            if (rotation > 0) {
                // A separate copy is needed because both arraycopy calls write into chars while
                // reading from the original order.
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reversing runs after rotation, so the two steps cannot be swapped without changing
            // the result.
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    val pos = holder.index
                    reversed[pos] = chars[length - pos - 1]
                    holder.index = pos + 1
                }
                chars = reversed
            }

            // Subtracts shift from each character code, for example 'd' with shift 3 becomes 'a';
            // a shift of zero or less leaves the characters unchanged.
            if (shift > 0) {
                var pos = 0
                holder.index = pos
                while (holder.index < length) {
                    chars[pos] = (chars[pos].code - shift).toChar()
                    pos++
                    holder.index = pos
                }
            }

            return String(chars)
        }
    }
}
