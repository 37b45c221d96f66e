/*
 * Renders a subject's authentication name, name type and token as text, with the labels between
 * the fields built at run time. toString works out a length, offset and rotation for each of three
 * labels and calls transform. transform shifts each source char, passes it through a reflectively
 * found method and moves a shared Triple on through a second reflected method, then rotates and
 * optionally reverses the chars. Both reflected methods are looked up once and kept in
 * reflect.cache under fixed integer keys.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.reflect
import java.io.Serializable
import java.lang.reflect.Method

/** Authentication name of a subject, with its type and token. */
data class SubjectAuthName(
        @SerializedName("auth_name") val authName: String,
        @SerializedName("auth_name_type") val authNameType: String,
        @SerializedName("auth_token") val authToken: String
) : Serializable {

    /**
     * Output order is label, authName, label, authNameType, label, authToken. Each label comes
     * back through a one-slot array because transform returns nothing, and is interned so equal
     * labels share one String instance.
     */
    override fun toString(): String {
        // The shr 16 term is 0 whenever the platform delay is below 65536, which gives a length of
        // 25.
        val firstLength = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 25
        val firstOffset = (ViewConfiguration.getTapTimeout() shr 16) + 109
        val probe = StringUtil2.decode("")
        val firstRotation = TextUtils.getOffsetBefore(probe, 0) + 20
        val first = arrayOfNulls<Any>(1)
        transform(firstLength, true,
                "",
                firstOffset, firstRotation, first)
        val prefix = (first[0] as String).intern()
        val authName = this.authName
        val secondLength = 14 - TextUtils.lastIndexOf(probe, '0')
        val secondOffset = 102 - TextUtils.lastIndexOf(probe, '0')
        val secondRotation = View.MeasureSpec.makeMeasureSpec(0, 0) + 14
        val second = arrayOfNulls<Any>(1)
        transform(secondLength, true, StringUtil2.decode(""), secondOffset, secondRotation, second)
        val typeLabel = (second[0] as String).intern()
        val authNameType = this.authNameType
        val thirdLength = 12 - (ViewConfiguration.getTapTimeout() shr 16)
        val thirdOffset = Process.getGidForName(probe) + 103
        // A packed position of 0 encodes a group, not a child, so getPackedPositionChild returns
        // -1 and this rotation is 12.
        val thirdRotation = ExpandableListView.getPackedPositionChild(0L) + 13
        val third = arrayOfNulls<Any>(1)
        transform(thirdLength, true, "", thirdOffset, thirdRotation, third)
        return prefix + authName + typeLabel + authNameType + (third[0] as String).intern() + authToken + ""
    }

    companion object {
        /**
         * Passed unchanged as the second int argument of every call to the reflected char-mapping
         * method.
         */
        private const val DECODE_KEY = -870303098

        /**
         * Turns [source] into readable text: shifts every char by [offset] and maps it through a
         * looked-up method, then rotates the result by [rotation] and reverses it if asked.
         * The text is put into out[0].
         */
        private fun transform(length: Int, reverse: Boolean, source: String?, offset: Int, rotation: Int,
                              out: Array<Any?>) {
            // A null source with length above 0 makes chars!! throw NullPointerException, and a
            // source shorter than length fails with an index error.
            val chars = source?.toCharArray()
            val state = Triple()
            var result = CharArray(length)
            state.index = 0
            // The loop keeps no counter of its own and exits only once state.index reaches length.
            // Nothing in this method raises the index during this pass, so the reflected call
            // taking state twice must advance it or the loop never ends.
            while (true) {
                val index = state.index
                val advanceName = StringUtil2.decode("")
                if (index < length) {
                    state.current = chars!![index]
                    // Adding offset to the char code wraps within 16 bits, so offset 109 turns
                    // code 10 into 119.
                    val shifted = (offset + state.current.code).toChar()
                    result[index] = shifted
                    val cache = reflect.cache
                    val transformed = try {
                        // On a cache miss the class is loaded and its two-int method is found and
                        // stored under this key, so later chars and later toString calls skip the
                        // lookup.
                        var method = cache[-1507955355]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val classKey = (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                            val classGroup = Process.getGidForName("") + 48
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loaded = reflect.loadClass(classKey, classGroup,
                                    2256 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)) as Class<*>
                            val mapName = StringUtil2.decode("")
                            method = loaded.getMethod(mapName, Integer.TYPE, Integer.TYPE)
                            cache[-1507955355] = method
                        }
                        (method as Method).invoke(null, shifted.code, DECODE_KEY) as Char
                    } catch (e: Throwable) {
                        // invoke wraps the target's exception in InvocationTargetException.
                        // Rethrowing the cause lets callers see the original exception, and e
                        // itself is thrown when there is no cause.
                        throw e.cause ?: e
                    }
                    result[index] = transformed
                    try {
                        // This key is shared with the lookup in the reverse loop, so whichever
                        // runs first fills it and the other reuses that method.
                        var method = cache[-113518548]
                        if (method == null) {
                            method = (reflect.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                    47 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    (Process.myPid() shr 22) + 2257) as Class<*>)
                                    .getMethod(advanceName, Any::class.java, Any::class.java)
                            cache[-113518548] = method
                        }
                        (method as Method).invoke(null, state, state)
                        continue
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Left-rotates by rotation. With length 5 and rotation 2, "abcde" becomes "cdeab".
                // A rotation above length makes arraycopy throw.
                if (rotation > 0) {
                    state.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val tail = state.rotation
                    System.arraycopy(copy, 0, result, length - tail, tail)
                    val head = state.rotation
                    System.arraycopy(copy, head, result, 0, length - head)
                }
                // Reversal runs after rotation, so "cdeab" from that example becomes "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position < length) {
                            // Reads only from result, which stays unchanged until the swap below.
                            reversed[position] = result[length - position - 1]
                            try {
                                val cache = reflect.cache
                                var method = cache[-113518548]
                                if (method == null) {
                                    val minVolume = AudioTrack.getMinVolume()
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val elapsedCpuTime = Process.getElapsedCpuTime()
                                    method = (reflect.loadClass(
                                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 48,
                                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2256)
                                            as Class<*>)
                                            .getMethod(advanceName, Any::class.java, Any::class.java)
                                    cache[-113518548] = method
                                }
                                (method as Method).invoke(null, state, state)
                                continue
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        result = reversed
                        break
                    }
                }
                // Only out[0] is written, so out needs at least one slot.
                out[0] = String(result)
                return
            }
        }
    }
}
