/*
 * Runs the verify-pending-token step for a wallet code. It logs the request, registers the
 * listener on the outer interface, and then either passes Google Pay push provisioning to the
 * outer object's wallet-code refresh or calls the token verification on the main dispatcher. A
 * companion helper rebuilds strings from a shared char array by passing each char through helper
 * methods that it finds by reflection and caches in a shared map under fixed int keys.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState
import com.pelvinex.mobileFoundation.dataProvider.Logger

import app.strings.StringUtil2

import java.lang.reflect.Method

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VerifyPendingTokenCoroutine

constructor(
    private val walletCode: VPSupportedWalletCode,
    private val outer: VisaVCEHPushProvisioningInterfaceImpl,
    private val listener: VPVerifyWalletListener

)  {


    suspend fun invokeSuspend() {

        Logger.log("verifyPendingToken : $walletCode")
        // The listener is registered before branching, so it is in place on both paths.
        VisaVCEHPushProvisioningInterfaceImpl.setVerifyWalletListener(outer, listener)

        // Only GooglePayPushProvision takes the refresh path; every other code goes to the
        // main-dispatcher branch.
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                VisaVCEHPushProvisioningInterfaceImpl.refreshWalletCode(outer, walletCode)
            }
            else -> {
                // withContext suspends the caller until the main-thread block returns, so
                // invokeSuspend finishes only after the listener call completes.
                withContext(Dispatchers.Main) {
                    verifyPendingTokenListener(listener, outer)
                }
            }
        }
    }

    companion object {
        
        /**
         * Passed unchanged to every per-character transform call; nothing shown reassigns it.
         */
        private var seedValue = 7100073864171725830L
        
        /**
         * Starts empty, and decodeString reads dataChars[offset + i], so it throws
         * ArrayIndexOutOfBoundsException unless at least offset + length chars are present.
         */
        private var dataChars = charArrayOf()

        /**
         * Decodes [length] characters of [dataChars] starting at [offset] through the
         * reflectively cached helper methods and stores the resulting string in output[0].
         */
        @JvmStatic
        private fun decodeString(obj: Char, length: Int, offset: Int, output: Array<Any?>) {
            // state.index is the loop counter for both passes below.
            val state = DecodeState()
            // Holds one Long per output char; the second pass narrows each one to a Char.
            val result = LongArray(length)
            state.index = 0
            var advanceName = StringUtil2.lookup("18910")
            while (state.index < length) {
                val current = state.index
                val decoded = dataChars[offset + current]
                val cache = ReflectiveLoader.methodCache
                val factor = try {
                    // The first call loads the class and resolves the method, and later iterations
                    // reuse the cache entry; the map is shared, so other callers using the same
                    // key get this same Method.
                    var method = cache[-373993641]
                    if (method == null) {
                        // The class-selection arguments come from platform calls rather than
                        // literals; changing any of them changes which class loadClass returns.
                        val classIndex = TextUtils.lastIndexOf("", '0', 0) + 1
                        val classKey = (41505 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        method = (ReflectiveLoader.loadClass(
                            classIndex,
                            classKey,
                            51 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                        ) as Class<*>).getMethod(StringUtil2.lookup("18911"), Int::class.javaPrimitiveType)
                        cache[-373993641] = method
                    }
                    (method as Method).invoke(null, decoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a target's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception to the caller.
                    throw e.cause ?: e
                }
                // This combines the first result with the current position, seedValue and the code
                // of obj, so the same offset yields different chars for a different obj.
                val value = try {
                    var method = cache[-1491767186]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val loaded = ReflectiveLoader.loadClass(
                            1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (41506 - TextUtils.indexOf("", "", 0)).toChar(),
                            50 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[-1491767186] = method
                    }
                    (method as Method).invoke(null, factor, state.index.toLong(), seedValue, obj.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[current] = value
                // The loop body never increments state.index itself; the loop progresses and ends
                // only because this reflected call is given the state object.
                try {
                    var method = cache[437692912]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            View.resolveSize(0, 0),
                            (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 51
                        ) as Class<*>).getMethod(advanceName, Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The name is fetched again on each iteration before the next use.
                advanceName = StringUtil2.lookup("18910")
            }
            val chars = CharArray(length)
            // Reset before the second pass, which reuses the advance method through the same cache
            // key.
            state.index = 0
            while (state.index < length) {
                val current = state.index
                // toInt().toChar() keeps only the low 16 bits; for example, 0x10041L becomes
                // 0x0041, 'A'.
                chars[current] = result[current].toInt().toChar()
                try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[437692912]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (ReflectiveLoader.loadClass(
                            if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1,
                            (41505 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            (Process.getThreadPriority(0) + 20 shr 6) + 50
                        ) as Class<*>).getMethod(advanceName, Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The string is returned through output[0], so callers must pass an array with at
            // least one slot.
            output[0] = String(chars)
        }
    }
}
