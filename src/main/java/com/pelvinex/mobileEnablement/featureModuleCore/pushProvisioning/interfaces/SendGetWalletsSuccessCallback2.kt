/*
 * Reports a successful wallet-list fetch. The success function gets two strings from decodeKeyed,
 * sends them to AnalyticsReporter.trackScreen, dismisses the optional fetch listener, and passes
 * the wallets to the owner's listener in a VPSupportedWalletResponse. decodeKeyed works on a
 * DecodeState6 that it shares with methods found through reflection. Those methods produce each
 * output value and step the index, and each one is looked up once per id in
 * ReflectiveLoader.intCache.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import java.lang.reflect.Method

/**
 * The two constants are used only XORed together, as one fixed mask applied to every value from
 * the per-character method.
 */
private const val SEED_VALUE = 1287234394473822648L
private const val SEED_K = 0x5f0fa6fe9cebb634L

// Decodes an obfuscated string into result[0]; the per-character steps are resolved
// reflectively and cached by id, and each step call advances state.index.
private fun decodeKeyed(encoded: String, key: Int, result: Array<Any?>) {
    val encodedChars = encoded.toCharArray()
    val state = DecodeState6()
    state.key = key
    val decoded = LongArray(encodedChars.size)
    state.index = 0
    var methodName = StringDecoder.decode("")
    // The loop reads state.index, not a local counter, so it ends only if the step method called
    // below moves the index forward.
    while (state.index < encodedChars.size) {
        val index = state.index
        val current = encodedChars[index]
        val mixed = try {
            // On a cache miss, the class comes from ReflectiveLoader.invokeWithArgs and a static
            // method taking an int and two objects is looked up. Later calls skip the lookup.
            var method = ReflectiveLoader.intCache[2118262480]
            if (method == null) {
                method = (ReflectiveLoader.invokeWithArgs(
                    ViewConfiguration.getLongPressTimeout() shr 16,
                    (41506 - Color.green(0)).toChar(),
                    49 - TextUtils.lastIndexOf("", '0', 0, 0)
                ) as Class<*>).getMethod(StringDecoder.decode(""), Int::class.java, Any::class.java, Any::class.java)
                ReflectiveLoader.intCache[2118262480] = method
            }
            (method as Method).invoke(null, current.code, state, state) as Long
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        decoded[index] = mixed xor (SEED_VALUE xor SEED_K)
        try {
            var method = ReflectiveLoader.intCache[-1497967375]
            if (method == null) {
                method = (ReflectiveLoader.invokeWithArgs(
                    View.MeasureSpec.getSize(0),
                    (41506 - View.combineMeasuredStates(0, 0)).toChar(),
                    TextUtils.getOffsetAfter("", 0) + 50
                ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                ReflectiveLoader.intCache[-1497967375] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The step method name is refreshed on each pass, and the last value is what the second
        // loop uses on a cache miss.
        methodName = StringDecoder.decode("")
    }
    val decodedChars = CharArray(encodedChars.size)
    state.index = 0
    // Each long becomes a char by keeping its low 16 bits. The same cache id as the first loop
    // means the lookup is skipped whenever that loop ran at least once.
    while (state.index < encodedChars.size) {
        val index = state.index
        decodedChars[index] = decoded[index].toInt().toChar()
        try {
            var method = ReflectiveLoader.intCache[-1497967375]
            if (method == null) {
                val opacity = Drawable.resolveOpacity(0, 0)
                val maxVolume = AudioTrack.getMaxVolume()
                val elapsedCpuTime = Process.getElapsedCpuTime()
                method = (ReflectiveLoader.invokeWithArgs(
                    opacity,
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                    elapsedCpuTime.compareTo(0L) + 49
                ) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
                ReflectiveLoader.intCache[-1497967375] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    result[0] = String(decodedChars)
}

internal fun sendGetWalletsSuccessCallback2(
    listener: FetchWalletListener?,
    owner: VisaVCEHPushProvisioningInterfaceImpl,
    supportedWallets: List<VPSupportedWallet>
) {
    // A one-slot array carries decodeKeyed's output back, and a fresh array holds the second
    // value.
    var decodeResult: Array<Any?> = arrayOfNulls(1)
    decodeKeyed("", (ViewConfiguration.getEdgeSlop() shr 16) + 29599, decodeResult)
    val tag = (decodeResult[0] as String).intern()
    val keySource = StringDecoder.decode("")
    decodeResult = arrayOfNulls(1)
    decodeKeyed("", 12109 - TextUtils.indexOf(keySource, keySource, 0, 0), decodeResult)
    val message = (decodeResult[0] as String).intern()
    // Analytics is sent before the listener is dismissed and before the success callback.
    AnalyticsReporter.trackScreen(tag, message)

    listener?.onDismiss()

    owner.listener.supportedWalletSuccess(owner, VPSupportedWalletResponse(supportedWallets))
}
