/*
 * Maps a VPSupportedWalletCode, or null, to one of four strings by passing fixed inputs through
 * decodeString and interning the result. decodeString keeps its per-character progress in a
 * DecodeState5 and calls three static methods that it finds through ReflectiveLoader. Each Method
 * is cached in the shared ReflectiveLoader.intCache under a fixed integer key, so it is looked up
 * only once. The last step of every character reads seedLong, seedInt and seedChar, so
 * initConstants must run before any decode, and the init block makes sure it does. Both counter
 * pairs are object-wide state that each call advances modulo 128.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.codes

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState5

import app.strings.StringDecoder

import java.lang.reflect.Method

/**
 * Holds no per-instance data, so every caller shares the counters and seed values below.
 */
object WalletCodeNames {
    /**
     * decodeString reads and writes these counters; every update applies % 128, so they stay in
     * 0..127.
     */
    private var decodeSeed = 0
    private var decodeTurn = 1
    /**
     * These hold zero until initConstants assigns them, and decodeString XORs each with the same
     * 64-bit constant before using it.
     */
    private var seedInt = 0
    private var seedChar = 0.toChar()
    private var seedLong = 0L
    /**
     * codeName and printLine advance this pair; codeName's results do not depend on it.
     */
    private var callSeed = 1
    private var callTurn = 0

    /**
     * Runs the first time the object is used, so the seeds are set before codeName can reach
     * decodeString; callTurn then becomes (1 + 39) % 128 = 40.
     */
    init {
        initConstants()
        val step = callSeed + 39
        callTurn = step % 128
    }

    @JvmStatic
    internal fun initConstants() {
        seedLong = -2206348445899787981L
        seedInt = 1131839486
        seedChar = '\u7ffe'
    }

