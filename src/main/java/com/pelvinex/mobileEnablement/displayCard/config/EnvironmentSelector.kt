/*
 * Maps an environment name to an Environment object. It first compares the lowercased name with
 * two enum names, then with strings that a char-pair decoder produces at run time. The decoder
 * builds a lookup grid by passing each char of a stored table, and a marker char, through a static
 * method found by reflection. It then rewrites the input two chars at a time by grid row and
 * column, and finally XORs every char. Each reflected method is looked up once, by a name from
 * buildKey, and kept in ResourceLoader.methodCache under a fixed int key, so later calls skip the
 * lookup.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.AAcertEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.BaseUrlEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.Environment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.ProductionEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.QAEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.SandboxEnvironment
import java.lang.reflect.Method
import java.util.Locale

/**
 * Holds no instance state; all work is in the companion, reached as
 * EnvironmentSelector.environmentFor.
 */
class EnvironmentSelector {

    /**
     * Companion state is process-wide and is set by the init block the first time the companion is
     * touched.
     */
    companion object EnvironmentHelper {
        /**
         * Byte source for buildKey; each byte read after the first is subtracted from the running
         * value.
         */
        private var keys: ByteArray? = null
        private var keyLength: Int = 0
        /**
         * Chars that become the lookup grid, row-major, with width columns per row.
         */
        private var table: CharArray = charArrayOf()
        /**
         * Its code, after mapping through the reflected method, becomes the grid width in
         * decodeString.
         */
        private var marker: Char = '\u4b2d'

        // ── Constructor / Init ─────────────────────────────────────────

        init {
            // Must run before any buildKey call, since buildKey reads keys.
            initKeys()
            table = charArrayOf()
            marker = '\u4b2d'
        }

        private fun initKeys() {
            keys = byteArrayOf()
            keyLength = 140
        }

        /**
         * Writes into out[0] a string whose first byte is the start value b. Every later byte is
         * the previous value minus the next byte of keys.
         */
        private fun buildKey(offset: Int, group: Byte, type: Short, out: Array<Any?>) {
            var i = 3 - (group * 4)
            // With offset 0 the size is 1, so last is 0 and the loop stores only the start value,
            // breaking before it reads keys.
            val size = 1 - (offset * 3)
            val src = keys
            var b = 106 - (type * 2)
            val result = ByteArray(size)
            val last = size - 1
            var idx = 0
            // A null keys replaces the start with i - last, for example 3 with offset 0 and group
            // 0.
            if (src == null) {
                b = -last + i
            }
            while (true) {
                result[idx] = b.toByte()
                // i moves ahead before the next read, so the first byte taken from keys is at 4 -
                // group*4.
                i++
                if (idx == last) break
                idx++
                b = -(src!![i]) + b
            }
            // Each byte becomes the char with the same unsigned value
            out[0] = String(result, Charsets.ISO_8859_1)
        }

        /**
         * Decodes len chars of data into out[0], using b as the shift for chars that are not
         * looked up in the grid.
         */
        private fun decodeString(b: Byte, len: Int, data: String, out: Array<Any?>) {
            val chars = data.toCharArray()

            // 1. Init state
            val state = CharState()

            // 2. Map every table char through the loaded method (the stored table stays as it is)
            var alphabet = table
            // Its value is used only to build loadClass arguments, through lastIndexOf,
            // keyCodeFromString and getTrimmedLength.
            val obfKey = StringDecoder.decodeStringSecure("")
            val mappedTable = CharArray(alphabet.size)
            // With an empty table this loop makes no calls, and the marker block below is the one
            // that fills the cache entry.
            for (idx in alphabet.indices) {
                val origCode = alphabet[idx].code
                val mappedCode = try {
                    val callArgs: Array<Any?> = arrayOf(origCode)
                    val cache = ResourceLoader.methodCache
                    // Same cache key as the marker block, so whichever block runs first loads the
                    // method and the other reuses it.
                    var method = cache[-1517335173]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (TextUtils.lastIndexOf(obfKey, '0', 0) + 11520).toChar(),
                            48 - Color.argb(0, 0, 0, 0),
                            KeyEvent.keyCodeFromString(obfKey) + 1788
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildKey(0, 0, 0, nameOut)
                        // The method is looked up as static with one int parameter, which is why
                        // it is invoked with a null receiver.
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-1517335173] = method
                    }
                    (method as Method).invoke(null, *callArgs) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause when there is one, so the callee's own exception comes
                    // out instead of the reflection wrapper.
                    throw e.cause ?: e
                }
                mappedTable[idx] = mappedCode
            }
            alphabet = mappedTable

