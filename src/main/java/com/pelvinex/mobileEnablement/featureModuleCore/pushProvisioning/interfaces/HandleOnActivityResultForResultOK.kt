/*
 * Runs, as a two-argument suspend lambda on a coroutine scope, the step that reports a device as
 * already provisioned and set as default. With activatePendingToken false it calls the outer
 * listener's cardProvisioningSuccess; otherwise it calls the optional verifyWalletListener's
 * verifyWalletSuccess. invoke(Any?, Any?) casts its arguments and forwards them to the typed
 * invoke, which builds a fresh instance through create and runs invokeSuspend once. Each coroutine
 * method rewrites the shared companion counter cycleCounter or cycleIndex modulo 128, and in
 * invoke and invokeSuspend the parity of that counter picks the branch. decodeString produces the
 * message thrown when invokeSuspend runs with any label other than 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState2
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the captured flag, the outer implementation whose listeners are notified, and the device
 * that goes into either response; arity 2 matches the scope and completion passed to invoke.
 */
internal class HandleOnActivityResultForResultOK(
    private val activatePendingToken: Boolean,
    private val outer: VisaVCEHPushProvisioningInterfaceImpl,
    private val device: VPSupportedDevice,
    continuation: Continuation<in HandleOnActivityResultForResultOK>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    // Fields
    private var label = 0

    // Creates a new continuation for this suspend lambda.
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Copies the three captured values into a new instance bound to completion, so each run
        // starts with label 0.
        val lambda = HandleOnActivityResultForResultOK(
            activatePendingToken, outer, device,
            completion as Continuation<in HandleOnActivityResultForResultOK>
        )
        // With cycleCounter at 1, q is 74, so cycleIndex becomes 74 % 128 = 74.
        val q = cycleCounter + 73
        cycleIndex = q.rem(128)
        val unused = q % 2
        return lambda as Continuation<Unit>
    }

    /**
     * Entry point taking untyped arguments; it casts scope and completion and hands them to the
     * typed overload below.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val q = cycleCounter + 115
        cycleIndex = q.rem(128)
        val coroutineScope = scope as CoroutineScope
        val continuation = completion as Continuation<in Unit>?
        if (q % 2 == 0) {
            // From the initial counters (cycleCounter 1, cycleIndex 0), q is 116, so this path
            // runs. The nested create, invoke and invokeSuspend calls leave cycleCounter at 77,
            // which makes q2 equal to 110, an even number, so the result is returned.
            val result = invoke(coroutineScope, continuation)
            val q2 = cycleCounter + 33
            cycleIndex = q2.rem(128)
            if (q2 % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        invoke(coroutineScope, continuation)
        throw NullPointerException()
    }

    /**
     * Needs a non-null continuation, because the !! throws otherwise. It creates a fresh lambda
     * through create, starts it with Result.success(Unit), and returns invokeSuspend's value when
     * q is odd; for example, cycleIndex 116 gives q 185.
     */
    fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>?): Any? {
        val q = cycleIndex + 69
        cycleCounter = q.rem(128)
        val lambda = create(scope, continuation!!) as HandleOnActivityResultForResultOK
        if (q % 2 != 0) {
            val result = lambda.invokeSuspend(Result.success(Unit))
            val q2 = cycleIndex + 5
            cycleCounter = q2.rem(128)
            val unused = q2 % 2
            return result
        }
        lambda.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    /**
     * Only label 0 is handled. result.getOrThrow rethrows a failure passed in on resume before any
     * listener is called.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val q = cycleCounter + 69
        cycleIndex = q.rem(128)
        if (q % 2 == 0) {
            if (label == 0) {
                result.getOrThrow()
                // Both branches report AlreadyProvisionedAndSetAsDefault with the same device. A
                // null verifyWalletListener means nothing is reported on the true branch.
                if (!activatePendingToken) {
                    val vPCardProvisioningListener = outer.listener
                    val vPProvisioningSuccess = VPProvisionStatus.AlreadyProvisionedAndSetAsDefault
                    vPCardProvisioningListener.cardProvisioningSuccess(outer, VPCardProvisioningResponse(vPProvisioningSuccess, device))
                } else {
                    val q1 = cycleCounter + 121
                    cycleIndex = q1.rem(128)
                    val unused1 = q1 % 2
                    // The listener is read once into a local so that the null check and the call
                    // see the same value.
                    val vPVerifyWalletListener = outer.verifyWalletListener
                    if (vPVerifyWalletListener != null) {
                        val vPProvisioningSuccess2 = VPProvisionStatus.AlreadyProvisionedAndSetAsDefault
                        vPVerifyWalletListener.verifyWalletSuccess(outer, VPVerifyWalletResponse(vPProvisioningSuccess2, device))
                    }
                }
                val q2 = cycleCounter + 15
                cycleIndex = q2.rem(128)
                val unused2 = q2 % 2
                // Returning Unit rather than a suspension marker completes the coroutine at once.
                return Unit
            }
            // The message length depends on the sign of getMaxVolume: positive gives 47, zero
            // gives 46 and negative gives 45.
            val maxVolume = AudioTrack.getMaxVolume()
            val length = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 46
            val decoded = arrayOfNulls<Any?>(1)
            decodeString("", length, decoded)
            val o = decoded[0] as String
            throw IllegalStateException(o.intern())
        }
        throw NullPointerException()
    }

    /**
     * Shared by all instances. The four key chars feed the decode rounds, cycleCounter and
     * cycleIndex are rewritten by the coroutine methods, and savedCycle and savedIndex are
     * rewritten by decodeString.
     */
    companion object {
        /**
         * key0 and key2 are XORed with a long constant and narrowed to a char before mixing, while
         * key1 and key3 are passed to the round function unchanged.
         */
        private var key0: Char = '\ucd3e'
        private var key1: Char = '\u00bf'
        private var key2: Char = '\u622c'
        private var key3: Char = '\ub4ec'
        private var cycleCounter: Int = 1
        private var cycleIndex: Int = 0
        private var savedCycle: Int = 1
        private var savedIndex: Int = 0

        // Decodes [s] two chars at a time with 16 mixing rounds per pair; the round
        // function and the step that advances [DecodeState2] are resolved reflectively.
        private fun decodeString(s: String?, i: Int, objArr: Array<Any?>) {
            // s must be non-null. The output buffer matches the input length, and the two-char
            // buffer holds the pair currently being mixed.
            val originBytes = s!!.toCharArray()
            val decodeState = DecodeState2()
            val newArrayChars1 = CharArray(originBytes.size)
            decodeState.index = 0
            val newArrayChars2 = CharArray(2)
            val intType = Int::class.javaPrimitiveType
            // Each pass reads index and index + 1, so an odd input length would read past the end
            // of the array.
            while (decodeState.index < originBytes.size) {
                var position = decodeState.index
                newArrayChars2[0] = originBytes[position]
                position++
                newArrayChars2[1] = originBytes[position]
                // i2 starts at 58224 and drops by 40503 after each of the 16 rounds, giving 58224,
                // then 17721, then -22782, so each round mixes with a different offset.
                var i2 = 58224
                for (i3 in 0..15) {
                    val q = savedIndex + 119
                    savedCycle = q.rem(128)
                    val unused1 = q % 2

                    val c = newArrayChars2[1]
                    val c1 = newArrayChars2[0]
                    // First half-round: the char at position 1, (pos0 + i2) xor ((pos0 shl 4) +
                    // key0-derived char), pos0 ushr 5 and key1 go to the reflected method, whose
                    // Char result replaces position 1.
                    val mixed = (c1.code + i2) xor
                        ((c1.code shl 4) + (key0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shifted = c1.code ushr 5
                    val args = arrayOf<Any?>(c.code, mixed, shifted, key1.code)
                    val methodCache = ReflectiveLoader.methodCache
                    val methodName = StringUtil2.decode("")
                    val charValue = try {
                        // The method is cached under a fixed key in ReflectiveLoader.methodCache,
                        // so loadClass and getMethod run only while that slot is empty. Both
                        // half-rounds use the same key, so whichever fills the slot first serves
                        // the other.
                        var method = methodCache[-1332471874]
                        if (method == null) {
                            val priority = (android.os.Process.getThreadPriority(0) + 20) shr 6
                            val marker = ((ViewConfiguration.getPressedStateDuration() shr 16) + 41506).toChar()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val loaded = ReflectiveLoader.loadClass(
                                priority,
                                marker,
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 50
                            ) as Class<*>
                            method = loaded.getMethod(methodName, intType, intType, intType, intType)
                            methodCache[-1332471874] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Method.invoke wraps the callee's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the original exception, or the wrapper
                        // itself when there is no cause.
                        throw t.cause ?: t
                    }
                    newArrayChars2[1] = charValue

                    val c2 = newArrayChars2[0]
                    // Second half-round mirrors the first. It uses the new position-1 char
                    // together with key2 and key3, and writes its result to position 0.
                    val mixed2 = (charValue.code + i2) xor
                        ((charValue.code shl 4) + (key2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shifted2 = charValue.code ushr 5
                    val charValue1 = try {
                        val args2 = arrayOf<Any?>(c2.code, mixed2, shifted2, key3.code)
                        var method = methodCache[-1332471874]
                        if (method == null) {
                            val flingVelocity = ViewConfiguration.getMaximumFlingVelocity() shr 16
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val loaded = ReflectiveLoader.loadClass(
                                flingVelocity,
                                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 41505).toChar(),
                                (android.os.Process.myPid() shr 22) + 50
                            ) as Class<*>
                            method = loaded.getMethod(methodName, intType, intType, intType, intType)
                            methodCache[-1332471874] = method
                        }
                        (method as Method).invoke(null, *args2) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    newArrayChars2[0] = charValue1
                    i2 -= 40503

                    val q2 = savedIndex + 33
                    savedCycle = q2.rem(128)
                    val unused2 = q2 % 2
                }

                val index = decodeState.index
                // After 16 rounds the mixed pair is stored back at the same two positions of the
                // output buffer.
                newArrayChars1[index] = newArrayChars2[0]
                newArrayChars1[index + 1] = newArrayChars2[1]
                try {
                    // The reflected step receives decodeState twice. Index is not changed anywhere
                    // else in this loop, so the loop progresses only through this call.
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    val methodCache = ReflectiveLoader.methodCache
                    var method = methodCache[-592173855]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            Drawable.resolveOpacity(0, 0),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 41506).toChar(),
                            TextUtils.indexOf("", '0') + 51
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                        methodCache[-592173855] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The first i chars become the result, delivered through objArr[0] because the method
            // returns nothing. An i larger than the input length makes the String constructor
            // throw.
            objArr[0] = String(newArrayChars1, 0, i)
        }
    }
}