    // Decodes an obfuscated string and stores the result in out[0].
    @JvmStatic
    private fun decodeString(
        shift: Int,
        keySource: String?,
        textSource: String?,
        tableSource: String?,
        mask: Char,
        out: Array<Any?>
    ) {
        // The key, table and text sources are all nullable, but the !! on the key, table and text
        // lengths throws NullPointerException if any of them is null.
        val table = tableSource?.toCharArray()
        val text = textSource?.toCharArray()
        val key: CharArray?
        if (keySource != null) {
            // The parity of decodeSeed + 101 picks the branch; with decodeSeed 0 the step is 101,
            // which is odd, so the key is converted normally.
            val step = decodeSeed + 101
            decodeTurn = step % 128
            if (step % 2 == 0) {
                keySource.toCharArray()
                throw NullPointerException()
            }
            key = keySource.toCharArray()
        } else {
            key = null
        }
        // The state carries the running index and the resultChar that the reflective calls write
        // between steps.
        val state = DecodeState5()
        val keyLength = key!!.size
        // The loop changes keyCopy and tableCopy in place, and every character depends on the
        // changes made for the characters before it.
        val keyCopy = CharArray(keyLength)
        val tableLength = table!!.size
        val tableCopy = CharArray(tableLength)
        System.arraycopy(key, 0, keyCopy, 0, keyLength)
        System.arraycopy(table, 0, tableCopy, 0, tableLength)
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        // shift.toChar() keeps only the low 16 bits, so a shift of 65537 adds 1 to tableCopy[2];
        // the table needs at least three entries.
        tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
        val textLength = text!!.size
        val result = CharArray(textLength)
        state.index = 0
        while (state.index < textLength) {
            val cache: MutableMap<Int, Any?>
            var cached: Any?
            try {
                // The cache map is shared with every other decoder that uses ReflectiveLoader, so
                // these integer keys must not clash with theirs.
                cache = ReflectiveLoader.intCache
                cached = cache[304829431]
            } catch (e: Throwable) {
                // This unwraps the cause, such as the target exception inside an
                // InvocationTargetException, so the callee's own exception reaches the caller.
                throw e.cause ?: e
            }
            val decodeKey = StringDecoder.decodeStringSecure("")
            val first: Int
            try {
                if (cached == null) {
                    cached = (ReflectiveLoader.loadClass(
                        TextUtils.indexOf(decodeKey, '0', 0, 0) + 1,
                        (TextUtils.lastIndexOf(decodeKey, '0', 0, 0) + 41507).toChar(),
                        Drawable.resolveOpacity(0, 0) + 50
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[304829431] = cached
                }
                // first comes from the current state and is used below as an index into tableCopy,
                // so it must fall inside the table's bounds.
                first = (cached as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val second: Int
            try {
                var method = cache[938882170]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        TextUtils.indexOf(decodeKey, decodeKey),
                        (View.resolveSize(0, 0) + 41506).toChar(),
                        50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>).getMethod(StringDecoder.decodeStringSecure(""), Any::class.java)
                    cache[938882170] = method
                }
                // second indexes keyCopy and tableCopy when they are read and written back below.
                second = (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // index % 4 cycles through the first four key slots, so index 6 reads keyCopy[2]; the
            // product is computed in Int.
            val keyMix = keyCopy[state.index % 4].code * 32718
            val tableChar = tableCopy[first]
            try {
                // The arguments are ordered state, key product, then table code, to match the
                // (Any, Int, Int) signature that getMethod looks up.
                val args = arrayOfNulls<Any>(3)
                args[2] = tableChar.code
                args[1] = keyMix
                args[0] = state
                var method = cache[892040091]
                if (method == null) {
                    val deadChar = KeyEvent.getDeadChar(0, 0)
                    val tag = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41506).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = ReflectiveLoader.loadClass(
                        deadChar,
                        tag,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 49
                    ) as Class<*>
                    method = type.getMethod("", Any::class.java, Int::class.java, Int::class.java)
                    cache[892040091] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val secondMix = keyCopy[second].code * 32718
            // This reads the same slot, tableCopy[first], as tableChar above.
            val secondTableChar = tableCopy[first]
            val nextChar: Char
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = secondTableChar.code
                args[0] = secondMix
                var method = cache[-1530874648]
                if (method == null) {
                    val type = ReflectiveLoader.loadClass(
                        TextUtils.getCapsMode(decodeKey, 0, 0),
                        (41506 - View.getDefaultSize(0, 0)).toChar(),
                        50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val name = StringDecoder.decodeStringSecure("")
                    method = type.getMethod(name, Int::class.java, Int::class.java)
                    cache[-1530874648] = method
                }
                // The method returns a boxed Character, and the cast unboxes it to Char.
                nextChar = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // These write-backs feed the next character: the table takes the computed char, and
            // the key slot takes the resultChar that the earlier calls left in state.
            tableCopy[second] = nextChar
            keyCopy[second] = state.resultChar
            val keyChar = keyCopy[second]
            val position = state.index
            // The key character, the input character and seedLong XOR the constant are combined as
            // Long values.
            val mixed = keyChar.code.toLong() xor text[position].code.toLong() xor (seedLong xor 0x6b39f31e43767ffeL)
            val intMask = (seedInt.toLong() xor 0x6b39f31e43767ffeL).toInt()
            val charMask = (seedChar.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar()
            // XOR is its own inverse, so the constant that appears in all three masks cancels in
            // pairs; toInt().toChar() keeps the low 16 bits as the output character.
            result[position] = (intMask.toLong() xor mixed xor charMask.code.toLong()).toInt().toChar()
            state.index = position + 1
        }
        val decoded = String(result)
        // With decodeSeed 0, decodeTurn is 101, so decodeSeed becomes (101 + 121) % 128 = 94 for
        // the next call.
        decodeSeed = (decodeTurn + 121) % 128
        // The result is returned through the one-element out array rather than a return value.
        out[0] = decoded
    }

    /**
     * The two named codes each have their own decode inputs, any other non-null code takes the
     * else branch, and null falls through to the decode after the when.
     */
    fun codeName(supportedWalletCode: VPSupportedWalletCode?): String {
        if (supportedWalletCode != null) {
            when (supportedWalletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    val offset = ViewConfiguration.getEdgeSlop() shr 16
                    val mask = KeyEvent.normalizeMetaState(0).toChar()
                    val os = arrayOfNulls<Any>(1)
                    decodeString(
                        offset,
                        StringDecoder.decodeStringSecure(""),
                        "",
                        StringDecoder.decodeStringSecure(""),
                        mask,
                        os
                    )
                    // intern() returns the canonical String instance, so repeated calls hand back
                    // identical references.
                    return (os[0] as String).intern()
                }

                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    val offset = 1324212446 - KeyEvent.keyCodeFromString("")
                    val mask = (SystemClock.elapsedRealtime().compareTo(0L) - 1).toChar()
                    val os = arrayOfNulls<Any>(1)
                    decodeString(offset, "", StringDecoder.decodeStringSecure(""), "", mask, os)
                    val str = (os[0] as String).intern()
                    // This advances the shared call counters and does not affect the returned
                    // string.
                    val step = callSeed + 3
                    callTurn = step % 128
                    if (step % 2 != 0) {
                        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                        val unreachable = 67 / 0
                    }
                    return str
                }

                else -> {
                    val offset = 1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                    val mask = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                    val os = arrayOfNulls<Any>(1)
                    decodeString(
                        offset,
                        StringDecoder.decodeStringSecure(""),
                        "",
                        StringDecoder.decodeStringSecure(""),
                        mask,
                        os
                    )
                    return (os[0] as String).intern()
                }
            }
        }
        // This path is reached only when supportedWalletCode is null.
        val offset = TextUtils.lastIndexOf("", '0') + 1
        val mask = (Process.myPid() shr 22).toChar()
        val os = arrayOfNulls<Any>(1)
        decodeString(offset, "", StringDecoder.decodeStringSecure(""), "", mask, os)
        val str = (os[0] as String).intern()
        // Starting from the init value callTurn 40, the step is 157, so callSeed becomes 29.
        val step = callTurn + 117
        callSeed = step % 128
        return str
    }

    /**
     * Prints str to standard output and advances both counters; with callSeed 1, callTurn becomes
     * 52 and callSeed becomes (52 + 83) % 128 = 7.
     */
    fun printLine(str: String) {
        val step = callSeed + 51
        callTurn = step % 128
        println(str)
        val next = callTurn + 83
        callSeed = next % 128
    }
}
