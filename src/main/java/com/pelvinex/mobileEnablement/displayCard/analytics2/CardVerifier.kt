/*
 * Runs a card verification by loading a class through ResourceLoader, looking up a static method
 * on it by name, and invoking that method with the context, 999 and a listener that resumes the
 * suspended caller. Each resolved Method is cached in ResourceLoader.methodCache under a fixed
 * integer key, so each lookup runs once per key. Method names come from buildString, buildLabel
 * and transformChars, which read the byte and char tables set up in the init block, so that setup
 * must finish before any name is built. The counters stateA, stateB, cursor and offset live in
 * this singleton and are rewritten modulo 128 as these paths run.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics2

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.api.VerifyApi
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CardVerifier {
    
    /**
     * Shared counters, each kept in 0..127 by the modulo updates in the methods below.
     */
    private var stateA = 0
    private var stateB = 1
    private var cursor = 0
    private var offset = 1
    private var charTable: CharArray = charArrayOf()
    
    var initBytes: ByteArray? = null
    var initOffset: Int = 0
    var decodeBytes: ByteArray? = null
    var decodeOffset: Int = 0

    /**
     * The table initializers must run before buildString, buildLabel or transformChars read
     * initBytes, decodeBytes or charTable. With offset set to 1, step is 120, so cursor becomes
     * 120, and since 120 is even the exception is not thrown.
     */
    init {
        initTableB()
        stateA = 0
        stateB = 1
        initTableA()
        cursor = 0
        offset = 1
        initCharTable()
        val step = offset + 119
        cursor = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun initTableA() {
        initBytes = byteArrayOf()
        initOffset = 167
    }

    private fun initTableB() {
        decodeBytes = byteArrayOf()
        decodeOffset = 23
    }

    private fun initCharTable() {
        charTable = charArrayOf()
    }

    /**
     * Writes a String into out[0], built from charTable using params = [start, length, delta,
     * mode]. Each table char is first mapped through a looked-up method, and then length chars are
     * copied from start. If input is given, each char is remapped in a chain, then rotated left by
     * mode, optionally reversed, and finally lowered by delta. start + length must fit the table,
     * and input must encode to at least length bytes.
     */
    private fun transformChars(reverse: Boolean, input: String?, params: IntArray, out: Array<Any?>) {
        var counter = stateA
        stateB = (counter + 65) % 128
        var dataArray: ByteArray? = null
        if (input != null) {
            counter += 33
            stateB = counter % 128
            val charsetName = StringDecoder.decodeStringSecure("")
            // With stateA at 0, counter is 33, which is odd, so this branch is skipped and the
            // bytes come from the following conversion.
            if (counter % 2 == 0) {
                input.toByteArray(charset(charsetName))
                throw NullPointerException()
            }
            dataArray = input.toByteArray(charset(charsetName))
        }
        val pos = Offset()
        val start = params[0]
        val length = params[1]
        val delta = params[2]
        val mode = params[3]
        var table: CharArray = charTable
        
        // Each table character is decoded by a reflectively resolved method, cached by key
        val step = stateA + 43
        stateB = step % 128
        val tmp = CharArray(table.size)
        var i = if (step % 2 == 0) 1 else 0
        while (i < table.size) {
            val v = table[i]
            val res0: Char
            try {
                val args = arrayOf<Any?>(v.code)
                val cache = ResourceLoader.methodCache
                var method = cache[-201190135]
                // Resolved only when the cache has no entry for this key. Later calls reuse the
                // cached Method.
                if (method == null) {
                    val charArg = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                    val intArg = Color.green(0) + 47
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ResourceLoader.loadClass(
                        charArg,
                        intArg,
                        1977 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                    ) as Class<*>
                    method = type.getMethod(StringDecoder.decodeStringSecure(""), Int::class.javaPrimitiveType)
                    cache[-201190135] = method
                }
                res0 = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException.
                // Rethrowing the cause passes the callee's own exception to the caller.
                throw e.cause ?: e
            }
            tmp[i] = res0
            i++
        }
        table = tmp
        
        val workingCopy = CharArray(length)
        // Throws IndexOutOfBoundsException when start + length is past the end of the mapped
        // table.
        System.arraycopy(table, start, workingCopy, 0, length)
        
        if (dataArray != null) {
            val selected = CharArray(length)
            pos.offset = 0
            
            var prev = '\u0000'
            while (pos.offset < length) {
                val index = pos.offset
                // An input byte of exactly 1 selects the first method. Any other byte value
                // selects the second.
                if (dataArray[index] == 1.toByte()) {
                    val r: Char
                    try {
                        val args = arrayOf<Any?>(workingCopy[index].code, prev.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1073120870]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ResourceLoader.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                48 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                View.resolveSize(0, 0)
                            ) as Class<*>
                            method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1073120870] = method
                        }
                        r = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    selected[index] = r
                } else {
                    val r: Char
                    try {
                        val args = arrayOf<Any?>(workingCopy[index].code, prev.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[1718300036]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ResourceLoader.loadClass(
                                (20898 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                                47 - Gravity.getAbsoluteGravity(0, 0),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 1181
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            buildLabel(0, 0, 0, names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1718300036] = method
                        }
                        r = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    selected[index] = r
                    val next = stateB + 23
                    stateA = next % 128
                }
                // prev is read from the slot just written, which feeds the next iteration.
                prev = selected[pos.offset]
                // Advances the position through a reflectively resolved method
                try {
                    val args = arrayOf<Any?>(pos, pos)
                    val cache = ResourceLoader.methodCache
                    var method = cache[-105364955]
                    // Nothing else in this loop changes pos.offset, so the loop ends only if this
                    // call moves pos.offset up to length.
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            (TextUtils.indexOf("", '0', 0, 0) + 4481).toChar(),
                            46 - KeyEvent.getModifierMetaStateMask().toByte(),
                            KeyEvent.keyCodeFromString("") + 1087
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildLabel(0, 0, 1, names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[-105364955] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            System.arraycopy(selected, 0, workingCopy, 0, length)
        }
        
        // This is a left rotation by mode. For example, with length 5 and mode 2, [a,b,c,d,e]
        // becomes [c,d,e,a,b]. mode must not exceed length.
        if (mode > 0) {
            val shifted = CharArray(length)
            System.arraycopy(workingCopy, 0, shifted, 0, length)
            System.arraycopy(shifted, 0, workingCopy, length - mode, mode)
            System.arraycopy(shifted, mode, workingCopy, 0, length - mode)
        }
        
        if (reverse) {
            val rev = CharArray(length)
            var i = 0
            while (i < length) {
                pos.offset = i
                val next = stateA + 99
                stateB = next % 128
                rev[pos.offset] = workingCopy[length - pos.offset - 1]
                i++
            }
            System.arraycopy(rev, 0, workingCopy, 0, length)
        }
        
        // Each char code is lowered by delta. For example, 'e' with delta 4 becomes 'a'.
        if (delta > 0) {
            var i = 0
            while (i < length) {
                pos.offset = i
                workingCopy[pos.offset] = workingCopy[pos.offset] - delta
                i++
            }
        }
        out[0] = String(workingCopy)
    }

    /**
     * Builds a one-byte-per-char ISO-8859-1 string of 1 - nameLen * 4 bytes. The first byte is 100
     * - methodLen * 4, and each following byte adds the next initBytes entry, read from index len
     * * 2 + 4 onward. With nameLen 0, as in verifyAsync, size is 1, so the loop returns after the
     * first byte without reading the table.
     */
    private fun buildString(len: Int, nameLen: Int, methodLen: Int, out: Array<Any?>) {
        var value: Int = 100 - methodLen * 4
        val table = initBytes
        val size = 1 - nameLen * 4
        var src = len * 2 + 4
        val dst = ByteArray(size)
        val last = size - 1
        // When initBytes is null, the start value is taken from last + src instead, and src moves
        // one step on.
        if (table == null) {
            value = last + src
            src++
        }
        var i = 0
        while (true) {
            dst[i] = value.toByte()
            if (i == last) {
                out[0] = String(dst, Charsets.ISO_8859_1)
                return
            }
            i++
            value += table!![src]
            src++
        }
    }

    /**
     * Same running-sum scheme as buildString, but over decodeBytes. The size is nameLen * 3 + 1,
     * the start value is 72 - methodLen, and reading begins at index len * 3 + 4. The calls with
     * methodLen 0 and 1 therefore differ in their first byte by one.
     */
    private fun buildLabel(len: Int, nameLen: Short, methodLen: Short, out: Array<Any?>) {
        val size = nameLen * 3 + 1
        val table = decodeBytes
        var src = len * 3 + 4
        var value: Int = 72 - methodLen
        val dst = ByteArray(size)
        // i starts at -1 because it is incremented at the top of the loop, which makes the first
        // write land at index 0.
        var i = -1
        val last = size - 1
        if (table == null) {
            value = last + src
            src++
            i = -1
        }
        while (true) {
            i++
            dst[i] = value.toByte()
            if (i == last) {
                out[0] = String(dst, Charsets.ISO_8859_1)
                return
            }
            value += table!![src]
            src++
        }
    }

    /**
     * Suspends until the continuation is resumed. VerifyCallback resumes it on success; if
     * loading, lookup or invocation throws, the catch below resumes it with Result.failure.
     */
    suspend fun verifyAsync(ctx: Context): Result<Boolean> {
        cursor = (offset + 87) % 128
        return suspendCoroutine { cont ->
            try {
                val callback = VerifyCallback(cont)
                try {
                    val args = arrayOf<Any?>(ctx, 999, callback)
                    val cache = ResourceLoader.methodCache
                    var method = cache[298487664]
                    if (method == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val type = ResourceLoader.loadClass(
                            ((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 58581).toChar(),
                            46 - ((Process.getThreadPriority(0) + 20) shr 6),
                            188 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, names)
                        method = type.getMethod(
                            names[0] as String,
                            Context::class.java,
                            Int::class.javaPrimitiveType,
                            VerifyApi.ResultListener::class.java
                        )
                        cache[298487664] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } catch (e: Throwable) {
                // The error is logged before it is delivered, and the continuation is resumed only
                // on this failure path.
                Logger.log(StringDecoder.decodeStringSecure("") + e)
                cont.resume(Result.failure(e))
            }
        }
    }
}
