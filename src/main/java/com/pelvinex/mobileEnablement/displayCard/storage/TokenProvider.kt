/*
 * Supplies a session token by trying three sources in order: the cached
 * InAppSdkManager.sessionKey, an entry in the in-app config's otherInfo map under a key decoded at
 * run time, and finally a CardRequestRunner request built from the configured environment.
 * Whichever source succeeds, the token is written back to sessionKey, so later calls return at the
 * first check. The decode helper shifts each character, passes it through a static method found
 * via ResourceLoader and cached in the shared methodCache, and can then rotate and reverse the
 * result. Companion counters shared by all methods are advanced modulo 128, and some paths throw
 * depending on their parity.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.profiling.CardConfig
import com.pelvinex.mobileEnablement.displayCard.profiling.CardProfile
import com.pelvinex.mobileEnablement.displayCard.profiling.CardRequestRunner
import com.pelvinex.mobileEnablement.displayCard.config.EnvironmentResolver
import com.pelvinex.mobileEnablement.displayCard.config.ProfilerConfig
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import app.strings.StringDecoder
import java.lang.reflect.Method

internal class TokenProvider {
    companion object {
        private var decodeState = 0
        private var decodeCounter = 1
        private var branchState = 0
        private val charKey = -870302995
        private var branchCounter = 1

        // Decodes an obfuscated string: shifts each char, maps it through a reflectively loaded
        // transform, then optionally rotates and reverses the result.
        private fun decode(length: Int, reverse: Boolean, encoded: String?, base: Int, shift: Int, result: Array<Any?>) {
            val source: CharArray?
            if (encoded != null) {
                // Decoding proceeds only when this sum is even; an odd sum throws
                // ArithmeticException.
                val next = decodeCounter + 61
                decodeState = next % 128
                source = encoded.toCharArray()
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                source = null
            }
            val state = Triple()
            var output = CharArray(length)
            state.first = 0
            while (state.first < length) {
                val index = state.first
                // Reads length chars from source, so a null encoded string with a positive length
                // fails here with NullPointerException, and a source shorter than length fails
                // with an index error.
                state.third = source!![index].code
                // Each char is first offset by base before the transform.
                val shifted = (base + state.third).toChar()
                output[index] = shifted
                val cache = ResourceLoader.methodCache
                output[index] = try {
                    var method = cache[-1507955355]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            (android.os.Process.myPid() shr 22).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 47,
                            ExpandableListView.getPackedPositionType(0L) + 2257
                        ) as Class<*>
                        method = loaded.getMethod(
                            StringDecoder.decode("18961"),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1507955355] = method
                    }
                    (method as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The loop has no increment of its own; termination depends on this call changing
                // state.first.
                try {
                    // The same cache key is used in three places, so whichever call loads it first
                    // supplies the Method for the other two.
                    var advance = cache[-113518548]
                    if (advance == null) {
                        advance = (ResourceLoader.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            47 - ExpandableListView.getPackedPositionType(0L),
                            Color.argb(0, 0, 0, 0) + 2257
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-113518548] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decodeCounter + 51
                decodeState = next % 128
            }
            // Left-rotates by shift, so output[i] becomes copy[(i + shift) % length]; with length
            // 12 and shift 11 the last char moves to the front and the others move right by one.
            if (shift > 0) {
                val next = decodeCounter + 57
                decodeState = next % 128
                state.second = shift
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                System.arraycopy(copy, 0, output, length - state.second, state.second)
                System.arraycopy(copy, state.second, output, 0, length - state.second)
            }
            // fetchToken passes reverse as false, so its calls skip this block.
            if (reverse) {
                val next = decodeCounter + 109
                decodeState = next % 128
                val reversed = CharArray(length)
                state.first = if (next % 2 != 0) 1 else 0
                while (state.first < length) {
                    val index = state.first
                    val step = decodeState + 51
                    decodeCounter = step % 128
                    if (step % 2 == 0) {
                        reversed[index] = output[length shr index shl 1]
                        try {
                            val cache = ResourceLoader.methodCache
                            var advance = cache[-113518548]
                            if (advance == null) {
                                advance = (ResourceLoader.loadClass(
                                    (MotionEvent.axisFromString("") + 1).toChar(),
                                    47 - (KeyEvent.getMaxKeyCode() shr 16),
                                    2257 - Color.argb(0, 0, 0, 0)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[-113518548] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Standard reversal: position index takes the char at the mirrored
                        // position from the end.
                        reversed[index] = output[length - index - 1]
                        try {
                            val cache = ResourceLoader.methodCache
                            var advance = cache[-113518548]
                            if (advance == null) {
                                advance = (ResourceLoader.loadClass(
                                    KeyEvent.getDeadChar(0, 0).toChar(),
                                    47 - View.MeasureSpec.getMode(0),
                                    AndroidCharacter.getMirror('0').code + 2209
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[-113518548] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The reversed copy replaces the output only after the loop finishes.
                output = reversed
            }
            result[0] = String(output)
        }

        private fun createCardConfig(config: ProfilerConfig, context: Context): CardConfig {
            // Copies profileId, label and networkTimeOut from the environment's profiler config
            // into a new CardConfig.
            val cardConfig = CardConfig(context, config.profileId, config.label, config.networkTimeOut)
            val next = branchState + 75
            branchCounter = next % 128
            // An even counter makes the call throw ArithmeticException instead of returning.
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return cardConfig
        }

        /**
         * Returns the first available token and caches it in InAppSdkManager.sessionKey; when the
         * cache is empty and otherInfo has no usable entry, the result is whatever token the
         * request produces.
         */
        suspend fun fetchToken(context: Context): String? {
            var next = branchCounter + 103
            branchState = next % 128
            val manager = InAppSdkManager

            // A non-empty cached key short-circuits both the map lookup and the request.
            if (manager.sessionKey.isNotEmpty()) {
                next = branchCounter + 49
                branchState = next % 128
                return manager.sessionKey
            }

            // With a window touch slop below 256 the length is 12; indexOf on empty strings is 0,
            // so base is 205; a fully transparent black argb is 0, so shift is 11.
            val length = 12 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val base = 205 - TextUtils.indexOf("", "", 0)
            val shift = 11 - Color.argb(0, 0, 0, 0)
            val result = arrayOfNulls<Any>(1)
            decode(length, false, StringDecoder.decode("18963"), base, shift, result)
            // Interned so every call compares against the same String instance.
            val key = (result[0] as String).intern()

            val otherInfo = manager.getInAppConfig().otherInfo
            if (otherInfo != null) {
                next = branchState + 17
                branchCounter = next % 128
                if (otherInfo.containsKey(key)) {
                    var hasValue = false
                    // A value counts only if its toString is non-empty, so an empty string falls
                    // through to the request.
                    if (otherInfo[key].toString().isNotEmpty()) {
                        next = branchState + 41
                        branchCounter = next % 128
                        // Even when the value is present, whether it is used depends on the parity
                        // of the counter.
                        hasValue = next % 2 != 0
                    }
                    if (hasValue) {
                        next = branchState + 59
                        branchCounter = next % 128
                        if (next % 2 == 0) {
                            manager.sessionKey = otherInfo[key].toString()
                            otherInfo[key].toString()
                            throw ArithmeticException("/ by zero")
                        }
                        // Caches the value first so later calls return at the sessionKey check.
                        manager.sessionKey = otherInfo[key].toString()
                        return otherInfo[key].toString()
                    }
                }
            }

            // Fallback: the profile config is chosen from the environment named in the in-app
            // config, and the runner's result must be a CardProfile or the cast throws
            // ClassCastException.
            val runner = CardRequestRunner()
            val cardConfig = createCardConfig(EnvironmentResolver.forEnvironment(manager.getInAppConfig().environment), context)
            val profile = runner.execute(cardConfig) as CardProfile
            // Written through the object name, the same singleton held in manager, so the next
            // call returns this token without a request.
            InAppSdkManager.sessionKey = profile.token
            return profile.token
        }
    }
}
