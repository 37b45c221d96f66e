/*
 * Routes a wallet verification request so that only the Google Pay push-provision wallet code goes
 * on; every other code gets a VerificationNotAllowed failure through the request's listener on the
 * main thread. For the accepted code, processRequest reads the device held by WalletSessionHolder
 * and checks the token status through a ProvisionStatusChecker session. It launches
 * SpinnerActivity only when the token needs identity verification, and every other outcome reports
 * an analytics event and then the same failure. The companion's decode rebuilds encoded text
 * character by character, using methods loaded by reflection and cached in
 * ReflectiveLoader.methodCache, to produce the analytics strings.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.annotation.VisibleForTesting

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CharDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.items.VerifyWalletItem
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.ActivationListener
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardDetails
import com.pelvinex.mobileFoundation.dataProvider.Logger

import app.strings.StringDecoder

import java.lang.reflect.Method

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.sign

/**
 * Keeps no instance state, so each call works only from the request it is given and the shared
 * WalletSessionHolder.
 */
class ProvisioningRequestHandler2 : ProvisioningRequestHandler<ActivationListener, VerifyWalletItem> {

    override suspend fun handleRequest(request: VerifyWalletItem) {
        Logger.log(
            StringDecoder.decode("") +
                request.request.walletCode
        )

        // Listener callbacks run inside withContext(Dispatchers.Main), so the listener always
        // hears back on the main dispatcher whichever thread handleRequest was called from.
        if (request.request.walletCode == VPSupportedWalletCode.GooglePayPushProvision) {
            processRequest(request.request.walletCode, request.provider())
        } else {
            withContext(Dispatchers.Main) {
                request.provider().activateTokenFailure(ErrorMapper.fromNetworkError(VPErrorType.VerificationNotAllowed))
            }
        }
    }

    /**
     * Has three outcomes: with no device it fails; with a status that needs identity verification
     * it launches the spinner; with any other status it fails.
     */
    private suspend fun processRequest(walletCode: VPSupportedWalletCode, request: ActivationListener) {
        val encoded = StringDecoder.decode("")
        val holder: WalletSessionHolder = WalletSessionHolder
        val cardDetails = holder.device

        // A null device ends the flow here, and the return below keeps the status check from
        // running without card details.
        if (cardDetails == null) {
            val errorMapped = ErrorMapper.fromNetworkError(VPErrorType.VerificationNotAllowed)

            // The event's first, second and fourth fields come from decode, seeded with values
            // read at runtime, while the mapped error supplies the description and code.
            AnalyticsReporter.trackExtendedEvent(
                decode(encoded, ViewConfiguration.getMinimumFlingVelocity() shr 16).intern(),
                decode("", ViewConfiguration.getWindowTouchSlop() shr 8).intern(),
                errorMapped.type.description,
                decode("", View.getDefaultSize(0, 0)).intern(),
                errorMapped.type.code
            )

            withContext(Dispatchers.Main) {
                request.activateTokenFailure(errorMapped)
            }
            return
        }

        // createSession can return null; statusCheckResults is then null, never equals the
        // identity-verification status, and falls to the failure branch.
        val session = ProvisionStatusChecker.createSession()
        val statusCheckResults = session?.fetchTokenStatus()

        if (statusCheckResults == VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION) {
            // Passes the wallet code's enum name as leiCode and sets restart to true, while the
            // other lei arguments keep their defaults; no failure is reported on this path.
            requestWithDefaults(cardDetails, walletCode.name, restart = true)
        } else {
            val errorMapped = ErrorMapper.fromNetworkError(VPErrorType.VerificationNotAllowed)

            AnalyticsReporter.trackExtendedEvent(
                decode(encoded, ExpandableListView.getPackedPositionGroup(0L)).intern(),
                decode("", ViewConfiguration.getTouchSlop() shr 8).intern(),
                errorMapped.type.description,
                decode("", TextUtils.indexOf("", "", 0, 0)).intern(),
                errorMapped.type.code
            )

            withContext(Dispatchers.Main) {
                request.activateTokenFailure(errorMapped)
            }
        }
    }

    /**
     * Not suspend and not switched to the main dispatcher. It starts SpinnerActivity from the
     * application context given by VisaInAppCoreInterfaceFactory and passes each argument through
     * in the same order.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun requestWithDefaults(
        card: CardDetails,
        leiCode: String? = null,
        leiIconResId: String? = null,
        leiTitleResId: String? = null,
        leiSubtitle: String = "",
        restart: Boolean = false,
    ) {
        SpinnerActivity.launch(
            VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext(),
            card,
            leiCode,
            leiIconResId,
            leiTitleResId,
            leiSubtitle,
            restart
        )
    }

    companion object {
        /**
         * Used twice in decode: once mixed into the value given to CharDecoder.prepare, and once
         * passed unchanged to each per-character call.
         */
        private val xorKey: Long = -1743936020733928394L

        // Decrypts an obfuscated string literal; the per-character step is resolved reflectively.
        private fun decode(encoded: String?, seed: Int): String {
            // A null encoded string gives null chars, which reach CharDecoder.prepare as they are.
            val chars = encoded?.toCharArray()
            val state = CharDecoder()
            val buffer = CharDecoder.prepare(xorKey xor 0xacb75bcfcad48076uL.toLong(), chars, seed)
            // The first four buffer slots act as a rotating key. Each later character is XORed
            // with buffer[position % 4], and offset counts from zero. For example, position 9
            // mixes with buffer[1] and gets offset 5.
            state.index = 4
            while (state.index < buffer.size) {
                val position = state.index
                state.offset = position - 4
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = xorKey
                val cache = ReflectiveLoader.methodCache
                val charValue = try {
                    // The first call loads the method and stores it in the shared cache under this
                    // fixed key, and later calls reuse it without reflection.
                    var method = cache[990525636]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val loaded = ReflectiveLoader.loadClass(
                            1 - uptimeMillis.sign,
                            (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 50
                        ) as Class<*>
                        method = loaded.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[990525636] = method
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors from the invoked method in an
                    // InvocationTargetException, so rethrowing the cause brings the underlying
                    // exception to the caller.
                    throw e.cause ?: e
                }
                // Writes the decoded character back in place, and the returned string is read from
                // these slots.
                buffer[position] = charValue
                try {
                    // The loop has no increment of its own, so it ends only if this cached call
                    // moves state.index forward past each position.
                    var method = cache[-1439467299]
                    if (method == null) {
                        val repeatShift = ViewConfiguration.getKeyRepeatTimeout() shr 16
                        val marker = (41506 - View.combineMeasuredStates(0, 0)).toChar()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectiveLoader.loadClass(
                            repeatShift,
                            marker,
                            packedPositionForChild.sign + 51
                        ) as Class<*>).getMethod(StringDecoder.decode(""), Any::class.java, Any::class.java)
                        cache[-1439467299] = method
                    }
                    // Advances the decoder state to the next character.
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Skips the four leading key slots and returns only the decoded characters after them.
            return String(buffer, 4, buffer.size - 4)
        }
    }
}
