/*
 * Maps a software statement's claim set to and from JSON through Gson, binding each property to a
 * snake_case key with @SerializedName. The defaults for softwareModeHint and oauth2Version, and
 * every label that toString puts before a field, are built at runtime by two private decoders in
 * the companion. scrambleChars shifts each char, runs it through a reflectively fetched transform,
 * then rotates the array and can reverse it. unmaskString runs each char through another fetched
 * transform and XORs it with a mask built from maskSeed. Both cache their Method lookups in
 * ResourceLoader.methodCache and update counters that all instances share.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * The claim set component of a Software Statement.
 */
data class SoftwareStatementClaimset(
    @SerializedName("software_id") val softwareId: String? = null,
    @SerializedName("software_version") val softwareVersion: String? = null,
    @SerializedName("software_mode_hint") val softwareModeHint: String = scrambleChars(1 - (ViewConfiguration.getScrollDefaultDelay() shr 16), true, "", 227 - (CdmaCellLocation.convertQuartSecToDecDegrees(0)).let {
        /**
         * The let turns the converted value into its sign, 1, 0 or -1, which is subtracted from
         * 227. With an argument of 0 the conversion gives 0.0, so the shift stays 227.
         */
        if (it > 0.0) {
            1
        } else {
            if (it == 0.0) {
                0
            } else {
                -1
            }
        }
    }, -TextUtils.lastIndexOf(StringUtil2.decodeStringSecure(""), '0', 0)).intern(),
    @SerializedName("client_kid") val clientKid: String? = null,
    @SerializedName("ueba_id") val uebaid: String? = null,
    @SerializedName("tenancy_context") val tenancyContext: TenancyContext? = null,
    @SerializedName("uebas") val uebas: List<Ueba>? = null,
    @SerializedName("oauth2_version") val oauth2Version: String = unmaskString(StringUtil2.decodeStringSecure(""), 26947 - TextUtils.getOffsetBefore(StringUtil2.decodeStringSecure(""), 0)).intern(),
    @SerializedName("oidc_version") val oidcVersion: String? = null
) {
    // Holds the decoders and their state. Because this is a companion, its vars are shared by all
    // instances and kept between calls.
    companion object {
        // Obfuscation counters; their parity keeps the guarded branches from running.
        private var scrambleCounter: Int = 0
        private var scrambleFlag: Int = 1
        private var stateFlag: Int = 1
        private var stateCounter: Int = 0

        private var
                /**
                 * Not reassigned anywhere in the class, so unmaskString XORs every transformed
                 * char with the same mask, which it forms from this seed and a fixed 64-bit
                 * constant.
                 */
                maskSeed: kotlin.Long = -7702525500896229476L
        private var
                /**
                 * Passed unchanged as the second argument to the per-char transform in
                 * scrambleChars.
                 */
                keyPart: kotlin.Int = -870303176

        /**
         * Decodes a scrambled string: shifts each char, passes it through a reflectively loaded
         * transform, then rotates the result and optionally reverses it.
         */
        private fun scrambleChars(length: Int, reverse: Boolean, source: String?, shift: Int, rotation: Int): String {
            var counter = scrambleCounter
            // With scrambleCounter at its starting 0, step is 53, which is odd, so the first call
            // gets past the check below.
            val step = counter + 53
            scrambleFlag = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            var chars: CharArray? = null
            // A null source leaves chars null, so the first read through chars!! throws
            // NullPointerException.
            if (source != null) {
                counter += 73
                scrambleFlag = counter % 128
                chars = source.toCharArray()
            }
            // Span carries the loop index, the current char and the rotation offset to the
            // reflected transforms, which receive it as both arguments. The loop ends only when
            // span.index reaches length, and nothing here increments it, so advancing the index is
            // left to the reflected call.
            val span = Span()
            var result = CharArray(length)
            span.index = 0
            while (true) {
                val index = span.index
                val marker = StringUtil2.decodeStringSecure("")
                if (index >= length) {
                    if (rotation > 0) {
                        // Rotates left by rotation places: the tail from offset moves to the front
                        // and the first offset chars go to the end. For "abcde" with rotation 2,
                        // "ab" lands at 3..4 and "cde" at 0..2, giving "cdeab". A rotation above
                        // length makes arraycopy throw IndexOutOfBoundsException.
                        span.offset = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        System.arraycopy(copy, 0, result, length - span.offset, span.offset)
                        System.arraycopy(copy, span.offset, result, 0, length - span.offset)
                    }
                    if (reverse) {
                        val reversed = CharArray(length)
                        span.index = 0
                        while (span.index < length) {
                            val position = span.index
                            val reverseStep = scrambleFlag + 85
                            scrambleCounter = reverseStep % 128
                            // Mirrors the array, so position i takes the char at length - 1 - i
                            // and "cdeab" becomes "baedc". As in the main loop, the reflected call
                            // moves span.index on.
                            reversed[position] = result[length - position - 1]
                            try {
                                val cache = ResourceLoader.methodCache
                                // On a cache miss, the Method is looked up by loading a class
                                // through ResourceLoader and resolving a two-Object method on it.
                                // Later calls reuse the cached entry.
                                var method = cache[-113518548]
                                if (method == null) {
                                    method = (ResourceLoader.load((TextUtils.lastIndexOf(marker, '0') + 1).toChar(), 46 - TextUtils.lastIndexOf(marker, '0', 0, 0), 2257 - View.MeasureSpec.getSize(0)) as Class<*>)
                                        .getMethod("", Any::class.java, Any::class.java)
                                    cache[-113518548] = method
                                }
                                (method as Method).invoke(null, span, span)
                            } catch (e: Throwable) {
                                // Method.invoke wraps anything the target throws in
                                // InvocationTargetException, so rethrowing the cause surfaces the
                                // original exception. Reflection failures that have no cause are
                                // rethrown as they are.
                                throw e.cause ?: e
                            }
                        }
                        result = reversed
                    }
                    return String(result)
                }
                span.current = chars!![index]
                // The shift is added to the char code and cut to 16 bits by toChar, so a shift of
                // 227 on 'A' (65) gives char 292.
                val shifted = (shift + span.current.code).toChar()
                result[index] = shifted
                val cache = ResourceLoader.methodCache
                // The shifted code and keyPart go through the two-int transform, and the array
                // keeps its Char result.
                result[index] = try {
                    var method = cache[-1507955355]
                    if (method == null) {
                        method = (ResourceLoader.load((KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47, 2257 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1507955355] = method
                    }
                    (method as Method).invoke(null, shifted.code, keyPart) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The same two-Object transform as in the reversal pass runs once per char, and it
                // is what moves the loop forward.
                try {
                    var method = cache[-113518548]
                    if (method == null) {
                        method = (ResourceLoader.load(View.MeasureSpec.makeMeasureSpec(0, 0).toChar(), TextUtils.indexOf(marker, '0', 0) + 48, (ViewConfiguration.getTouchSlop() shr 8) + 2257) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[-113518548] = method
                    }
                    (method as Method).invoke(null, span, span)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val tail = scrambleCounter + 91
                // scrambleFlag is rewritten on each iteration with a value in 0..127.
                scrambleFlag = tail % 128
            }
        }

        /**
         * Decodes a masked string: each char goes through a reflectively loaded transform keyed by
         * [key], and the results are unmasked with [maskSeed].
         */
        private fun unmaskString(source: String?, key: Int): String {
            var chars: CharArray? = null
            if (source != null) {
                val step = scrambleFlag + 59
                scrambleCounter = step % 128
                chars = source.toCharArray()
            }
            val triple = Triple()
            // key is set before the loop so the reflected transforms can read it from triple.
            triple.key = key
            // Unlike scrambleChars, a null source fails here at once with NullPointerException,
            // before the first transform runs.
            val length = chars!!.size
            val masked = LongArray(length)
            triple.index = 0
            // Works in two passes: the first fills masked with one 64-bit value per char, and the
            // second turns those values back into chars. Both passes rely on the reflected call at
            // the end of each iteration to advance triple.index.
            while (true) {
                val index = triple.index
                val marker = StringUtil2.decodeStringSecure("")
                if (index >= chars.size) {
                    val result = CharArray(length)
                    triple.index = 0
                    while (true) {
                        val position = triple.index
                        if (position >= chars.size) {
                            // An empty source skips both passes and returns an empty string
                            // without any reflective call.
                            return String(result)
                        }
                        val step = scrambleFlag + 27
                        scrambleCounter = step % 128
                        // toInt keeps the low 32 bits and toChar the low 16, so only the lowest 16
                        // bits of each masked value reach the output.
                        result[position] = masked[position].toInt().toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1193313705]
                            if (method == null) {
                                method = (ResourceLoader.load((View.MeasureSpec.getSize(0) + 9456).toChar(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 47, (ViewConfiguration.getJumpTapTimeout() shr 16) + 94) as Class<*>)
                                    .getMethod(marker, Any::class.java, Any::class.java)
                                cache[-1193313705] = method
                            }
                            (method as Method).invoke(null, triple, triple)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                val cache = ResourceLoader.methodCache
                // Each char code goes to the three-argument transform together with triple, and
                // the Long it returns is masked below.
                val value = try {
                    var method = cache[-157907169]
                    if (method == null) {
                        method = (ResourceLoader.load(((ViewConfiguration.getFadingEdgeLength() shr 16) + 40018).toChar(), 47 - (ViewConfiguration.getPressedStateDuration() shr 16), 2304 - View.getDefaultSize(0, 0)) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-157907169] = method
                    }
                    (method as Method).invoke(null, chars[index].code, triple, triple) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask is maskSeed XOR the constant. XOR is its own inverse, so applying the
                // same mask again would give back the transform's output.
                masked[index] = value xor (maskSeed xor 0xffd99870f685bac4UL.toLong())
                try {
                    var method = cache[-1193313705]
                    if (method == null) {
                        method = (ResourceLoader.load((Color.argb(0, 0, 0, 0) + 9456).toChar(), (ViewConfiguration.getPressedStateDuration() shr 16) + 47, (ViewConfiguration.getEdgeSlop() shr 16) + 94) as Class<*>)
                            .getMethod(marker, Any::class.java, Any::class.java)
                        cache[-1193313705] = method
                    }
                    (method as Method).invoke(null, triple, triple)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    // Builds a label-and-field string for every property in declaration order and decodes each
    // label again on every call, so each call repeats the decoders and their reflective work. Null
    // fields, tenancyContext and uebas included, print as "null", because string concatenation and
    // Kotlin's nullable toString both render null that way.
    override fun toString(): String {
        val text = scrambleChars(37 + (ViewConfiguration.getScrollBarFadeDuration() shr 16), true, StringUtil2.decodeStringSecure(""), 279 - TextUtils.indexOf("", "", 0), 24 + (SystemClock.elapsedRealtime()).let {
            // elapsedRealtime counts from boot and is positive in practice, so the sign is 1 and
            // the rotation is 25.
            if (it < 0L) {
                -1
            } else {
                if (it == 0L) {
                    0
                } else {
                    1
                }
            }
        }).intern() + softwareId + scrambleChars(18 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), false, "", TextUtils.indexOf("", "") + 275, 3 + (ViewConfiguration.getFadingEdgeLength() shr 16)).intern() + softwareVersion + unmaskString(StringUtil2.decodeStringSecure(""), TextUtils.indexOf("", '0', 0, 0) + 29454).intern() + softwareModeHint + scrambleChars(12 + View.resolveSize(0, 0), false, "", TextUtils.indexOf("", "", 0) + 266, 9 + (ViewConfiguration.getWindowTouchSlop() shr 8)).intern() + clientKid + unmaskString(StringUtil2.decodeStringSecure(""), 33247 - (TypedValue.complexToFraction(0, 0.toFloat(), 0.toFloat())).let {
            // complexToFraction with all-zero arguments yields 0, so the sign is 0 and the key
            // stays 33247.
            if (it > 0) {
                1
            } else {
                if (it == 0.toFloat()) {
                    0
                } else {
                    -1
                }
            }
        }).intern() + uebaid + scrambleChars(17 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), false, "", 273 + (SystemClock.uptimeMillis()).let {
            // uptimeMillis is likewise positive in practice, giving a shift of 274.
            if (it < 0L) {
                -1
            } else {
                if (it == 0L) {
                    0
                } else {
                    1
                }
            }
        }, 12 + (ViewConfiguration.getScrollBarSize() shr 8)).intern() + tenancyContext.toString() + scrambleChars(9 - (ViewConfiguration.getZoomControlsTimeout()).let {
            // For a positive zoom-controls timeout the sign is 1, so the length is 9 - 1 = 8.
            if (it < 0L) {
                -1
            } else {
                if (it == 0L) {
                    0
                } else {
                    1
                }
            }
        }, true, StringUtil2.decodeStringSecure(""), 261 - KeyEvent.getDeadChar(0, 0), 1 - TextUtils.indexOf("", "")).intern() + uebas.toString() + unmaskString("", 45989 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern() + oauth2Version + unmaskString(StringUtil2.decodeStringSecure(""), 36109 + (TextUtils.getOffsetAfter("", 0))).intern() + oidcVersion + ""
        // stateCounter is only read here and never written, so tail is 19 and stateFlag is set to
        // 19 after every call.
        val tail = stateCounter + 19
        stateFlag = tail % 128
        return text
    }
}
