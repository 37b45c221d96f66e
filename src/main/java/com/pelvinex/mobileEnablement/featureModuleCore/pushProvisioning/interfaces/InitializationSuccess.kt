/*
 * Handles a successful in-app initialization as a coroutine body: it rebinds the interface
 * implementation to the application context taken from its in-app config, calls release, builds
 * two strings with decodeChars, sends them to AnalyticsReporter.trackScreen, and passes the
 * response's signed nonce to the listener inside a VPInitResponse. decodeChars rebuilds each
 * string from byteTable, or from shortTable when byteTable is null, using keys held in file-level
 * fields. It calls helper methods that it looks up by reflection once and caches in
 * ReflectiveLoader.methodCache. The result lands in a one-element out array, which the caller
 * casts and interns. The counters stateA, stateB, cursorA and cursorB are file-level and persist
 * across calls.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter

import app.strings.StringUtil2

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body run after a successful in-app initialization: refreshes the
 * interface's context, reports the event and forwards the signed nonce to the listener.
 */
internal fun runInitializationSuccess(
    instance: VisaVCEHPushProvisioningInterfaceImpl,
    response: VICInitResponse
): suspend CoroutineScope.() -> Unit = {
    stateB = (stateA + 43) % 128
    val marker = StringUtil2.decodeStringSecure("18649")
    VisaVCEHPushProvisioningInterfaceImpl.applyContext(
        instance,
        VisaVCEHPushProvisioningInterfaceImpl.getInAppConfig(instance).getApplicationContext()
    )
    VisaVCEHPushProvisioningInterfaceImpl.release(instance)

    val tagOut = arrayOfNulls<Any>(1)
    decodeChars(
        (-68 - Gravity.getAbsoluteGravity(0, 0)).toByte(),
        (ViewConfiguration.getJumpTapTimeout() shr 16) - 100,
        (KeyEvent.getMaxKeyCode() shr 16) + 1994197539,
        -1859499415 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
        View.MeasureSpec.makeMeasureSpec(0, 0).toShort(),
        tagOut
    )
    val tag = (tagOut[0] as String).intern()

    val messageOut = arrayOfNulls<Any>(1)
    decodeChars(
        (68 - AndroidCharacter.getMirror('0').code).toByte(),
        TextUtils.indexOf(marker, marker) - 98,
        1994197554 - ImageFormat.getBitsPerPixel(0),
        View.MeasureSpec.getMode(0) - 1859499450,
        (ExpandableListView.getPackedPositionChild(0L) + 1).toShort(),
        messageOut
    )
    val message = (messageOut[0] as String).intern()

    AnalyticsReporter.trackScreen(tag, message)

    instance.listener.initializationSuccess(
        instance,
        VPInitResponse(response.signedNonce)
    )
    stateB = (stateA + 43) % 128
}

/**
 * Each table entry and key is widened to Long, XORed with this mask and narrowed again, so only
 * the mask's low 8, 16 or 32 bits matter for bytes, shorts and int keys.
 */
private const val MASK = 0x3eba2021e8f9349bL

/**
 * Source of 16-bit entries, read only on the paths taken when byteTable is null.
 */
private var shortTable: ShortArray? = null
/**
 * cursorA and cursorB are stepped modulo 128, so they stay in 0..127; the parity of cursorB + 23
 * decides the start adjustment computed at 176.
 */
private var cursorA = 0
private var cursorB = 1
/**
 * keyA goes to the length helper and is added to table-derived lengths, keyB is passed to helper
 * B, and keyC offsets both the table index and the start position.
 */
private var keyA = -386321170
private var keyB = -2043903343
private var keyC = 1641791814
/**
 * Stepped modulo 128 on entry to and exit from the coroutine body.
 */
private var stateA = 0
private var stateB = 1

/**
 * Decodes an obfuscated string from the tables above and stores it in out[0].
 * Helper methods are resolved reflectively and cached in [ReflectiveLoader.methodCache].
 */
