/*
 * Handles uncaught coroutine failures for the provisioning flow. Cancellation and I/O exceptions
 * are dropped; anything else is logged with its stack trace and sent to one callback. A
 * ProvisioningProvider takes priority. Without one, a listener paired with a
 * VisaPushProvisioningInterface receives an internal SDK error. Any other setup makes the handler
 * throw. Crash analytics are sent only on the two callback paths, and the thrown messages come
 * from decodeMessage.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.concurrency

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.SdkErrorFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.codec.CharDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler that logs crashes and notifies the provider or the listener.
 */
class ProvisioningExceptionHandler(
    private val dataListener: ProvisioningProvider? = null,
    private val listener: VisaPushProvisioningListener? = null,
    private val provisioningInterface: VisaPushProvisioningInterface? = null
) : CoroutineExceptionHandler {

    /**
     * Returning the standard key lets context[CoroutineExceptionHandler] find this instance, which
     * is how the coroutine machinery locates it.
     */
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler.Key

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Both types return before any logging, callback or analytics, so a cancelled job or an
        // IOException produces no crash report.
        when (exception) {
            is CancellationException -> return
            is IOException -> return
        }

        val stack = exception.stackTraceToString()
        Logger.log(StringUtil2.lookup("") + stack)

        // The provider path wins even when listener is also set, and the listener is not told in
        // that case.
        if (dataListener != null) {
            dataListener.onSdkCrashed()
            AnalyticsReporter.reportCrash(exception.toString(), exception.stackTraceToString())
            return
        }

        if (listener != null) {
            // A listener alone is not enough, because cardProvisioningFailure needs the interface
            // instance as its first argument; without one the handler throws instead.
            if (provisioningInterface != null) {
                listener.cardProvisioningFailure(
                    provisioningInterface,
                    SdkErrorFactory.createSdkInternalError()
                )
                AnalyticsReporter.reportCrash(exception.toString(), exception.stackTraceToString())
                return
            }
            throw IllegalStateException(
                decodeMessage("", KeyEvent.getModifierMetaStateMask().toByte() + 1).intern()
            )
        }

        // Reached only when dataListener and listener are both null.
        throw IllegalArgumentException(
            decodeMessage(StringUtil2.lookup(""), View.getDefaultSize(0, 0)).intern()
        )
    }

    private companion object {
        private const val STRING_KEY = -6668413315430349138L

        // Unscrambles an encoded message; the per-char step and the advance step are resolved reflectively and cached.
        private fun decodeMessage(encoded: String?, seed: Int): String {
            val chars = encoded?.toCharArray()
            val decoder = CharDecoder()
            // The key given to decode is STRING_KEY XORed with a second constant; the returned
            // buffer keeps four leading chars that act as a repeating mask and are dropped from
            // the result.
            val buffer = CharDecoder.decode(STRING_KEY xor 0xacb75bcfcad48076uL.toLong(), chars, seed)
            decoder.position = 4
            // Nothing in this loop body changes position except the reflective advance call below,
            // so the loop ends only if that call moves it forward.
            while (decoder.position < buffer.size) {
                val index = decoder.position
                decoder.offset = index - 4
                // Each char from index 4 on is mixed with one of the first four, chosen by index %
                // 4: for index 9 that is buffer[1], with offset 5.
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val step = decoder.offset.toLong()
                val decodedChar = try {
                    var charMethod = ReflectiveLoader.methodCache[990525636]
                    if (charMethod == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        // complexToFloat(0) gives 0.0, so the sign expression adds 0 and the third
                        // argument is 50.
                        val loaderClass = ReflectiveLoader.loadClass(
                            AndroidCharacter.getMirror('0').code - 48,
                            (41506 - Color.argb(0, 0, 0, 0)).toChar(),
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 50
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        charMethod = loaderClass.getMethod(StringUtil2.lookup(""), longType, longType, longType)
                        ReflectiveLoader.methodCache.put(990525636, charMethod)
                    }
                    (charMethod as Method).invoke(null, mixed, step, STRING_KEY) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException; rethrowing the
                    // cause surfaces the decoder's own exception.
                    throw t.cause ?: t
                }
                buffer[index] = decodedChar
                try {
                    var advanceMethod = ReflectiveLoader.methodCache[-1439467299]
                    if (advanceMethod == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        advanceMethod = (ReflectiveLoader.loadClass(
                            TextUtils.getOffsetAfter("", 0),
                            (41506 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 50
                        ) as Class<*>).getMethod(StringUtil2.lookup(""), Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1439467299, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, decoder, decoder)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Skips the four mask chars, so a 10-char buffer yields a 6-char string.
            return String(buffer, 4, buffer.size - 4)
        }
    }
}
