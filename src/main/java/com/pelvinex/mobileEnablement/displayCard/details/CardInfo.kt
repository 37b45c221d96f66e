/*
 * CardInfo holds headers, an index and content. Equality and hashing use only headers and content,
 * while toString also includes the index. toString builds its three labels through decodeString.
 * decodeString offsets each source character, passes it through one reflectively loaded static
 * method and advances a shared Triple state through another. It then optionally rotates and
 * reverses the result. Both Method objects are cached in ResourceLoader.methodCache under fixed
 * integer keys, so each class load and method lookup runs only on a cache miss.
 */
package com.pelvinex.mobileEnablement.displayCard.details

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Headers
import java.lang.reflect.Method

/**
 * object containing card info
 *
 */
class CardInfo(
    val headers: Headers,
    val index: Int,
    val content: Content) {

    /**
     * fun to check if two objects are equal
     *
     * @param other other object
     * @return boolean indicating if other object is equal to this instance
     */

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardInfo) return false

        // The index is never compared, so two cards that differ only by index are equal.
        if (headers != other.headers) return false
        if (content != other.content) return false

        return true
    }

    /**
     * hash of the fields that equals compares
     */
    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal cards get equal hashes. For example, a
        // headers hash of 2 and a content hash of 5 give 31 * 2 + 5 = 67.
        return 31 * headers.hashCode() + content.hashCode()
    }

    override fun toString(): String {
        // Each decodeString argument is computed from platform calls, and each result is interned.
        val headersLabel = decodeString(View.getDefaultSize(0, 0) + 24, true, StringDecoder.decode(""),
                142 - TextUtils.lastIndexOf("", '0'), MotionEvent.axisFromString("") + 11).intern()
        val headersText = headers.toString()
        val uptime = SystemClock.uptimeMillis()
        // The uptime comparison maps the clock to its sign (-1, 0 or 1) before it is added to the
        // base length.
        val contentLabel = decodeString((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 9, false, "",
                ExpandableListView.getPackedPositionChild(0L) + 135, View.MeasureSpec.makeMeasureSpec(0, 0) + 3).intern()
        val contentText = content.toString()
        val complexFloat = TypedValue.complexToFloat(0)
        val laterUptime = SystemClock.uptimeMillis()
        val indexLabel = decodeString((if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1) + 7, false,
                StringDecoder.decode(""), ExpandableListView.getPackedPositionGroup(0L) + 122,
                3 - (if (laterUptime < 0L) -1 else if (laterUptime == 0L) 0 else 1)).intern()
        // Output order is headers label, headers text, content label, content text, index label,
        // index.
        return headersLabel + headersText + contentLabel + contentText + indexLabel + index + ""

    }

    companion object {
        /**
         * Passed as the second int argument to every per-character decode call.
         */
        private const val DECODE_KEY = -870303066

        /**
         * Decodes an obfuscated string: each char is shifted by [offset] and mapped through a
         * reflectively loaded decoder, then the result is rotated by [shift] and optionally reversed.
         */
        private fun decodeString(length: Int, reverse: Boolean, source: String?, offset: Int, shift: Int): String {
            // A null source fails at chars!! once the loop runs. With a length of 0 the loop body
            // never runs, so a null source is not dereferenced.
            val chars = source?.toCharArray()
            // The loop never increments position itself, so progress through both loops depends on
            // the advance method updating this shared state.
            val state = Triple()
            var result = CharArray(length)
            state.position = 0
            var advanceName = StringDecoder.decode("")
            while (state.position < length) {
                val position = state.position
                state.current = chars!![position]
                // Adds offset to the character code. For example, 'A' (65) with offset 3 gives 68,
                // which is 'D'.
                val encoded = (offset + state.current.code).toChar()
                result[position] = encoded
                val methodCache = ResourceLoader.methodCache
                val decoded = try {
                    // On a cache miss, loads the class through ResourceLoader and looks up a
                    // static method taking two ints. The method is then stored so later characters
                    // reuse it.
                    var decodeMethod = methodCache[-1507955355]
                    if (decodeMethod == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val decoderClass = ResourceLoader.loadClass(
                                (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1).toChar(),
                                95 - AndroidCharacter.getMirror('0').code,
                                ExpandableListView.getPackedPositionChild(0L) + 2258) as Class<*>
                        decodeMethod = decoderClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-1507955355] = decodeMethod
                    }
                    (decodeMethod as Method).invoke(null, encoded.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so callers see the invoked method's own
                    // exception rather than the reflection wrapper.
                    throw e.cause ?: e
                }
                // Overwrites the offset character stored just above with the decoded one.
                result[position] = decoded
                try {
                    // The advance method takes two Objects and is invoked with the same state for
                    // both arguments.
                    var advanceMethod = methodCache[-113518548]
                    if (advanceMethod == null) {
                        val typeKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        val nameOffset = KeyEvent.getModifierMetaStateMask().toByte() + 48
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advanceMethod = (ResourceLoader.loadClass(typeKey, nameOffset,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2257) as Class<*>)
                                .getMethod(advanceName, Any::class.java, Any::class.java)
                        methodCache[-113518548] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Refreshes the method name before the next lookup.
                advanceName = StringDecoder.decode("")
            }
            // Rotates left by shift. For example, "abcde" with shift 2 copies "ab" to the end and
            // "cde" to the front, giving "cdeab". A shift larger than length makes arraycopy
            // throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Builds a reversed copy, so "cdeab" becomes "baedc". Position again advances through
            // the reflective call.
            if (reverse) {
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    val position = state.position
                    reversed[position] = result[length - position - 1]
                    try {
                        val methodCache = ResourceLoader.methodCache
                        var advanceMethod = methodCache[-113518548]
                        if (advanceMethod == null) {
                            advanceMethod = (ResourceLoader.loadClass(
                                    (TextUtils.indexOf(StringDecoder.decode(""), '0') + 1).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 47,
                                    2257 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>)
                                    .getMethod(advanceName, Any::class.java, Any::class.java)
                            methodCache[-113518548] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, state, state)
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
