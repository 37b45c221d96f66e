/*
 * Records a wallet-code analytics event, then delivers token details on the main thread.
 * runSuspend builds the event name with the companion decodeString, fetches the wallet code from
 * the TokenDetailsRequestService and sends both to AnalyticsReporter.trackEvent. It then switches
 * to Dispatchers.Main, where MainThreadDelivery passes the service's token listener and the
 * TokenDetailList callback to deliverTokenDetails. The wallet code and the listener must both be
 * set on the service before this runs, or runSuspend throws.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.graphics.PointF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TokenDetailList

import app.strings.StringDecoder

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WalletCodeRequest(private val requestService: TokenDetailsRequestService, private val callback: TokenDetailList) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // decodeString returns nothing and writes its string into slot 0 of this array.
        val decodedName: Array<Any?> = arrayOfNulls(1)
        decodeString(
            KeyEvent.getDeadChar(0, 0).toChar(),
            KeyEvent.getModifierMetaStateMask().toByte() + 19,
            KeyEvent.keyCodeFromString(""),
            decodedName
        )
        val eventName = (decodedName[0] as String).intern()
        // A null wallet code ends the request with UninitializedPropertyAccessException before any
        // analytics or delivery happens.
        val walletCode = requestService.getWalletCode()
            ?: throw UninitializedPropertyAccessException("lateinit property  has not been initialized")
        AnalyticsReporter.trackEvent(
            eventName,
            ProvisionStatusChecker.decodeWalletCode(walletCode)
        )

        // withContext suspends until delivery on the main dispatcher finishes, so runSuspend
        // returns only after deliverTokenDetails, while the tracking above runs on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            MainThreadDelivery(requestService, callback).runSuspend(this)
        }
    }

    class MainThreadDelivery(
        private val requestService: TokenDetailsRequestService,
        private val callback: TokenDetailList
    ) {
        suspend fun runSuspend(scope: CoroutineScope) {
            // The listener is read at delivery time, and a null listener ends the request with
            // UninitializedPropertyAccessException.
            val provider = requestService.getTokenListener()
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property " + StringDecoder.decodeStringSecure("18414") + " has not been initialized"
                )
            requestService.deliverTokenDetails(provider, callback)
        }
    }

    companion object {
        /**
         * Source characters for decodeString; each one read is passed by its char code to the
         * first reflective helper.
         */
        private val charTable: CharArray = charArrayOf('\u6045', '\u60d6', '\u6116', '\u625f', '\u62f1', '\u63f3',
            '\u6422', '\u6498', '\u65dc', '\u6601', '\u6735', '\u67bf', '\u68e4', '\u6943', '\u699c', '\u6aca',
            '\u6b05', '\u6c6c', '\u606a', '\u60de', '\u6109', '\u6247', '\u62f1', '\u63f3', '\u6422', '\u64d3',
            '\u659e', '\u661d', '\u6770', '\u67a8', '\u68f4', '\u695a', '\u6998', '\u6a84', '\u6b49', '\u6c7d',
            '\u6ca0', '\u6ded', '\u6e5e', '\u6e95', '\u6fc8', '\u7073', '\u713e', '\u71a6', '\u721b', '\u734d',
            '\u738e', '\u74fc', '\u7538', '\u7624', '\u76e9', '\u7708', '\u784c', '\u789f', '\u79f9', '\u7a67',
            '\u7b6e', '\u7bdc', '\u7c0b', '\u7d40', '\u7da0', '\u7eef', '\u7f28', '\u7f99', '\u40d8')
        /**
         * Passed unchanged as the third long argument to helper q for every character.
         */
        private const val mask: Long = 3704350640951877823L

        // Rebuilds [length] chars of [charTable] from [offset] through reflectively loaded helpers
        // and stores the resulting string in result[0].
        private fun decodeString(key: Char, length: Int, offset: Int, result: Array<Any?>) {
            // The loops never increment state.index themselves, and helper t, which receives the
            // state twice, is the only call that can move it, so each loop ends only if t advances
            // the index.
            val state = DecodeState()
            val decoded = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // offset + length must not pass the end of charTable, or this throws
                // ArrayIndexOutOfBoundsException.
                val encodedChar = charTable[offset + position]
                // Each method is resolved once and then kept in the shared
                // ReflectiveLoader.methodCache under a fixed int key, so later characters and
                // later calls skip loadClass and getMethod.
                val cache = ReflectiveLoader.methodCache
                val charValue: Long = try {
                    var method = cache[-373993641]
                    if (method == null) {
                        // PointF.length(0, 0) is 0.0, so the first loadClass argument here is 0,
                        // and Color.rgb(0, 0, 0) is -16777216, which makes the third argument 50.
                        val zeroLength = PointF.length(0.0f, 0.0f)
                        method = (ReflectiveLoader.loadClass(
                            if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 41506).toChar(),
                            -16777166 - Color.rgb(0, 0, 0)
                        ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("18455"), Int::class.javaPrimitiveType)
                        cache[-373993641] = method
                    }
                    (method as Method).invoke(null, encodedChar.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the helper's own exception, while a throwable
                    // with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                val mixedValue: Long = try {
                    var method = cache[-1491767186]
                    if (method == null) {
                        val helperClass = ReflectiveLoader.loadClass(
                            AndroidCharacter.getMirror('0').code - 48,
                            (41506 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            49 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = helperClass.getMethod("q", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[-1491767186] = method
                    }
                    (method as Method).invoke(null, charValue, state.index.toLong(), mask, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position was taken before t runs, so the value lands in the slot whose table
                // char was read.
                decoded[position] = mixedValue
                try {
                    // Key 437692912 is shared with the second loop, so once this loop resolves t,
                    // the second loop finds it cached.
                    var method = cache[437692912]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectiveLoader.loadClass(
                            TextUtils.indexOf(StringDecoder.decodeStringSecure("18456"), '0', 0, 0) + 1,
                            (41506 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 49
                        ) as Class<*>).getMethod("t", Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val chars = CharArray(length)
            // The index is reset so that t walks it from 0 again for the conversion pass.
            state.index = 0
            while (state.index < length) {
                // toInt().toChar() keeps only the low 16 bits, so 0x10041 becomes 65601 and then
                // char 0x41 ('A').
                chars[state.index] = decoded[state.index].toInt().toChar()
                try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[437692912]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            View.combineMeasuredStates(0, 0),
                            (41506 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            50 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>).getMethod("t", Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Slot 0 is written only after both passes succeed; any helper failure propagates and
            // leaves it untouched.
            result[0] = String(chars)
        }
    }
}
