/*
 * Builds an EnvironmentConfiguration that copies eight fields of a given one and fills the rest
 * with strings built at runtime, plus an identifier made from a random UUID. buildConfiguration is
 * the entry point and hands the work to deriveConfiguration. deriveConfiguration calls
 * decodeString once for each derived string and receives each result through a one-element array.
 * decodeString finds helper methods by reflection through ResourceLoader, caches them in
 * ResourceLoader.methodCache under fixed integer keys, and gets their names from decodeName, which
 * reads encodedStrings. The counters, keys and tables are object-level fields, so every call reads
 * and rewrites them.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.environment

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID

/**
 * Builds a copy of an [EnvironmentConfiguration] with decoded analytics values and a random
 * UUID-based identifier filled in.
 */
object EnvironmentConfigFactory {

    /**
     * Source bytes for decodeName; each reflective lookup in decodeString also reads its element 0
     * to seed the method name.
     */
    @JvmField
    val encodedStrings: ByteArray = byteArrayOf()

    @JvmField
    val encodedLength: Int = 80

    /**
     * Fallback table: decodeString reads it only when byteData is null. Each element is xored with
     * the same 64-bit constant and truncated before use.
     */
    private var shortData: ShortArray? = null
    /**
     * cursorA and cursorB are rewritten modulo 128 throughout decodeString, and the parity of
     * their sums chooses branches at several points.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 1
    /**
     * seedA is read by both configuration methods, which store (seedA plus a constant) % 128 into
     * seedB.
     */
    private var seedA: Int = 0
    private var seedB: Int = 1
    /**
     * Each key is xored with the same 64-bit constant as the table entries before it is used as an
     * offset or added to a table value; keyE3, keyA and keyC are also passed as int arguments to
     * the reflective calls.
     */
    private var keyE3: Int = -1548961691
    private var keyA: Int = -264911769
    private var keyC: Int = -445539711
    /**
     * When non-null, decodeString prefers this table over shortData for the count and for each
     * character delta.
     */
    private var byteData: ByteArray? = byteArrayOf()

    /**
     * Returns the configuration from deriveConfiguration when the seeded step is odd. When the
     * step is even, it derives the configuration and then throws NullPointerException.
     */
    @JvmStatic
    fun buildConfiguration(base: EnvironmentConfiguration): EnvironmentConfiguration {
        val step = seedA + 101
        seedB = step % 128
        // With seedA at 0, step is 101, which is odd, so the selector is 56 and the derived
        // configuration is returned.
        if ((if (step % 2 == 0) 65 else 56) != 65) {
            return deriveConfiguration(base)
        }
        deriveConfiguration(base)
        throw NullPointerException()
    }

