/*
 * Turns a ProvisionError into a failure report for the interface implementation passed in. Text
 * the handler needs is stored as int arrays and decoded by getWinner, which runs each pair of ints
 * through a block cipher whose key words come from a method found by reflection. The handler
 * decodes one reference string and checks whether the error reason contains it, which chooses
 * between CancelledByUser and UnknownErrorOccured. On either path it decodes three labels, sends
 * an analytics event and only then notifies the listener.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockCipher
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionError
import java.lang.reflect.Method
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope

// Key words of the string cipher.
private val array = IntArray(18)

// Decodes an encrypted string: each pair of ints goes through 16 Feistel rounds,
// the first n chars of the result are stored in out[0].
private fun getWinner(encoded: IntArray, n: Int, out: Array<Any?>) {
    val bc = BlockCipher()
    val value = CharArray(4)
    // Each int holds two 16-bit chars, so the buffer needs twice as many chars as there are ints.
    val chars = CharArray(encoded.size * 2)
    val marker = StringDecoder.decode("19806")

    // First pass over the key; only its length is used afterwards.
    val firstPass = IntArray(array.size)
    // Each key word goes through a static method "f" of a class loaded by ReflectiveLoader; the
    // Method is cached in methodCache under a fixed key, so the class lookup runs only when that
    // entry is missing.
    for (i in array.indices) {
        try {
            val cache = ReflectiveLoader.methodCache
            var method = cache[-374351133]
            if (method == null) {
                method = (ReflectiveLoader.loadClass(
                    -1 - TextUtils.indexOf(marker, '0'),
                    ((ViewConfiguration.getFadingEdgeLength() shr 16) + 41506).toChar(),
                    ExpandableListView.getPackedPositionChild(0L) + 51
                ) as Class<*>).getMethod("f", Int::class.javaPrimitiveType)
                cache[-374351133] = method
            }
            firstPass[i] = (method as Method).invoke(null, array[i]) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps the callee's exception in InvocationTargetException, so
            // rethrowing the cause surfaces the callee's own exception.
            throw e.cause ?: e
        }
    }
    // Equals array.size, which is 18.
    val length = firstPass.size

    val outp = IntArray(length)
    val derived = IntArray(array.size)
    for (i in array.indices) {
        try {
            val cache = ReflectiveLoader.methodCache
            var method = cache[-374351133]
            if (method == null) {
                method = (ReflectiveLoader.loadClass(
                    Process.myTid() shr 22,
                    (41506 - TextUtils.indexOf(marker, marker, 0)).toChar(),
                    50 - (ViewConfiguration.getLongPressTimeout() shr 16)
                ) as Class<*>).getMethod("f", Int::class.javaPrimitiveType)
                cache[-374351133] = method
            }
            derived[i] = (method as Method).invoke(null, array[i]) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // outp holds 18 words: outp[0..15] are the per-round keys and outp[16], outp[17] whiten the
    // final halves.
    System.arraycopy(derived, 0, outp, 0, length)

    bc.index = 0
    // encoded must have an even size, since each block reads encoded[start] and encoded[start +
    // 1].
    while (bc.index < encoded.size) {
        val start = bc.index
        value[0] = (encoded[start] shr 16).toChar()
        value[1] = encoded[start].toChar()
        value[2] = (encoded[start + 1] shr 16).toChar()
        value[3] = encoded[start + 1].toChar()
        // Rebuilding from the high and low chars gives back the original int, because toChar keeps
        // the low 16 bits; for example 0x00410042 splits into 'A' and 'B' and rejoins as
        // 0x00410042.
        bc.left = (value[0].code shl 16) + value[1].code
        bc.right = (value[2].code shl 16) + value[3].code
        BlockCipher.setKey(outp)
        var i = 0
        while (i < 16) {
            // One Feistel round: the left half is XORed with that round's key, mixed, and then
            // combined with the cipher state by a reflectively loaded method.
            bc.left = bc.left xor outp[i]
            val inp: Int = BlockCipher.mix(bc.left)
            val round: Int
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-952944945]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        Process.myTid() shr 22,
                        (41506 - View.getDefaultSize(0, 0)).toChar(),
                        TextUtils.indexOf(marker, marker) + 50
                    ) as Class<*>).getMethod(
                        StringDecoder.decode("19807"),
                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                    )
                    cache[-952944945] = method
                }
                round = (method as Method).invoke(null, bc, inp, bc, bc) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The halves swap, so the next round works on the other half.
            bc.left = bc.right
            bc.right = round
            ++i
        }
        val left = bc.left
        val right = bc.right
        // After the 16 rounds the halves are swapped back and XORed with the last two key words.
        val newRight = left xor outp[16]
        bc.right = newRight
        val newLeft = right xor outp[17]
        bc.left = newLeft
        value[0] = (newLeft ushr 16).toChar()
        value[1] = newLeft.toChar()
        value[2] = (newRight ushr 16).toChar()
        value[3] = newRight.toChar()
        BlockCipher.setKey(outp)
        // Output chars go at twice the block's index into encoded, because each int yields two
        // chars.
        chars[bc.index * 2] = value[0]
        chars[bc.index * 2 + 1] = value[1]
        chars[bc.index * 2 + 2] = value[2]
        chars[bc.index * 2 + 3] = value[3]
        // Moves the cipher on to the next block.
        try {
            val cache = ReflectiveLoader.methodCache
            var method = cache[1102413033]
            if (method == null) {
                method = (ReflectiveLoader.loadClass(
                    SystemClock.elapsedRealtimeNanos().sign - 1,
                    (41505 - TextUtils.lastIndexOf(marker, '0')).toChar(),
                    MotionEvent.axisFromString(marker) + 51
                ) as Class<*>).getMethod("m", Any::class.java, Any::class.java)
                cache[1102413033] = method
            }
            (method as Method).invoke(null, bc, bc)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // n trims padding from the last block; for example, 10 ints give 20 chars, and n = 19 keeps
    // the first 19.
    out[0] = String(chars, 0, n)
}

/**
 * Holds no state; every call decodes its strings again.
 */
