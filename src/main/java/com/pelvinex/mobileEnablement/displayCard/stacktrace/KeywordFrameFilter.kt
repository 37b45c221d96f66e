/*
 * Keeps a throwable unchanged when any of its stack frames has a lowercased class name containing
 * a keyword built by decode, and returns null otherwise. decode builds each char in three steps.
 * It adds a shift to the encoded char, passes the result with MIX_KEY to a static method found by
 * reflection, and then lets a second reflected method step the shared Triple's index. Both methods
 * are stored in ResourceLoader.methodCache, so each class lookup runs only while its cache entry
 * is empty. After the loop the chars may be rotated left and then reversed.
 */
package com.pelvinex.mobileEnablement.displayCard.stacktrace

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.dispatch.ThrowableTransformer
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign

// Keeps the throwable only when one of its frames comes from a class whose name contains a decoded keyword
class KeywordFrameFilter : ThrowableTransformer {
    /**
     * A null input, an empty stack trace or no matching frame all give null; otherwise t is
     * returned at the first match.
     */
    override fun transform(t: Throwable?): Throwable? {
        if (t == null) return null
        for (frame in t.stackTrace) {
            // Locale.ROOT makes the lowercasing independent of the device language; the keyword
            // itself is compared as decoded, without lowercasing.
            val className = frame.className.lowercase(Locale.ROOT)
            // The keyword is rebuilt for every frame. The arguments work out to length 8 (the
            // group of packed position 0 is 0), reverse true, shift 178 (the mirror of '0' is '0',
            // code 48, plus 130) and rotation 1 (a measure spec of size 0 and mode 0 is 0).
            val keyword = decode(
                ExpandableListView.getPackedPositionGroup(0L) + 8,
                true,
                "",
                AndroidCharacter.getMirror('0').code + 130,
                1 - View.MeasureSpec.makeMeasureSpec(0, 0),
            ).intern()
            if (className.contains(keyword)) return t
        }
        return null
    }

    companion object {
        private const val MIX_KEY = -870303036

        // Shifts each char, passes it through a reflectively loaded mixer, then optionally rotates and reverses the result
        private fun decode(length: Int, reverse: Boolean, encoded: String, shift: Int, rotation: Int): String {
            val source = encoded.toCharArray()
            val state = Triple()
            var result = CharArray(length)
            state.index = 0
            // Nothing in this loop changes state.index except the reflected method invoked at its
            // end, so the loop ends only once that call moves the index up to length.
            while (state.index < length) {
                val pos = state.index
                state.current = source[pos]
                val shifted = (shift + state.current.code).toChar()
                result[pos] = shifted
                val cache = ResourceLoader.methodCache
                val lookupName = StringDecoder.decode("")
                try {
                    var mixer = cache[-1507955355]
                    if (mixer == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val holder = ResourceLoader.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            TextUtils.indexOf(lookupName, '0') + 48,
                            elapsed.sign + 2256,
                        ) as Class<*>
                        mixer = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1507955355] = mixer
                    }
                    // The mixer's result overwrites the plain shifted char written just above.
                    result[pos] = (mixer as Method).invoke(null, shifted.code, MIX_KEY) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflection wrapper, so callers see the
                    // invoked method's own exception.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[-113518548]
                    if (advance == null) {
                        val gidChar = (Process.getGidForName(lookupName) + 1).toChar()
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        advance = (ResourceLoader.loadClass(
                            gidChar,
                            46 - packed.sign,
                            Color.alpha(0) + 2257,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-113518548] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation: the first offset chars go to the end and the rest move to
            // the front. With length 8 and rotation 1, "abcdefgh" becomes "bcdefgha".
            if (rotation > 0) {
                state.offset = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.offset, state.offset)
                System.arraycopy(copy, state.offset, result, 0, length - state.offset)
            }
            // Reversal runs after rotation, so with the values above "bcdefgha" ends up as
            // "ahgfedcb".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                // Again only the reflected call can move state.index. This lookup shares cache key
                // -113518548 with the first loop, so its class lookup runs only if that entry is
                // still empty.
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        val cache = ResourceLoader.methodCache
                        var advance = cache[-113518548]
                        if (advance == null) {
                            advance = (ResourceLoader.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                47 - Color.alpha(0),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 2257,
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-113518548] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            return String(result)
        }
    }
}