private fun decodeChars(key: Byte, seed: Int, offset: Int, salt: Int, shift: Short, out: Array<Any?>) {
    // Carries position, current and previous character and count between helper B and the loop
    // below.
    val state = DecodeState3()
    val builder = StringBuilder()
    // The same method name and (int, int) signature is resolved at 101 and 159.
    val methodName = StringUtil2.decodeStringSecure("18647")
    // A length comes from a reflected static helper given seed and keyA; the tables are consulted
    // only when it returns -1.
    var length: Int = try {
        // This cache key is shared with 148, so whichever path runs first resolves the method for
        // both.
        var method = ReflectiveLoader.methodCache[529234932]
        if (method == null) {
            val loaderClass = ReflectiveLoader.invokeWithArgs(
                View.resolveSizeAndState(0, 0, 0),
                (41506 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                49 - TextUtils.indexOf("", '0', 0)
            ) as Class<*>
            method = loaderClass.getMethod(
                methodName,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
            )
            ReflectiveLoader.methodCache[529234932] = method
        }
        (method as Method).invoke(null, seed, keyA) as Int
    } catch (e: Throwable) {
        // Rethrows the wrapped cause, such as the target of an InvocationTargetException, instead
        // of the wrapper, falling back to e when there is no cause.
        throw e.cause ?: e
    }

    // -1 means the length has to be read from the tables themselves
    val fromTables = length == -1
    if (fromTables) {
        var table = byteTable
        if (table != null) {
            cursorB = (cursorA + 73) % 128
            // Each byte passes through a one-int reflected helper; only whether table is null
            // decides the branch at 142, since 169 reads the raw byteTable.
            val converted = ByteArray(table.size)
            for (index in table.indices) {
                val value = table[index]
                val convertedValue: Byte = try {
                    var method = ReflectiveLoader.methodCache[-373874477]
                    if (method == null) {
                        method = (ReflectiveLoader.invokeWithArgs(
                            ViewConfiguration.getPressedStateDuration() shr 16,
                            (TextUtils.getTrimmedLength("") + 41506).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 51
                        ) as Class<*>).getMethod(
                            StringUtil2.decodeStringSecure("18648"),
                            Int::class.javaPrimitiveType
                        )
                        ReflectiveLoader.methodCache[-373874477] = method
                    }
                    (method as Method).invoke(null, value.toInt()) as Byte
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[index] = convertedValue
            }
            table = converted
        }
        if (table == null) {
            // The short entry at offset plus the masked keyC is masked to 16 bits, added to the
            // masked keyA, then narrowed back to a short.
            length = ((shortTable!![offset + (keyC.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                    (keyA.toLong() xor MASK).toInt()).toShort().toInt()
        } else {
            val source = byteTable
            // Same helper as at 93, but called with offset and keyC.
            val position: Int = try {
                var method = ReflectiveLoader.methodCache[529234932]
                if (method == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val pointSign = if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1
                    val marker = (TextUtils.getOffsetAfter("", 0) + 41506).toChar()
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val loaderClass = ReflectiveLoader.invokeWithArgs(
                        pointSign,
                        marker,
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 50
                    ) as Class<*>
                    method = loaderClass.getMethod(
                        methodName,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    ReflectiveLoader.methodCache[529234932] = method
                }
                (method as Method).invoke(null, offset, keyC) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The masked byte plus the masked keyA is narrowed to a byte; for example 100 + 40 =
            // 140 wraps to -116, which skips decoding and leaves an empty string.
            length = ((source!![position].toLong() xor MASK).toInt().toByte() +
                    (keyA.toLong() xor MASK).toInt()).toByte().toInt()
        }
    }

    // A length of zero or less appends nothing.
    if (length > 0) {
        // Unless helper B moves state.position, the loop's length-1 backward reads cover start
        // down to offset plus the masked keyC; with length 4 it reads start, start-1 and start-2.
        val start = offset + length - 2 + (keyC.toLong() xor MASK).toInt()
        val adjust = if (fromTables) {
            val next = cursorB + 23
            cursorA = next % 128
            // An even next shifts the start by one.
            if (next % 2 == 0) 1 else 0
        } else {
            0
        }
        state.position = start + adjust
        // Helper B receives state, salt, keyB and builder; its return value is cast to
        // StringBuilder, and state.current is appended to it as the first character.
        val first: Any? = try {
            var method = ReflectiveLoader.methodCache[-1129032930]
            if (method == null) {
                val slop = ViewConfiguration.getWindowTouchSlop() shr 8
                val marker = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 41506).toChar()
                val cpuTime = Process.getElapsedCpuTime()
                val loaderClass = ReflectiveLoader.invokeWithArgs(
                    slop,
                    marker,
                    (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 49
                ) as Class<*>
                method = loaderClass.getMethod(
                    "B",
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                ReflectiveLoader.methodCache[-1129032930] = method
            }
            (method as Method).invoke(null, state, salt, keyB, builder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        (first as StringBuilder).append(state.current)
        state.previous = state.current

        // This masked copy serves only the null check; the loop masks raw byteTable entries
        // itself.
        var table = byteTable
        if (table != null) {
            val mapped = ByteArray(table.size)
            for (index in table.indices) {
                mapped[index] = (table[index].toLong() xor MASK).toInt().toByte()
            }
            table = mapped
        }
        val useBytes: Boolean
        if (table != null) {
            cursorB = (cursorA + 21) % 128
            useBytes = true
        } else {
            useBytes = false
        }

        // Each character is derived from the previous one, read backwards through the table
        state.count = 1
        // count starts at 1 because the first character is already appended, so length characters
        // are produced in total.
        while (state.count < length) {
            if (useBytes) {
                val value = (byteTable!![state.position--].toLong() xor MASK).toInt().toByte()
                // Each character is the previous code plus ((value + shift) narrowed, XOR key);
                // for example, previous 'A' (65), value 3, shift 0 and key 1 give 65 + (3 xor 1) =
                // 67, 'C'.
                state.current = (state.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
            } else {
                // Same step on 16-bit entries; narrowing to short instead of byte changes where
                // value + shift wraps.
                val value = (shortTable!![state.position--].toLong() xor MASK).toInt().toShort()
                state.current = (state.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                cursorA = (cursorB + 87) % 128
            }
            builder.append(state.current)
            state.previous = state.current
            state.count = state.count + 1
        }
    }
    // out[0] is always set, to an empty string when length is zero or less.
    out[0] = builder.toString()
}

/**
 * Initialized non-null, so decodeChars takes the byte-table branches at 142, 212 and 220.
 */
private val byteTable: ByteArray? =
    byteArrayOf(
        -40, 33, -46, 52, -64, 54, -38, 44, -33, -46,
        44, -36, 2, -7, 32, -42, 112, -119, 122, -100,
        104, -98, 120, -116, -120, 123, 112, -101, -67, -128,
        67, -114, -117, 112, -57, 53, -59, -49, 54, -51,
        51, 60, 115, -120, -60, 59, -62, 103, -55, -14,
        -54, -52, -55, 56, 53, 114, 55, -117, -61, 51,
        57, 49, 51, 114, -55, -14, -56, -56, 50, 62,
        -61, 123, 55, -127, -53, 100, -124, 48, 59, -50,
        -101, -101, -101)