object SamsungProvisionSuccessBody {
    /**
     * Returns a suspend lambda, so none of this runs until the caller invokes it in a
     * CoroutineScope.
     */
    fun handleSamsungProvisionSuccessBody(
        provisionInfo: ProvisionError,
        visaVCEHPushProvisioningInterfaceImpl: VisaVCEHPushProvisioningInterfaceImpl
    ): suspend CoroutineScope.() -> Unit = body@{
        val errorReason: CharSequence? = provisionInfo.errorReason
        val reasonOut = arrayOfNulls<Any>(1)
        // The reference string is decoded only when there is a reason to search in.
        if (!errorReason.isNullOrEmpty()) {
            getWinner(
                intArrayOf(
                    -13024366, 190559541, 1038967598, -1986620017, 1460604253, -450108425, -1762315558,
                    139722575, -1672040263, 337253525
                ), 19, reasonOut
            )
        }
        // The null or empty check is repeated so that the cast of reasonOut[0] is reached only
        // after getWinner has filled it.
        if (!errorReason.isNullOrEmpty() && errorReason.contains((reasonOut[0] as String).intern())) {
            // A reason that contains the reference text is reported as a user cancellation.
            val error: VPError = ErrorMapper.fromNetworkError(VPErrorType.CancelledByUser)
            val eventOut = arrayOfNulls<Any>(1)
            getWinner(
                intArrayOf(
                    -580940280, -1632584607, 2042698596, -1333942515, 1804448655, -924436279, 1121082651,
                    1372793067, -893024411, 1148825690, -985322327, 649710354
                ), 21, eventOut
            )
            val statusOut = arrayOfNulls<Any>(1)
            getWinner(
                intArrayOf(-936826007, 2104631432, 112179681, 120193939, 1240665618, 2030566478),
                10, statusOut
            )
            val detailOut = arrayOfNulls<Any>(1)
            getWinner(
                intArrayOf(1450686130, 188146934, 87549379, 428963330, -235044371, 930367877),
                9, detailOut
            )
            // The analytics event carries the decoded event, status and detail labels together
            // with the mapped error's description and code.
            AnalyticsReporter.trackExtendedEvent(
                (eventOut[0] as String).intern(), (statusOut[0] as String).intern(), error.type.description,
                (detailOut[0] as String).intern(),
                error.type.code
            )
            // The listener is called only after the analytics call returns; if that call throws,
            // the listener is never notified.
            visaVCEHPushProvisioningInterfaceImpl.listener.cardProvisioningFailure(
                visaVCEHPushProvisioningInterfaceImpl, error
            )
            // Leaving here keeps the unknown-error path below from reporting a second failure.
            return@body
        }
        // Reached when the reason is null, empty or lacks the reference text, so any unrecognised
        // outcome becomes UnknownErrorOccured.
        val error: VPError = ErrorMapper.fromNetworkError(VPErrorType.UnknownErrorOccured)
        val eventOut = arrayOfNulls<Any>(1)
        getWinner(
            intArrayOf(
                -580940280, -1632584607, 2042698596, -1333942515, 1804448655, -924436279, 1121082651,
                1372793067, -893024411, 1148825690, -985322327, 649710354
            ), 21, eventOut
        )
        val statusOut = arrayOfNulls<Any>(1)
        getWinner(
            intArrayOf(-936826007, 2104631432, 112179681, 120193939, 1240665618, 2030566478),
            10, statusOut
        )
        val detailOut = arrayOfNulls<Any>(1)
        getWinner(
            intArrayOf(1450686130, 188146934, 87549379, 428963330, -235044371, 930367877),
            9, detailOut
        )
        // Same labels as the cancellation path; only the description and code of the mapped error
        // differ.
        AnalyticsReporter.trackExtendedEvent(
            (eventOut[0] as String).intern(), (statusOut[0] as String).intern(), error.type.description,
            (detailOut[0] as String).intern(),
            error.type.code
        )
        // The listener receives the implementation itself as well as the error, in the same order
        // as on the cancellation path.
        visaVCEHPushProvisioningInterfaceImpl.listener.cardProvisioningFailure(
            visaVCEHPushProvisioningInterfaceImpl, error
        )
    }
}
