/*
 * Wraps the Google Pay TapAndPay client to list a user's wallet tokens, open token selection,
 * create a wallet, and add or push-provision a Visa or Mastercard card. Flows that show UI take an
 * Activity and a request code, so their outcome comes back through that activity's result rather
 * than from these methods. Queries report through a TokenCallback or ProvisionCallback, or suspend
 * in the case of the hardware id. Wallet errors are turned into WalletState values using a
 * status-code message table. That table and other text are produced at run time by the companion's
 * decode routine.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.IndexHolder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileFoundation.dataProvider.Logger

import app.strings.StringDecoder

import java.lang.reflect.Method
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Every public method delegates to the single client created in the constructor and keeps no other
 * state between calls.
 */
class WalletProvisioner(context: Context) {
    private val tapAndPayClient: TapAndPayClient = TapAndPay.getClient(context)

    /**
     * Built once per instance; the entry for code 8 doubles as the fallback message in
     * resultForStatus.
     */
    private val errorMessages = mapOf(
        8 to decode(StringDecoder.decodeStringSecure(""), true, intArrayOf()).intern(),
        15005 to decode("", true, intArrayOf()).intern(),
        15009 to decode(StringDecoder.decodeStringSecure(""), true, intArrayOf()).intern(),
        15 to decode(null, true, intArrayOf()).intern()
    )

    /**
     * Status 15002 is not treated as an error and yields Idle; any other code looks up its
     * message, and unknown codes use entry 8, so 15005 gets its own text while 42 gets code 8's
     * text.
     */
    private fun resultForStatus(statusCode: Int): WalletState =
        if (statusCode == 15002) {
            WalletState.Idle
        } else {
            WalletState.ErrorRetrievingWallet(
                errorMessages.getOrElse(statusCode) { errorMessages[8] }
                    .toString(),
            )
        }

    /**
     * The when has no else branch, so adding a CardBrand value forces a new mapping here; VISA
     * gives 4 and MASTER_CARD gives 3.
     */
    private fun toNetworkCode(brand: CardModel.CardBrand): Int = when (brand) {
        CardModel.CardBrand.VISA -> 4
        CardModel.CardBrand.MASTER_CARD -> 3
    }

    /**
     * Yields the same numbers as toNetworkCode but feeds the token service provider argument, so
     * the two can diverge independently.
     */
    private fun toProviderCode(brand: CardModel.CardBrand): Int = when (brand) {
        CardModel.CardBrand.VISA -> 4
        CardModel.CardBrand.MASTER_CARD -> 3
    }

    /**
     * The callback runs when the task completes; failures are only logged, and onError receives no
     * detail.
     */
    fun listTokens(callback: TokenCallback) {
        tapAndPayClient.listTokens().addOnCompleteListener {
            if (it.isSuccessful) {
                callback.onTokensLoaded(it.result)
            } else {
                Logger.log(it.exception.toString())
                callback.onError()
            }
        }
    }

    /**
     * The selection screen's outcome is delivered to the activity under requestCode.
     */
    fun requestSelectToken(activity: Activity, tokenId: String, brand: CardModel.CardBrand, requestCode: Int) {
        tapAndPayClient.requestSelectToken(activity, tokenId, toProviderCode(brand), requestCode)
    }

    fun createWallet(activity: Activity, requestCode: Int) {
        tapAndPayClient.createWallet(activity, requestCode)
    }

    fun tokenize(
        activity: Activity,
        requestCode: Int,
        last4: String,
        brand: CardModel.CardBrand,
        opaquePaymentCard: String
    ) {
        // Display name is the brand's enum name, a decoded separator, then last4, for example
        // VISA, separator, 1234.
        tapAndPayClient.tokenize(
            activity,
            opaquePaymentCard,
            toProviderCode(brand),
            brand.name + StringDecoder.decodeStringSecure("") + last4,
            toNetworkCode(brand),
            requestCode
        )
    }

    // A failed or cancelled task resumes with its exception.
    suspend fun getStableHardwareId(): String {
        // A successful task with a null result resumes with a decoded fallback string instead of
        // null.
        return suspendCoroutine {
            tapAndPayClient.getStableHardwareId().addOnCompleteListener { task ->
                if (task.isSuccessful) it.resume(task.result ?: StringDecoder.decodeStringSecure("19855"))
                else it.resumeWithException(task.exception ?: CancellationException())
            }
        }
    }

    fun pushTokenize(
        activity: Activity,
        requestCode: Int,
        opaquePaymentCard: ByteArray,
        userAddress: UserAddress,
        last4: String,
        brand: CardModel.CardBrand
    ) {
        // Network and provider both come from brand, and the display name follows the same pattern
        // as tokenize, while lastDigits gets last4 unchanged.
        val request = PushTokenizeRequest.Builder()
            .setOpaquePaymentCard(opaquePaymentCard)
            .setNetwork(toNetworkCode(brand))
            .setTokenServiceProvider(toProviderCode(brand))
            .setDisplayName(brand.name + StringDecoder.decodeStringSecure("") + last4)
            .setLastDigits(last4)
            .setUserAddress(userAddress)
            .build()

        // The outcome is delivered to the activity under requestCode.
        tapAndPayClient.pushTokenize(activity, request, requestCode)
    }