            // 3. Marker char, mapped the same way; its code is the table width
            val markerMapped = try {
                val callArgs: Array<Any?> = arrayOf(marker.code)
                val cache = ResourceLoader.methodCache
                var method = cache[-1517335173]
                if (method == null) {
                    // These loadClass arguments are used only when the shared cache entry is still
                    // empty.
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ResourceLoader.loadClass(
                        ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 11519).toChar(),
                        48 - Color.red(0),
                        1788 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildKey(0, 0, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1517335173] = method
                }
                (method as Method).invoke(null, *callArgs) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Every grid index below is row * width + column, so width must match how the table is
            // laid out.
            val width = markerMapped.code

            // An odd last char is only shifted by b
            val result = CharArray(len)
            val pairLength: Int
            // For len 5, pairLength becomes 4: the chars at 0 to 3 are handled as pairs and the
            // char at 4 is only shifted.
            if (len % 2 != 0) {
                pairLength = len - 1
                result[pairLength] = (chars[pairLength].code - b).toChar()
            } else {
                pairLength = len
            }

            // 4. Transform loop, two chars at a time
            if (pairLength > 1) {
                // state goes into the reflected calls, so index and the row and column fields are
                // shared between this loop and those methods.
                state.index = 0
                while (state.index < pairLength) {
                    val pos = state.index
                    val first = chars[pos]
                    state.first = first
                    val second = chars[pos + 1]
                    state.second = second
                    // A pair of two equal chars skips the grid and is only shifted by b.
                    if (first != second) {
                        val cache = ResourceLoader.methodCache
                        val column = try {
                            // This method never sets the rows and columns read after this call, so
                            // they come from state as the call leaves it.
                            val callArgs: Array<Any?> = arrayOf(
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            )
                            var method = cache[-1004652425]
                            if (method == null) {
                                val elapsed = SystemClock.elapsedRealtimeNanos()
                                val cls = ResourceLoader.loadClass(
                                    Color.blue(0).toChar(),
                                    48 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                    ExpandableListView.getPackedPositionType(0L) + 1321
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                // Type 2 starts buildKey at a different value than type 0 or 1,
                                // giving each reflected method its own name.
                                buildKey(0, 0, 2, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val paramTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = cls.getMethod(nameOut[0] as String, *paramTypes)
                                cache[-1004652425] = method
                            }
                            (method as Method).invoke(null, *callArgs) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // Taken when the int returned above equals state.secondColumn; a second
                        // reflected method then picks the grid index for the first output char.
                        if (column == secondColumn) {
                            val target = try {
                                val callArgs: Array<Any?> = arrayOf(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var method = cache[791463696]
                                if (method == null) {
                                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val cls = ResourceLoader.loadClass(
                                        (55239 - TextUtils.getTrimmedLength(obfKey)).toChar(),
                                        46 - Gravity.getAbsoluteGravity(0, 0),
                                        (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1553
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildKey(0, 0, 1, nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    val paramTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = cls.getMethod(nameOut[0] as String, *paramTypes)
                                    cache[791463696] = method
                                }
                                (method as Method).invoke(null, *callArgs) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The second output char is read from the second char's own row and
                            // column.
                            val below = state.secondRow * width + state.secondColumn
                            val at = state.index
                            result[at] = alphabet[target]
                            result[at + 1] = alphabet[below]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns step back one, wrapping within the row.
                            if (firstRow == secondRow) {
                                // Same row: step both columns back by one
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                // With width 5, a column of 0 becomes (0 + 5 - 1) % 5 = 4, the
                                // last column of the same row.
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecond = state.secondColumn
                                val at = state.index
                                result[at] = alphabet[firstRow * width + firstColumn]
                                result[at + 1] = alphabet[secondRow * width + shiftedSecond]
                            } else {
                                // Rectangle case: each char keeps its row and takes the other's
                                // column. With width 5, (row 1, col 2) and (row 3, col 4) give
                                // indices 9 and 17.
                                val out1 = secondRow * width + state.firstColumn
                                val at = state.index
                                result[at] = alphabet[firstRow * width + secondColumn]
                                result[at + 1] = alphabet[out1]
                            }
                        }
                    } else {
                        // Equal chars are shifted by b alone, like an odd last char.
                        result[pos] = (first.code - b).toChar()
                        result[pos + 1] = (second.code - b).toChar()
                    }
                    // Moves on from state.index as it stands now, not from pos, so the loop uses
                    // whatever index state holds after the calls.
                    state.index = state.index + 2
                }
            }

            // 5. XOR every char
            for (idx in 0 until len) {
                // Runs after the pair loop, so grid, shifted and odd chars all get the same XOR.
                result[idx] = (result[idx].code xor 0x359a).toChar()
            }

            // 6. Return
            out[0] = String(result)
        }

        /**
         * Returns ProductionEnvironment, SandboxEnvironment, AAcertEnvironment, a new
         * BaseUrlEnvironment, or QAEnvironment when no name matches.
         */
        fun environmentFor(name: String): Environment {
            // Locale.US keeps case mapping the same on every device, so locale rules such as the
            // Turkish dotted i cannot change a match.
            val normalized = name.lowercase(Locale.US)
            // Branches are tried in order and the first match wins. A branch's decode runs only if
            // every earlier branch failed, and each call decodes again.
            return when {
                normalized == VisaInAppEnvironment.Production.name.lowercase(Locale.US) -> ProductionEnvironment
                normalized == VisaInAppEnvironment.Sandbox.name.lowercase(Locale.US) -> SandboxEnvironment
                // The comparison string is decoded fresh on each call, not stored.
                normalized == run {
                    val _t = arrayOf<Any?>(null)
                    decodeString((20 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(), android.os.Process.getGidForName("") + 7, StringDecoder.decodeStringSecure(""), _t)
                    _t[0] as String
                }.intern() -> AAcertEnvironment
                normalized == run {
                    val _t = arrayOf<Any?>(null)
                    decodeString(((ViewConfiguration.getTapTimeout() shr 16) + 84).toByte(), 8 - TextUtils.indexOf("", ""), "", _t)
                    _t[0] as String
                }.intern() -> {
                    // For this name the base and tls strings are both decoded here, with their own
                    // shift and length values.
                    val base = run {
                        val _t = arrayOf<Any?>(null)
                        decodeString((84 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(), 8 - (ViewConfiguration.getFadingEdgeLength() shr 16), "", _t)
                        _t[0] as String
                    }.intern()
                    val tls = run {
                        val _t = arrayOf<Any?>(null)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        decodeString((89 - (android.os.Process.myTid() shr 22)).toByte(), 29 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1), StringDecoder.decodeStringSecure(""), _t)
                        _t[0] as String
                    }.intern()
                    // A new BaseUrlEnvironment is built on every call that matches this branch.
                    BaseUrlEnvironment(base, tls)
                }
                // Same pattern as the branch above: it matches another decoded name and builds
                // BaseUrlEnvironment from its own decoded base and tls.
                normalized == run {
                    val _t = arrayOf<Any?>(null)
                    decodeString((TextUtils.getTrimmedLength("") + 80).toByte(), (ViewConfiguration.getScrollBarSize() shr 8) + 8, "", _t)
                    _t[0] as String
                }.intern() -> {
                    val base = run {
                        val _t = arrayOf<Any?>(null)
                        decodeString((Color.red(0) + 80).toByte(), View.MeasureSpec.getSize(0) + 8, "", _t)
                        _t[0] as String
                    }.intern()
                    val tls = run {
                        val _t = arrayOf<Any?>(null)
                        decodeString(Drawable.resolveOpacity(0, 0).toByte(), 29 - ExpandableListView.getPackedPositionType(0L), StringDecoder.decodeStringSecure(""), _t)
                        _t[0] as String
                    }.intern()
                    // Any name not matched above falls through to QAEnvironment.
                    BaseUrlEnvironment(base, tls)
                }
                else -> QAEnvironment
            }
        }
    }
}
