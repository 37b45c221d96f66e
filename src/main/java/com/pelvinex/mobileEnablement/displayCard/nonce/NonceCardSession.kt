/*
 * Requests an encrypted nonce for an AppInfo on an IO coroutine and reports the outcome to the
 * injected NonceResultHandler. The network call goes through an EncryptedCardService built from
 * the two configurations. Success passes a new EncryptedNonce to onNonce, while failure and empty
 * success go to onError. The success and failure branches first log a message built by the
 * companion's decode routine. That routine runs a char array through two reflectively resolved,
 * cached methods that share one Triple state object.
 */
package com.pelvinex.mobileEnablement.displayCard.nonce

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.service.EncryptedCardService
import com.pelvinex.mobileEnablement.displayCard.decrypt.AppInfo
import com.pelvinex.mobileEnablement.displayCard.decrypt.EncryptedNonce
import com.pelvinex.mobileEnablement.displayCard.api.CardSession
import com.pelvinex.mobileEnablement.displayCard.api.NonceResultHandler
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NonceCardSession(
    private val configuration: EnvironmentConfiguration, private val httpConfiguration: HttpConfiguration,
    private val handler: NonceResultHandler
) : CardSession {

    fun resultHandler() = handler

    override fun requestNonce(appInfo: AppInfo) {

        // requestNonce returns at once, and handler callbacks run on a Dispatchers.IO thread
        // rather than on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val key = StringDecoder.decodeStringSecure("")
            when (val response = service.requestEncryptedCard(appInfo)) {
                is NetworkResult.Success -> {
                    Logger.log(decode(29+Process.getGidForName(key), true, StringDecoder.decodeStringSecure(""), 282- TextUtils.indexOf(key,'0'), 28+ ExpandableListView.getPackedPositionChild(0L)).intern() + response.result)
                    // The success payload must be an EncryptedNonce, because the cast throws
                    // before the handler is reached if it is any other type.
                    val encryptedNonce: EncryptedNonce = response.result as EncryptedNonce
                    // The handler receives a fresh EncryptedNonce that holds only encNonce, not
                    // the response object itself.
                    handler.onNonce(
                        this@NonceCardSession, EncryptedNonce(encryptedNonce.encNonce))
                }
                is NetworkResult.Failure -> {
                    Logger.log(decode(55+KeyEvent.normalizeMetaState(0), true, "", 286- TextUtils.getOffsetAfter(key,0), 36+KeyEvent.keyCodeFromString(key)).intern() + response.error)
                    handler.onError(this@NonceCardSession, response.error)
                }
                is NetworkResult.SuccessEmpty -> handler.onError(this@NonceCardSession, NetworkError.Unknown())
            }
        }
    }
    /**
     * Property initialisers run at construction, so the service exists before any coroutine
     * launched by requestNonce can use it.
     */
    private val service  =  EncryptedCardService(configuration,httpConfiguration)

    private companion object {
        // Passed as the second int argument to the first reflective call for every character.
        private const val CHAR_KEY = -870303155

        // Shifts each char by the offset, maps it through a reflectively loaded routine,
        // then optionally rotates and reverses the result.
        private fun decode(length: Int, reverse: Boolean, text: String, offset: Int, rotation: Int): String {
            // text must hold at least length chars, since source[index] is read for every index
            // below length; for example, length 5 with a 3-char text throws at index 3.
            val source = text.toCharArray()
            // Nothing in the loop below increments state.index itself, so the loop only ends
            // through the method invoked with state as both arguments.
            val state = Triple()
            var buffer = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val key = StringDecoder.decodeStringSecure("")
                state.current = source[index]
                // The shift adds offset to the char code; for example, offset 3 applied to 'a'
                // (97) gives 100, which is 'd'.
                val shifted = (offset + state.current.code).toChar()
                // This shifted value stays in the buffer only until the reflective result
                // overwrites it.
                buffer[index] = shifted
                try {
                    val cache = ResourceLoader.methodCache
                    // The Method is resolved once and stored in ResourceLoader.methodCache under a
                    // fixed key, and later calls reuse it.
                    var method: Any? = cache[-1507955355]
                    if (method == null) {
                        val type = ResourceLoader.resolveClass(
                            TextUtils.getCapsMode(key, 0, 0).toChar(),
                            46 - MotionEvent.axisFromString(key), 2256 - MotionEvent.axisFromString(key)
                        ) as Class<*>
                        method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1507955355] = method
                    }
                    buffer[index] = (method as Method).invoke(null, shifted.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // This unwraps the InvocationTargetException so that the exception thrown by
                    // the invoked method propagates. A throwable without a cause is rethrown as it
                    // is.
                    throw e.cause ?: e
                }
                try {
                    val cache = ResourceLoader.methodCache
                    // This uses the same cache key as the reverse loop below, so whichever of the
                    // two loops resolves the method first supplies it to both.
                    var method: Any? = cache[-113518548]
                    if (method == null) {
                        method = (ResourceLoader.resolveClass(
                            View.getDefaultSize(0, 0).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 47,
                            2257 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-113518548] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by rotation, and rotation must not exceed length or arraycopy
            // throws. For example, "abcde" with rotation 2 moves "ab" to the end, giving "cdeab".
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(buffer, 0, copy, 0, length)
                System.arraycopy(copy, 0, buffer, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, buffer, 0, length - state.rotation)
            }
            // The loop fills reversed[i] from buffer[length - 1 - i], so "cdeab" becomes "baedc".
            // As in the first loop, the index only advances through the reflective call.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val key = StringDecoder.decodeStringSecure("")
                    reversed[state.index] = buffer[length - state.index - 1]
                    try {
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[-113518548]
                        if (method == null) {
                            method = (ResourceLoader.resolveClass(
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                47 - KeyEvent.getDeadChar(0, 0),
                                TextUtils.indexOf(key, key, 0, 0) + 2257
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-113518548] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The reversed copy replaces buffer, so the returned String reflects the shift,
                // the rotation and the reversal in that order.
                buffer = reversed
            }
            return String(buffer)
        }
    }

}
