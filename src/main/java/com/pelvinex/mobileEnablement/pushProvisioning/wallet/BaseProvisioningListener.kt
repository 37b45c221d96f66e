/*
 * Wraps a VisaPushProvisioningListener for one wallet code and rewrites the results that reach it,
 * logging each substitution through SdkLogger.printLine. Supported-wallet callbacks, success or
 * failure alike, end in sendSupportedWallets. That method hands the wrapped listener a freshly
 * built response holding at most one wallet, marked ReadyToProvision. Card-provisioning callbacks,
 * success or failure alike, become a cardProvisioningFailure: a WalletProvisioningError for
 * VCEHPushProvision and an UnknownErrorOccured error for every other code. Display strings for the
 * built wallet come from decodeLabel, which runs each character through two methods fetched via
 * ReflectiveLoader and kept in its shared methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as SdkLogger
import java.lang.reflect.Method

/**
 * Subclasses supply walletLabel. The listener and walletCode are passed up to ForwardingListener
 * and read back here, so the wallet code chosen at construction fixes every branch below.
 */
internal abstract class BaseProvisioningListener(
    listener: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode
) :
    ForwardingListener(listener, walletCode) {
    /**
     * Prefixed to every log line, so each subclass's substitutions can be told apart in the log.
     */
    abstract val walletLabel: String

    /**
     * Only logs. The incoming response is never forwarded, because sendSupportedWallets builds its
     * own list whatever the loop finds.
     */
    override fun supportedWalletSuccess(
        vppi: VisaPushProvisioningInterface,
        response: VPSupportedWalletResponse
    ) {
        // A wallet whose code matches and whose status is not ReadyToProvision gets one log line.
        // Matching wallets that are already ready, and all other codes, are skipped silently. An
        // empty wallets list logs nothing but still leads to the rebuilt response.
        for (wallet in response.wallets) {
            if (wallet.code == walletCode) {
                if (wallet.status != VPProvisionStatus.ReadyToProvision) {
                    // Codes outside the three handled ones fall into the empty else, so they log
                    // nothing here.
                    when (walletCode) {
                        VPSupportedWalletCode.GooglePayPushProvision -> SdkLogger.printLine(
                            "$walletLabel${StringUtil2.decodeStringSecure("20113")}${wallet.status.name} with success GOOGLE PAY ${VPProvisionStatus.ReadyToProvision.name}"
                        )

                        VPSupportedWalletCode.SamsungPayPushProvision -> SdkLogger.printLine(
                            "$walletLabel${StringUtil2.decodeStringSecure("20112")}${wallet.status.name} with success SAMSUNG PAY ${VPProvisionStatus.ReadyToProvision.name}"
                        )

                        VPSupportedWalletCode.VCEHPushProvision -> SdkLogger.printLine(
                            "$walletLabel${StringUtil2.decodeStringSecure("20111")}${wallet.status.name} with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}"
                        )

                        else -> {}
                    }

                }
            }
        }
        // Runs once per callback, after the loop, regardless of what the loop found.
        sendSupportedWallets(vppi)
    }

    /**
     * The error e is only logged. The wrapped listener receives a success built by
     * sendSupportedWallets instead of this failure.
     */
    override fun supportedWalletFailure(
        vppi: VisaPushProvisioningInterface,
        e: VPError
    ) {
        // Shared by all three branches and placed between e.code and e.description in the log
        // line.
        val separator = StringUtil2.decodeStringSecure("20107")
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> SdkLogger.printLine(
                "${walletLabel}getSupportedWallets: replaced error GOOGLE PAY ${e.code}$separator${e.description}${StringUtil2.decodeStringSecure("20110")}${VPProvisionStatus.ReadyToProvision.name}"
            )

            VPSupportedWalletCode.SamsungPayPushProvision -> SdkLogger.printLine(
                "${walletLabel}getSupportedWallets: replaced error SAMSUNG PAY ${e.code}$separator${e.description}${StringUtil2.decodeStringSecure("20109")}${VPProvisionStatus.ReadyToProvision.name}"
            )

            VPSupportedWalletCode.VCEHPushProvision -> SdkLogger.printLine(
                "${walletLabel}getSupportedWallets: replaced error Click to Pay ${e.code}$separator${e.description}${StringUtil2.decodeStringSecure("20108")}${VPProvisionStatus.ReadyToProvision.name}"
            )

            else -> {
            }
        }

        // Same path as the success case, so the wrapped listener cannot tell a failed lookup from
        // a successful one.
        sendSupportedWallets(vppi)
    }

    /**
     * The result depends only on walletCode, not on any response data. Each of the three handled
     * codes adds exactly one VPSupportedWallet with status ReadyToProvision, and any other code
     * sends an empty list.
     */
    private fun sendSupportedWallets(vppi: VisaPushProvisioningInterface) {
        // We now want to return a list of supported wallets
        val wallets = ArrayList<VPSupportedWallet>()
        // Shared by all three branches as the text decoded into logoImageUrlString; each branch
        // passes its own seed.
        val logoSource = StringUtil2.decodeStringSecure("20095")
        // Read by the seed expressions below, which call TextUtils helpers on it.
        val marker = StringUtil2.decodeStringSecure("20096")

        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                wallets.add(
                    VPSupportedWallet(
                        code = walletCode,
                        status = VPProvisionStatus.ReadyToProvision,
                        name = decodeLabel("", TextUtils.lastIndexOf(marker, '0') + 55202).intern(),
                        reason = VPReason(
                            decodeLabel("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47111).intern()
                        ),
                        logoImageUrlString = decodeLabel(logoSource, 40993 - (Process.myPid() shr 22)).intern()
                    )
                )
            }

            VPSupportedWalletCode.SamsungPayPushProvision -> {
                wallets.add(
                    VPSupportedWallet(
                        code = walletCode,
                        status = VPProvisionStatus.ReadyToProvision,
                        name = decodeLabel(
                            StringUtil2.decodeStringSecure("20097"),
                            TextUtils.indexOf(marker, '0', 0, 0) + 55838
                        ).intern(),
                        reason = VPReason(decodeLabel("", 47111 - Color.argb(0, 0, 0, 0)).intern()),
                        logoImageUrlString = decodeLabel(
                            logoSource,
                            40993 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }
                        ).intern()
                    )
                )
            }

            VPSupportedWalletCode.VCEHPushProvision -> {
                wallets.add(
                    VPSupportedWallet(
                        code = walletCode,
                        status = VPProvisionStatus.ReadyToProvision,
                        name = decodeLabel("", ExpandableListView.getPackedPositionChild(0L) + 13044).intern(),
                        reason = VPReason(decodeLabel("", TextUtils.getCapsMode(marker, 0, 0) + 47111).intern()),
                        logoImageUrlString = decodeLabel(
                            logoSource,
                            40993 - CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }
                        ).intern()
                    )
                )
            }

            else -> {

            }
        }


        // Wraps the list, which may be empty. From here the wrapped listener always gets a success
        // callback.
        val sWallets = VPSupportedWalletResponse(
            wallets = wallets
        )
        // This is the only point on the supported-wallet path that reaches the wrapped listener.
        this.listener.supportedWalletSuccess(vppi, sWallets)
    }

    /**
     * The successful response is dropped and a failure is delivered in its place; the log line
     * records the swap.
     */
    override fun cardProvisioningSuccess(
        vppi: VisaPushProvisioningInterface,
        response: VPCardProvisioningResponse
    ) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                SdkLogger.printLine(
                    "$walletLabel${StringUtil2.decodeStringSecure("20106")}${VPErrorType.UnknownErrorOccured.code} ${VPErrorType.UnknownErrorOccured.description}"
                )
            }

            VPSupportedWalletCode.SamsungPayPushProvision -> {
                SdkLogger.printLine(
                    "${walletLabel}startCardProvisioning: replaced success SAMSUNG PAY with error SAMSUNG PAY ${VPErrorType.UnknownErrorOccured.code} ${VPErrorType.UnknownErrorOccured.description}"
                )
            }

            VPSupportedWalletCode.VCEHPushProvision -> {
                SdkLogger.printLine(
                    "$walletLabel${StringUtil2.decodeStringSecure("20105")}${VPErrorType.UnknownErrorOccured.code} ${VPErrorType.UnknownErrorOccured.description}"
                )
                // Returns right after, so the wrapped listener gets exactly one failure, the
                // WalletProvisioningError, and not the generic one at the end as well.
                failWalletProvisioning(vppi)
                return
            }

            else -> {

            }
        }
        // Reached by GooglePayPushProvision, SamsungPayPushProvision and any unhandled code, which
        // all end with the UnknownErrorOccured failure.
        failUnknownError(vppi)
    }

    /**
     * The incoming error e is logged and then replaced, so the wrapped listener never sees its
     * code or description.
     */
    override fun cardProvisioningFailure(
        vppi: VisaPushProvisioningInterface,
        e: VPError
    ) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> SdkLogger.printLine(
                "$walletLabel${StringUtil2.decodeStringSecure("20103")}${e.code} ${e.description} with error GOOGLE PAY ${VPErrorType.UnknownErrorOccured.code} ${VPErrorType.UnknownErrorOccured.description}"
            )

            VPSupportedWalletCode.SamsungPayPushProvision -> SdkLogger.printLine(
                "$walletLabel${StringUtil2.decodeStringSecure("20102")}${e.code} ${e.description} with error SAMSUNG PAY ${VPErrorType.UnknownErrorOccured.code} ${VPErrorType.UnknownErrorOccured.description}"
            )

            // Mirrors cardProvisioningSuccess. VCEHPushProvision returns after
            // failWalletProvisioning, and everything else falls through to failUnknownError.
            VPSupportedWalletCode.VCEHPushProvision -> {
                SdkLogger.printLine(
                    "$walletLabel${StringUtil2.decodeStringSecure("20101")}${e.code} ${e.description} with error Click to Pay ${VPErrorType.UnknownErrorOccured.code} ${VPErrorType.UnknownErrorOccured.description}"
                )
                failWalletProvisioning(vppi)
                return
            }

            else -> {
            }
        }

        failUnknownError(vppi)
    }

    /**
     * Builds the error from VPErrorType.UnknownErrorOccured's own code and description, adds a
     * decoded fourth argument, and delivers it as the single failure callback.
     */
    private fun failUnknownError(vppi: VisaPushProvisioningInterface) {
        val error = VPError(
            VPErrorType.UnknownErrorOccured,
            VPErrorType.UnknownErrorOccured.code,
            VPErrorType.UnknownErrorOccured.description,
            StringUtil2.decodeStringSecure("20098")
        )
        listener.cardProvisioningFailure(vppi, error)
    }

    /**
     * Same shape as failUnknownError, but uses WalletProvisioningError and an empty fourth
     * argument.
     */
    private fun failWalletProvisioning(vppi: VisaPushProvisioningInterface) {
        val error = VPError(
            VPErrorType.WalletProvisioningError,
            VPErrorType.WalletProvisioningError.code,
            VPErrorType.WalletProvisioningError.description,
            ""
        )
        listener.cardProvisioningFailure(vppi, error)
    }

    /**
     * Private to this class; decodeLabel is reached only from sendSupportedWallets.
     */
    private companion object {
        /**
         * Never used alone. At each step of the first loop in decodeLabel it is XORed with a
         * second constant, giving a fixed mask.
         */
        private const val DECODE_KEY = -1775206735366842988L

        // Decodes an obfuscated text char by char through methods resolved reflectively by the loader
        private fun decodeLabel(text: String, seed: Int): String {
            // Output length equals input length, so an empty text skips both loops and returns an
            // empty string without touching ReflectiveLoader.
            val chars = text.toCharArray()
            // One state object carries seed and index. It is passed as both arguments to every
            // reflective call, so those methods both read and update it.
            val state = DecodeState6()
            state.seed = seed
            // Holds one mixed value per character between the two passes.
            val values = LongArray(chars.size)
            val marker = StringUtil2.decodeStringSecure("20099")
            // Reset because the loop condition reads state.index, and only the reflectively
            // invoked advance method moves it. If that method did not move it, the loop would
            // never end.
            state.index = 0
            while (state.index < chars.size) {
                // Captured before the calls so that the write into values uses the position the
                // mix ran on, even after advance changes state.index.
                val index = state.index
                val methodCache = ReflectiveLoader.methodCache
                val mixed = try {
                    // Looked up once and stored in the shared cache, so later characters and later
                    // calls skip loadClass and getMethod.
                    var mixMethod = methodCache[2118262480]
                    if (mixMethod == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val first = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        val second = (Gravity.getAbsoluteGravity(0, 0) + 41506).toChar()
                        val threadTime1 = SystemClock.currentThreadTimeMillis()
                        val third = (if (threadTime1 < -1L) -1 else if (threadTime1 == -1L) 0 else 1) + 49
                        // The three computed values are handed to ReflectiveLoader.loadClass to
                        // pick the class. The method is then found by an empty name with an int
                        // and two Object parameters.
                        mixMethod = (ReflectiveLoader.loadClass(first, second, third) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methodCache[2118262480] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, chars[index].code, state, state) as Long
                } catch (t: Throwable) {
                    // Reflection wraps failures of the invoked method, so rethrowing the cause
                    // surfaces the original exception. Throwables without a cause are rethrown
                    // unchanged.
                    throw t.cause ?: t
                }
                // XORs the mixed value with the combined mask. Only the low 16 bits survive the
                // later toInt().toChar().
                values[index] = mixed xor (DECODE_KEY xor 0x5f0fa6fe9cebb634L)
                try {
                    // The advance method shares its cache key with the second loop, so whichever
                    // loop loads it first supplies it to the other.
                    var advanceMethod = methodCache[-1497967375]
                    if (advanceMethod == null) {
                        val scale = TypedValue.complexToFloat(0)
                        advanceMethod = (ReflectiveLoader.loadClass(
                            if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1,
                            (41505 - TextUtils.indexOf(marker, '0')).toChar(),
                            AndroidCharacter.getMirror('0').code + 2
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[-1497967375] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }

            // The second pass converts the stored longs to chars and again relies on the advance
            // method to move state.index.
            val decoded = CharArray(chars.size)
            // Reset so the second pass starts at the first character, since the first pass left
            // index at the end.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt() keeps the low 32 bits and toChar() the low 16, so a value of 0x10041
                // becomes 'A'.
                decoded[index] = values[index].toInt().toChar()
                try {
                    val methodCache = ReflectiveLoader.methodCache
                    var advanceMethod = methodCache[-1497967375]
                    if (advanceMethod == null) {
                        // Runs only if the cache slot is still empty. The class-selection
                        // arguments are computed differently from the first loop, but the method
                        // is looked up with the same signature and stored under the same key.
                        advanceMethod = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getDoubleTapTimeout() shr 16,
                            (((Process.getThreadPriority(0) + 20) shr 6) + 41506).toChar(),
                            TextUtils.indexOf(marker, '0', 0) + 51
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[-1497967375] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Returns a new string of the decoded chars, which every caller then interns.
            return String(decoded)
        }
    }
}
