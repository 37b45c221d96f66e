/*
 * Confirms a wallet provisioning event with the wallet repository, then resets the interface state
 * on success or reports a wallet status on failure. invoke sends one of two request shapes. With
 * no token reference it sends a request only if an error string is present, and uses that string
 * as the card reference. Otherwise it sends the token reference id. Both shapes take their key
 * from impl.provisioningController and pass the event name and payload through. When a token-based
 * call fails with no error string, the code and message come from decodeString, which rebuilds
 * text from the encodedChars table through reflectively loaded methods cached in
 * ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.IndexHolder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardReference
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet.EventType
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisioningRequest
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import app.strings.StringDecoder
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Holds the inputs of one confirmation call, fixed at construction and read only by invoke.
 */
internal class ConfirmProvisioningCoroutine(
    private val tokenRefId: String?,
    private val impl: VisaVCEHPushProvisioningInterfaceImpl,
    private val eventType: EventType,
    private val encPayload: String?,
    private val error: String?
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Without a token reference the error string stands in as the card reference; if both are
        // null, nothing is sent and the method returns at once.
        if (tokenRefId == null) {
            if (error != null) {
                val result = impl.walletRepository.confirmProvisioning(
                    ProvisioningRequest(
                        eventType = eventType.name,
                        cardReference = CardReference(error),
                        key = impl.provisioningController.key(),
                        encPayload = encPayload
                    )
                )
                // Success and Failure are tested separately, so a result that is neither causes no
                // reset and no dispatch.
                if (result is NetworkResult.Success) {
                    result.statusCode
                    result.headers
                    // The cast throws ClassCastException if the success payload is another type,
                    // and in that case resetState is not reached.
                    result.result as ConfirmProvisioningResponse
                    impl.resetState()
                }
                if (result is NetworkResult.Failure) {
                    // In this branch the error string is passed as both the code and the message,
                    // with the status code from getStatusCode rendered as text.
                    impl.dispatchWalletStatus(error, getStatusCode(result.error).toString(), error)
                }
            }
            return
        }
        val result = impl.walletRepository.confirmProvisioning(
            ProvisioningRequest(
                tokenRefId = tokenRefId,
                eventType = eventType.name,
                key = impl.provisioningController.key(),
                encPayload = encPayload
            )
        )
        if (result is NetworkResult.Success) {
            result.statusCode
            result.headers
            result.result as ConfirmProvisioningResponse
            impl.resetState()
        }
        if (result is NetworkResult.Failure) {
            val networkError = result.error
            // The decoded key is the source for decodeString; its ISO-8859-1 bytes choose,
            // character by character, which reflective method transforms the text.
            val fallbackKey = StringDecoder.decodeStringSecure("19091")
            val errorCode = if (error == null) {
                val output = arrayOfNulls<Any>(1)
                // The params array means offset 0, length 9, no shift and no rotation, with
                // reverse set, so the first nine table characters are decoded and then reversed.
                decodeString(fallbackKey, true, intArrayOf(0, 9, 0, 0), output)
                (output[0] as String).intern()
            } else {
                error
            }
            val statusCode = getStatusCode(networkError).toString()
            // This is the same call as for errorCode, so the code and the message carry the same
            // text; intern makes them one shared String instance.
            val errorMessage = if (error == null) {
                val output = arrayOfNulls<Any>(1)
                decodeString(fallbackKey, true, intArrayOf(0, 9, 0, 0), output)
                (output[0] as String).intern()
            } else {
                error
            }
            impl.dispatchWalletStatus(errorCode, statusCode, errorMessage)
        }
    }

    companion object {
        /**
         * decodeString maps every entry of this table through a reflective method and then copies
         * a slice chosen by offset and length.
         */
        private val encodedChars = charArrayOf(
            '\ua240', '\ua216', '\ua21b', '\ua219', '\ua215', '\ua217', '\ua216', '\ua21b', '\ua203',
            '\ua261', '\ua234', '\ua21a', '\ua21f', '\ua200', '\ua200', '\ua219', '\ua23a', '\ua251', '\ua230',
            '\ua219', '\ua202', '\ua218', '\ua217', '\ua211', '\ua233', '\ua251', '\ua234', '\ua21b', '\ua203',
            '\ua206', '\ua21e', '\ua219', '\ua23e', '\ua251', '\ua235', '\ua203', '\ua238', '\ua234', '\ua21e',
            '\ua214', '\ua210', '\ua216', '\ua21b', '\ua219', '\ua21c', '\ua206', '\ua200', '\ua202', '\ua202',
            '\ua21b', '\ua233', '\ua236', '\ua21c', '\ua21c', '\ua202', '\ua239'
        )

        /**
         * Rebuilds a string from a slice of [encodedChars]; params holds offset, length, shift and rotation,
         * and the result is stored in out[0].
         */
        private fun decodeString(source: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // lookupKey feeds only the TextUtils calls whose results form the class-lookup
            // arguments further down.
            val lookupKey = StringDecoder.decodeStringSecure("19087")
            // Each character becomes exactly one byte. A byte of 1 selects method "i" and any
            // other byte selects the other method. A null source skips the per-character step, and
            // the sliced table is used as is.
            val flags = source?.toByteArray(Charsets.ISO_8859_1)
            // The holder carries the loop position. After each character it is passed to the
            // reflective "h" method, and the loop then reads its index back, so how far the loop
            // advances depends on that method.
            val holder = IndexHolder()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val sourceChars = encodedChars
            val table = CharArray(sourceChars.size)
            // The whole table is mapped on every call, even though only a slice of it is used.
            for (index in sourceChars.indices) {
                val cache = ReflectiveLoader.methodCache
                // Methods are cached under fixed integer keys; the first call loads and stores
                // one, and later calls reuse it.
                var method = cache[-374440506]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        (Process.getThreadPriority(0) + 20) shr 6,
                        (41505 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        50 - ExpandableListView.getPackedPositionType(0L)
                    ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19088"), Int::class.javaPrimitiveType)
                    cache[-374440506] = method
                }
                try {
                    table[index] = (method as Method).invoke(null, sourceChars[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a callee's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the original exception.
                    throw e.cause ?: e
                }
            }
            var chars = CharArray(length)
            // offset plus length must fit within the table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                holder.index = 0
                // previous passes the last decoded character into the next call, so each output
                // depends on the one before it; it starts as the null character.
                var previous = '\u0000'
                while (true) {
                    val position = holder.index
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    // flags must hold at least length bytes, or this index throws.
                    if (flags[position].toInt() == 1) {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[101581605]
                        if (method == null) {
                            val firstTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val secondTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val thirdTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ReflectiveLoader.loadClass(
                                firstTimeout.sign - 1,
                                (secondTimeout.sign + 41505).toChar(),
                                51 - thirdTimeout.sign
                            ) as Class<*>).getMethod("i", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[101581605] = method
                        }
                        try {
                            decoded[position] = (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-1673425757]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val loadedClass = ReflectiveLoader.loadClass(
                                1 - elapsedRealtime.sign,
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41506).toChar(),
                                -16777166 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val methodName = StringDecoder.decodeStringSecure("19089")
                            method = loadedClass.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1673425757] = method
                        }
                        try {
                            decoded[position] = (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // This is read before "h" moves the holder, so it captures the character just
                    // written.
                    previous = decoded[holder.index]
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-2104187420]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            Color.red(0),
                            (41506 - TextUtils.getOffsetAfter(lookupKey, 0)).toChar(),
                            50 - TextUtils.indexOf(lookupKey, lookupKey, 0, 0)
                        ) as Class<*>).getMethod("h", Any::class.java, Any::class.java)
                        cache[-2104187420] = method
                    }
                    try {
                        (method as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotation moves the first rotation characters to the end. For example, with length 5
            // and rotation 2, split is 3 and "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal writes into a new array; with length 3, "abc" becomes "cba". The holder is
            // set on each step, but the loop is driven by its local index.
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // The shift subtracts params[2] from every character code; a shift of 2 turns 'c' into
            // 'a'. Both call sites pass 0, so this step is skipped there.
            if (shift > 0) {
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = chars[index] - params[2]
                    index++
                }
            }
            // The function returns Unit, so the result goes back through out[0], which callers
            // cast to String.
            out[0] = String(chars)
        }
    }
}