    /**
     * Copies baseUrl through keyAuthenticityJson unchanged. The remaining constructor slots get
     * five decoded strings, the instance id, and a sixth decoded string passed as sessionLogger.
     */
    private fun deriveConfiguration(config: EnvironmentConfiguration): EnvironmentConfiguration {
        val byteVal = config.baseUrl
        val version = config.appVersion
        val vApp = config.vAppId
        val externalId = config.externalAppId
        val pkg = config.packageName
        val env = config.sbox
        val keyAgreement = config.keyAgreementJson
        val keyAuth = config.keyAuthenticityJson

        val firstHolder = arrayOfNulls<Any>(1)
        // Each call passes shift, key, start, countKey and mask, built from constants combined
        // with Android helper calls on zero or empty input. decodeString writes the result into
        // firstHolder[0].
        decodeString(
            KeyEvent.getDeadChar(0, 0).toShort(),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 1188897441,
            TextUtils.indexOf("", '0', 0) - 1402567696,
            android.os.Process.getGidForName("") - 19,
            TextUtils.getTrimmedLength("").toByte(),
            firstHolder
        )
        // The cast relies on decodeString storing builder.toString() in out[0] before it returns;
        // intern returns the pooled canonical instance.
        val first = (firstHolder[0] as String).intern()

        val secondHolder = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getTrimmedLength("").toShort(),
            -1188897478 - View.MeasureSpec.getMode(0),
            -1402567693 - (ViewConfiguration.getEdgeSlop() shr 16),
            View.combineMeasuredStates(0, 0) - 20,
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
            secondHolder
        )
        val second = (secondHolder[0] as String).intern()

        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getOffsetBefore("", 0).toShort(),
            -1188897451 - TextUtils.lastIndexOf("", '0'),
            View.MeasureSpec.getSize(0) - 1402567688,
            Color.blue(0) - 20,
            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toByte(),
            thirdHolder
        )
        val third = (thirdHolder[0] as String).intern()

        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val fourthHolder = arrayOfNulls<Any>(1)
        decodeString(
            View.getDefaultSize(0, 0).toShort(),
            ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 1188897427,
            View.MeasureSpec.makeMeasureSpec(0, 0) - 1402567685,
            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) - 19,
            (TextUtils.indexOf("", '0') + 1).toByte(),
            fourthHolder
        )
        val fourth = (fourthHolder[0] as String).intern()

        val fifthHolder = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getOffsetBefore("", 0).toShort(),
            -1188897418 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            -1402567682 - TextUtils.indexOf("", ""),
            -20 - KeyEvent.getDeadChar(0, 0),
            KeyEvent.keyCodeFromString("").toByte(),
            fifthHolder
        )
        val fifth = (fifthHolder[0] as String).intern()

        val uuid = UUID.randomUUID().toString()
        // Locale.ROOT keeps the uppercasing independent of the device locale.
        val upperUuid = uuid.uppercase(Locale.ROOT)

        // The signs of elapsedRealtime and of the converted degrees feed the shift and start
        // arguments of the next decode.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val separatorHolder = arrayOfNulls<Any>(1)
        decodeString(
            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toShort(),
            (ViewConfiguration.getKeyRepeatDelay() shr 16) - 1188897482,
            -1402567675 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            Gravity.getAbsoluteGravity(0, 0) - 20,
            KeyEvent.getDeadChar(0, 0).toByte(),
            separatorHolder
        )
        // String.replace swaps every literal occurrence of the decoded separator, not a regex
        // match, for StringUtil2's string. The fixed suffix is appended after the replacement.
        val instanceId = upperUuid.replace(
            (separatorHolder[0] as String).intern(),
            StringUtil2.decodeStringSecure("19958")
        ) + "_MEPAnalytics"

        val packedPosition2 = ExpandableListView.getPackedPositionForChild(0, 0)
        val pointLength = PointF.length(0.0f, 0.0f)
        val sixthHolder = arrayOfNulls<Any>(1)
        decodeString(
            View.MeasureSpec.makeMeasureSpec(0, 0).toShort(),
            -1188897419 - (if (packedPosition2 < 0L) -1 else if (packedPosition2 == 0L) 0 else 1),
            TextUtils.getTrimmedLength("") - 1402567674,
            Drawable.resolveOpacity(0, 0) - 20,
            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toByte(),
            sixthHolder
        )
        val sixth = (sixthHolder[0] as String).intern()

        // Argument order must match the constructor's parameter order; only sessionLogger is
        // passed by name.
        val configuration = EnvironmentConfiguration(
            byteVal,
            version,
            vApp,
            externalId,
            pkg,
            env,
            keyAgreement,
            keyAuth,
            first,
            second,
            third,
            fourth,
            fifth,
            instanceId,
            sessionLogger = sixth
        )
        // Rewrites seedB from seedA before returning; the returned configuration does not depend
        // on this step.
        val step = seedA + 113
        seedB = step % 128
        val parity = step % 2
        return configuration
    }

    /**
     * Builds one string into out[0]. A reflective int method gives the count and, when it returns
     * -1, a table supplies the count instead. A second reflective call produces the first
     * character. Each later character is the previous one plus a table value offset by shift and
     * xored with mask, read backwards from state.position.
     */
    private fun decodeString(shift: Short, key: Int, start: Int, countKey: Int, mask: Byte, out: Array<Any?>) {
        val state = CharPair()
        val builder = StringBuilder()
        val keyE3Local = keyE3
        // Reflective calls rethrow the underlying cause when there is one.
        var count: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = keyE3Local
            args[0] = countKey
            val cache = ResourceLoader.methodCache
            // The method is resolved once, then reused from the cache under this key; decodeName
            // supplies its name and it takes two ints.
            var method: Any? = cache[2026726859]
            if (method == null) {
                val classKey = (Color.blue(0) + 8146).toChar()
                val classOffset = 53 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ResourceLoader.loadClass(
                    classKey,
                    classOffset,
                    342 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                ) as Class<*>
                val nameStart = encodedStrings[0]
                val nameLength = nameStart
                val nameHolder = arrayOfNulls<Any>(1)
                decodeName(nameStart.toShort(), nameLength.toInt(), nameLength, nameHolder)
                val name = nameHolder[0] as String
                val types = arrayOfNulls<Class<*>>(2)
                types[0] = Int::class.javaPrimitiveType
                types[1] = Int::class.javaPrimitiveType
                method = type.getMethod(name, *types)
                cache.put(2026726859, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps what the target throws in InvocationTargetException; rethrowing
            // the cause passes on the original exception.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        // Only a result of -1 sends control into the table-based count below; any other value is
        // used as the count directly.
        val found = if (count == -1) 0 else 1

        val useBytes: Int
        if (found != 1) {
            // With cursorB at 1, step is 98, which is even, so useBytes becomes 0 xor 1 = 1.
            val step = cursorB + 97
            cursorA = step % 128
            useBytes = (if (step % 2 != 0) 1 else 0) xor 1
        } else {
            useBytes = 0
        }
        val empty = StringUtil2.decodeStringSecure("19959")
        if (useBytes != 0) {
            val step = cursorA + 63
            cursorB = step % 128
            val parity = step % 2
            var data: ByteArray? = byteData
            if (data != null) {
                val length = data.size
                val decoded = ByteArray(length)
                // Each byte goes through a second cached reflective method taking one int, and its
                // Byte result is stored in the copy.
                for (index in 0 until length) {
                    val loopStep = cursorB + 75
                    cursorA = loopStep % 128
                    val loopParity = loopStep % 2
                    val raw = data[index]
                    val value: Byte = try {
                        val args = arrayOf<Any?>(raw.toInt())
                        val cache = ResourceLoader.methodCache
                        var method: Any? = cache[1488790243]
                        if (method == null) {
                            val classKey = TextUtils.indexOf(empty, empty, 0).toChar()
                            val classOffset = 46 - View.combineMeasuredStates(0, 0)
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ResourceLoader.loadClass(
                                classKey,
                                classOffset,
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2163
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache.put(1488790243, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[index] = value
                }
                // The mapped copy only decides which branch runs next; the count below is read
                // from byteData itself.
                data = decoded
            }
            if (data != null) {
                val table = byteData
                val keyALocal = keyA
                // Reuses the int method cached under 2026726859, this time with start and keyA, to
                // get the index into byteData.
                val position: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyALocal
                    args[0] = start
                    val cache = ResourceLoader.methodCache
                    var method: Any? = cache[2026726859]
                    if (method == null) {
                        val classKey = (TextUtils.indexOf(empty, empty) + 8146).toChar()
                        val classOffset = (KeyEvent.getMaxKeyCode() shr 16) + 53
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ResourceLoader.loadClass(
                            classKey,
                            classOffset,
                            343 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        val nameStart = encodedStrings[0]
                        val nameLength = nameStart
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(nameStart.toShort(), nameLength.toInt(), nameLength, nameHolder)
                        val name = nameHolder[0] as String
                        val types = arrayOfNulls<Class<*>>(2)
                        types[0] = Int::class.javaPrimitiveType
                        types[1] = Int::class.javaPrimitiveType
                        method = type.getMethod(name, *types)
                        cache.put(2026726859, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Both terms are truncated to bytes and their sum to a byte again, so the count
                // falls in -128..127 and can be negative.
                count = ((table!![position].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte() +
                        (keyE3.toLong() xor 0x65aa2bd6a3acb876L).toInt()).toByte().toInt()
            } else {
                // Without byteData, the count comes from shortData at start offset by the unmasked
                // keyA, and is truncated to a short.
                count = ((shortData!![start + (keyA.toLong() xor 0x65aa2bd6a3acb876L).toInt()].toLong() xor
                        0x65aa2bd6a3acb876L).toInt().toShort() +
                        (keyE3.toLong() xor 0x65aa2bd6a3acb876L).toInt()).toShort().toInt()
            }
        }
        // A count of zero or less skips all character work, so out[0] becomes an empty string.
        if (count > 0) {
            // Characters are read backwards starting here; the extra 1 applies only when the count
            // came from the table path.
            state.position = start + count - 2 + (keyA.toLong() xor 0x65aa2bd6a3acb876L).toInt() +
                    (if (useBytes != 0) 1 else 0)
            val keyCLocal = keyC
            // Calls a four-argument static method with state, key, keyC and builder, cached under
            // 773915021. Its name comes from decodeName with a valueSeed one higher than the other
            // lookups. It must return the builder, because the result is cast to StringBuilder.
            val target: Any? = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = keyCLocal
                args[1] = key
                args[0] = state
                val cache = ResourceLoader.methodCache
                var method: Any? = cache[773915021]
                if (method == null) {
                    val classKey = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    val classOffset = 47 - TextUtils.getOffsetBefore(empty, 0)
                    val complex = TypedValue.complexToFloat(0)
                    val type = ResourceLoader.loadClass(
                        classKey,
                        classOffset,
                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 1507
                    ) as Class<*>
                    val nameStart = encodedStrings[0]
                    val nameLength = nameStart
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(nameStart.toShort(), nameLength.toInt(), (nameLength + 1).toByte(), nameHolder)
                    val name = nameHolder[0] as String
                    val types = arrayOfNulls<Class<*>>(4)
                    types[0] = Any::class.java
                    types[1] = Int::class.javaPrimitiveType
                    types[2] = Int::class.javaPrimitiveType
                    types[3] = Any::class.java
                    method = type.getMethod(name, *types)
                    cache.put(773915021, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            (target as StringBuilder).append(state.currentChar)
            // Storing the first character makes it the base for the relative deltas that follow.
            state.previousChar = state.currentChar
            // As above, the xored copy only sets useByteTable; the loop reads byteData directly
            // and xors each element itself.
            var data: ByteArray? = byteData
            if (data != null) {
                val length = data.size
                val decoded = ByteArray(length)
                var index = 0
                while (index < length) {
                    decoded[index] = (data[index].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte()
                    index++
                    val loopStep = cursorB + 19
                    cursorA = loopStep % 128
                    val loopParity = loopStep % 2
                }
                val step = cursorB + 111
                cursorA = step % 128
                val parity = step % 2
                data = decoded
            }
            var next: Int
            val useByteTable: Int
            if (data != null) {
                val step = cursorA + 25
                cursorB = step % 128
                val parity = step % 2
                next = 1
                useByteTable = 1
            } else {
                next = 1
                useByteTable = 0
            }
            // state.index runs from 1 to count - 1, so the string has count characters in total.
            // For example, a count of 3 gives the reflective first character plus indices 1 and 2.
            while (true) {
                state.index = next
                if (state.index >= count) {
                    break
                }
                var base = cursorB
                val step = base + 67
                cursorA = step % 128
                // An odd step throws NullPointerException instead of producing a character.
                if (step % 2 == 0) {
                    if (useByteTable != 0) {
                        val decodedByte =
                            (byteData!![state.position--].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte()
                        // With previousChar 'A' (65), a decoded byte of 2, shift 0 and mask 0, the
                        // new character is 67, 'C'.
                        state.currentChar =
                            (state.previousChar.code + ((decodedByte + shift).toByte().toInt() xor mask.toInt())).toChar()
                        base += 121
                        cursorA = base % 128
                        val parity = base % 2
                    } else {
                        // Same rule with a short read from shortData; the sum is truncated to a
                        // short before the mask is applied.
                        val decodedShort =
                            (shortData!![state.position--].toLong() xor 0x65aa2bd6a3acb876L).toInt().toShort()
                        state.currentChar =
                            (state.previousChar.code + ((decodedShort + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.currentChar)
                    state.previousChar = state.currentChar
                    next = state.index + 1
                    continue
                }
                throw NullPointerException()
            }
        }
        out[0] = builder.toString()
    }

    /**
     * Fills a byte array of lengthSeed * 4 + 1 entries. It starts at valueSeed * 7 + 109 and
     * subtracts successive encodedStrings bytes from index indexSeed * 3 + 4 onward. For
     * lengthSeed 1, it writes five bytes and reads four source bytes.
     */
    private fun decodeName(indexSeed: Short, lengthSeed: Int, valueSeed: Byte, out: Array<Any?>) {
        var index = indexSeed * 3 + 4
        var value = valueSeed * 7 + 109
        val source: ByteArray? = encodedStrings
        val size = lengthSeed * 4 + 1
        val result = ByteArray(size)
        val last = size - 1
        var position: Int
        // A null source would start at last minus the value; with encodedStrings assigned, the
        // else branch runs.
        if (source == null) {
            position = 0
            index++
            value = last + -value
        } else {
            position = 0
        }
        while (true) {
            result[position] = value.toByte()
            // The last slot is written before the check, so the array is full when the string is
            // built.
            if (position == last) {
                // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to a char in
                // 0..255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            position++
            val delta = source!![index]
            index++
            value += -delta
        }
    }
}
