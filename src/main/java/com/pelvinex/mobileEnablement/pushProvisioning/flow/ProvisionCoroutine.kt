/*
 * Reports a provisioning outcome to a controller's listener on the main dispatcher, choosing a
 * success or failure notifier by whether an error was supplied. It also holds a private routine
 * that builds a string from three input strings and a key character. That routine looks up helper
 * methods by reflection and stores them in ReflectiveLoader.intCache under fixed integer keys, so
 * each lookup runs only when the cache has no entry for its key. On each loop step a shared
 * DecodeState5 supplies two slot indices and is passed to a helper, a char is written back into
 * the working arrays, and XOR with companion values yields one output char.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState5
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Method

/**
 * A null error selects the success path and a non-null one the failure path.
 */
class ProvisionCoroutine(private val error: VPError?, private val owner: ProvisioningController) {

    /**
     * Forwards the held error together with the controller's configService to the listener's
     * failure callback.
     */
    class FailureNotifier(private val error: VPError, private val owner: ProvisioningController) {

        suspend fun invokeCoroutine(scope: CoroutineScope): Unit {
            owner.listener.cardProvisioningFailure(owner.configService, error)
        }
    }

    class SuccessNotifier(private val owner: ProvisioningController) {

        suspend fun invokeCoroutine(scope: CoroutineScope): Unit {
            // This notifier reports the status AlreadyProvisioned, with no other data, whatever
            // the provisioning request was.
            owner.listener.cardProvisioningSuccess(
                owner.configService,
                VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
            )
        }
    }

    // Reports the outcome to the listener on the main thread.
    suspend fun startCoroutine(scope: CoroutineScope) {
        // Because error is a private val, the compiler can smart-cast it to non-null in the else
        // branch below.
        if (error == null) {
            withContext(Dispatchers.Main) { SuccessNotifier(owner).invokeCoroutine(this) }
        } else {
            withContext(Dispatchers.Main) { FailureNotifier(error, owner).invokeCoroutine(this) }
        }
    }

    // Decodes an obfuscated string into out[0] with reflectively resolved helper methods.
    private fun decode(
        seed: Int,
        first: String?,
        second: String?,
        third: String?,
        key: Char,
        out: Array<Any?>
    ) {
        // Used only as input for the class-resolution arguments of the second helper lookup.
        var tag = StringDecoder.decodeStringSecure("18938")
        var thirdChars = third?.toCharArray()
        var secondChars = second?.toCharArray()
        var firstChars = first?.toCharArray()
        var state = DecodeState5()
        // Each !! throws NullPointerException when its string is null, before any state changes.
        var firstWork = CharArray(firstChars!!.size)
        var thirdWork = CharArray(thirdChars!!.size)
        System.arraycopy(firstChars, 0, firstWork, 0, firstWork.size)
        System.arraycopy(thirdChars, 0, thirdWork, 0, thirdWork.size)
        // Needs first to be non-empty; the XOR with key changes only its first char.
        firstWork[0] = (firstWork[0].code xor key.code).toChar()
        // Needs third to have at least three chars; the sum is truncated back to a 16-bit Char.
        thirdWork[2] = thirdWork[2] + seed
        var result = CharArray(secondChars!!.size)
        var reflect = ReflectiveLoader.intCache
        state.index = 0

        // Produces one output char for each char of second; state.index is read by the reflected
        // helpers and moved forward only at the end of each step.
        while (state.index < result.size) {
            spareA = (spareB + 25) % 128
            var slotA: Int = try {
                // The method is resolved and stored only on a cache miss, so later steps and later
                // calls reuse it.
                var method = reflect[304829431]
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    // With a positive CPU time the sign expression gives 1, so the char argument
                    // is 41506.
                    method = (ReflectiveLoader.resolveClass(
                        ViewConfiguration.getKeyRepeatTimeout() shr 16,
                        (41507 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                        50 - View.MeasureSpec.getSize(0)
                    ) as Class<*>).getMethod("k", Any::class.java)
                    reflect[304829431] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflective calls wrap the helper's own exception, so the cause is rethrown in
                // its place.
                throw e.cause ?: e
            }
            var slotB: Int = try {
                var method = reflect[938882170]
                if (method == null) {
                    method = (ReflectiveLoader.resolveClass(
                        TextUtils.indexOf(tag, '0', 0) + 1,
                        (41506 - TextUtils.getOffsetAfter(tag, 0)).toChar(),
                        Drawable.resolveOpacity(0, 0) + 50
                    ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("18939"), Any::class.java)
                    reflect[938882170] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Cycles through the first four chars, for example index 5 reads slot 1, so first must
            // have at least four chars.
            var scaledCurrent = firstWork[state.index % 4].code * 32718
            var picked = thirdWork[slotA]
            try {
                var method = reflect[892040091]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    method = (ReflectiveLoader.resolveClass(
                        android.os.Process.myPid() shr 22,
                        ((ViewConfiguration.getTapTimeout() shr 16) + 41506).toChar(),
                        50 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    ) as Class<*>).getMethod(
                        "o",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    reflect[892040091] = method
                }
                (method as Method).invoke(null, state, scaledCurrent, picked.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var scaledSlot = firstWork[slotB].code * 32718
            var pickedAgain = thirdWork[slotA]
            var nextChar: Char = try {
                var method = reflect[-1530874648]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val helperClass = ReflectiveLoader.resolveClass(
                        ViewConfiguration.getMaximumFlingVelocity() shr 16,
                        (41506 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                        51 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                    ) as Class<*>
                    method = helperClass.getMethod(
                        StringDecoder.decodeStringSecure("18940"),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    reflect[-1530874648] = method
                }
                (method as Method).invoke(null, scaledSlot, pickedAgain.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back into the working arrays means later steps read values changed by
            // earlier ones.
            thirdWork[slotB] = nextChar
            // state.value is read after the helper calls of this step and becomes the char used in
            // the XOR below.
            firstWork[slotB] = state.value
            var stored = firstWork[slotB]
            var index = state.index
            // Combines the stored char, the char of second at the same position and keyB masked by
            // the fixed 64-bit constant.
            var mixed = stored.code.toLong() xor secondChars[index].code.toLong() xor (keyB xor 0x6b39f31e43767ffeL)
            // keyA and keyChar are each XORed with the same constant and narrowed, and the final
            // toChar keeps only the low 16 bits.
            result[index] = ((keyA.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong() xor mixed xor
                    (keyChar.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        // The caller must pass an array with at least one element to receive the result.
        out[0] = String(result)
    }

    /**
     * Shared by every call, so any change to these values changes every char the loop produces.
     */
    companion object {
        private var spareA: Int = 0
        private var spareB: Int = 1
        private var keyA: Int = 1131839486
        private var keyB: Long = 7726473947037204478L
        private var keyChar: Char = '\uB91E'
    }
}