    fun fetchActiveWalletId(callback: ProvisionCallback) {
        tapAndPayClient.activeWalletId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A null or blank id counts as an error even though the task succeeded; otherwise
                // the id is wrapped in Success.
                callback.onWalletState(
                    task.result
                        ?.takeIf { it.isNotBlank() }
                        ?.let(WalletState::Success)
                        ?: WalletState.ErrorRetrievingWallet(
                            decode(StringDecoder.decodeStringSecure(""), false, intArrayOf()).intern()
                        )
                )
            } else {
                // Failures are mapped by status code, so 15002 reports Idle rather than an error.
                callback.onWalletState(
                    resultForStatus((task.exception as ApiException).statusCode)
                )
            }
        }
    }

    private companion object {
        /**
         * When non-null, every character is passed through a reflective lookup in decode before
         * use.
         */
        private val charTable: CharArray? = charArrayOf()

        // Looks up a method once, caches it by key and invokes it statically,
        // rethrowing the underlying cause of reflection failures.
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any): Any? {
            // The lookup sits inside the try as well, so its failures are unwrapped the same way
            // as invocation failures.
            try {
                // The cache is shared through ReflectiveLoader and keyed only by the int, so each
                // key must always stand for the same method.
                var method = ReflectiveLoader.methodCache[key]
                if (method == null) {
                    method = lookup()
                    ReflectiveLoader.methodCache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps thrown errors in InvocationTargetException; rethrowing the
                // cause surfaces the real error, and errors with no cause are rethrown as they
                // are.
                throw e.cause ?: e
            }
        }

        // Reverses the obfuscation applied to embedded string literals.
        private fun decode(input: String?, reverse: Boolean, params: IntArray): String {
            // A null input gives null bytes, which skips the per-character stage below.
            val bytes = input?.toByteArray(charset(StringDecoder.decodeStringSecure("")))
            val holder = IndexHolder()
            // params must hold at least four entries: offset, length, shift and rotation.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // The remapped table is rebuilt on every call rather than stored back into charTable.
            if (table != null) {
                val source = table
                table = CharArray(source.size) { i ->
                    invokeCached(-374440506, {
                        val distance = PointF.length(0.0f, 0.0f)
                        (ReflectiveLoader.loadClass(
                            -1 - TextUtils.indexOf("", '0', 0, 0),
                            (41506 - View.MeasureSpec.getSize(0)).toChar(),
                            50 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod(StringDecoder.decodeStringSecure(""), Int::class.javaPrimitiveType)
                    }, source[i].code) as Char
                }
            }
            // Starts from length characters of the table beginning at offset; the table must reach
            // offset plus length.
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                // bytes must have at least length entries; a byte equal to 1 picks one
                // two-argument method and any other value picks the second, and both receive the
                // current character and the previously decoded one, so each output depends on the
                // one before it.
                while (holder.index < length) {
                    val i = holder.index
                    decoded[i] = if (bytes[i] == 1.toByte()) {
                        invokeCached(101581605, {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            (ReflectiveLoader.loadClass(
                                Color.blue(0),
                                (41506 - (Process.myTid() shr 22)).toChar(),
                                49 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        }, chars[i].code, previous.code) as Char
                    } else {
                        invokeCached(-1673425757, {
                            (ReflectiveLoader.loadClass(
                                Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 41506).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 50
                            ) as Class<*>).getMethod(
                                StringDecoder.decodeStringSecure(""),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }, chars[i].code, previous.code) as Char
                    }
                    // previous is taken before the holder call below, so it refers to the
                    // character just written.
                    previous = decoded[holder.index]
                    // The loop has no increment of its own; it ends only because this call, given
                    // holder twice, moves holder.index forward.
                    invokeCached(-2104187420, {
                        (ReflectiveLoader.loadClass(
                            KeyEvent.getMaxKeyCode() shr 16,
                            (TextUtils.getCapsMode("", 0, 0) + 41506).toChar(),
                            Color.blue(0) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }, holder, holder)
                }
                chars = decoded
            }
            // Rotates left by rotation, which must not exceed length: abcde with rotation 2 gives
            // split 3 and becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Runs after rotation, so cdeab becomes baedc.
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    reversed[holder.index] = chars[length - holder.index - 1]
                    holder.index++
                }
                chars = reversed
            }
            // Runs last and lowers every character code by shift, so e with shift 2 becomes c.
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    chars[holder.index] = chars[holder.index] - shift
                    holder.index++
                }
            }
            return String(chars)
        }
    }

}
