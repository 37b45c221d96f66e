/*
 * Holds the settings for an HTTP client as an immutable data class: SSL flags, an optional offline
 * interceptor, logging, connect, read and write timeouts in seconds, a response interceptor, an
 * error transformer, and cache location and size. Its companion object keeps shared static state
 * and three private routines. toString builds the text placed before each value by calling
 * decodeString or decodeIntArray. Those two routines run a 16-round transform over char pairs or
 * int pairs, and they look up their helper methods by reflection, caching each Method in
 * ResourceLoader.registry. The companion's static initializer must run first, because it sets
 * decodeBase and decodeBytes, which decodeName reads.
 */
package com.pelvinex.mobileFoundation.dataProvider

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.crypto.PairCursor
import com.pelvinex.mobileEnablement.displayCard.details.CardConfig
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * The generated equals, hashCode, copy and componentN functions cover all twelve constructor
 * properties, and toString is overridden below. customErrorTransformer receives the endpoint, a
 * possibly null response header and a possibly null error body, and may return any value or null.
 */
data class HttpConfiguration(
        val respectSslWarning: Boolean = true,
        val isSSL: Boolean = true,
        val offlineInterceptor: CardConfig? = null,
        val enableHttpLogging: Boolean = true,
        val connectTimeoutInSec: Long = 60,
        val readTimeoutInSec: Long = 60,
        val writeTimeoutInSec: Long = 60,
        val responseInterceptor: ResponseInterceptor? = null,
        val customErrorTransformer: ((endpoint: Endpoint, responseHeader: String?, errorResponse: String?) -> Any?)? = null,
        val cacheDir: String? = null,
        val cachePath: String? = null,
        val cacheMaxSize: Long? = null
){
    companion object {
        @JvmField
        var decodeBase=0
        /**
         * Byte source read by decodeName. When it is null, decodeName negates its starting value
         * and shifts its read index by one instead.
         */
        @JvmField
        var decodeBytes: ByteArray? =byteArrayOf()
        /**
         * Masked round keys for decodeIntArray. That routine unmasks every entry and reads
         * table[0] through table[17], so it needs at least 18 entries.
         */
        private var decodeTable=intArrayOf()
        /**
         * keyA, keyB, keyC and keyE feed the per-round arithmetic in decodeString: keyB and keyC
         * enter the mixed values, while keyE and keyA are passed as the last argument of the round
         * method.
         */
        private var keyA='\u7f6f'
        private var keyB='\u35b7'
        private var cursorA=0
        private var keyC='\u1262'
        private var cursorB=1
        private var keyE='\u05a8'
        private var stateG=0
        /**
         * Runs once, when the companion is first used. init0 raises decodeBase from 0 to 36, and
         * the later assignments repeat the declared starting values.
         */
        init {
            decodeBase=0
            init0()
            cursorA=0
            keyB='\u35b7'
            cursorB=1
            keyE='\u05a8'
            stateG=0
            decodeTable=intArrayOf()
            keyA='\u7f6f'
            keyC='\u1262'
        }
        private var stateJ=1
        private fun init0() {
            decodeBytes=byteArrayOf()
            decodeBase=36
        }
        /**
         * Reads encoded two chars at a time, so its length must be even, and runs 16 rounds on
         * each pair. Each round calls the same cached reflective method twice, first to replace
         * pair[1] and then to replace pair[0]. The finished pair goes back to the cursor's
         * position, and the cursor is advanced reflectively. result[0] receives the first length
         * chars, so length must not exceed the size of encoded.
         */
        private fun decodeString(encoded: String?, length: Int, result: Array<Any?>) {
            val source = encoded!!.toCharArray()
            val cursor = PairCursor()
            val output = CharArray(source.size)
            cursor.position = 0
            val pair = CharArray(2)
            val registry = ResourceLoader.registry

            while (cursor.position < source.size) {
                pair[0] = source[cursor.position]
                pair[1] = source[cursor.position + 1]
                // sum starts at 58224 for every pair and drops by 40503 after each of the 16
                // rounds.
                var sum = 58224

                for (round in 0 until 16) {
                    // cursorB stays 1 here, so cursorA is set to 8 on every round.
                    cursorA = (cursorB + 7) % 128
                    val high = pair[1]
                    val low = pair[0]
                    // Plus binds tighter than infix xor, so this is (low + sum) xor ((low shl 4) +
                    // k), where k is the low 16 bits of keyB xored with the fixed 64-bit constant.
                    val mixed = low.code + sum xor (low.code shl 4) + (keyB.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code
                    val shifted = low.code ushr 5
                    val firstResult = try {
                        // The Method is resolved only on a cache miss and then stored under this
                        // key, so later rounds and later calls skip the lookup. Its owner class
                        // comes from ResourceLoader.resolveObject and its name from decodeName.
                        var roundMethod = registry[-220918014]
                        if (roundMethod == null) {
                            val flingChar = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            // The signum-style term adds 1 to the size argument's subtraction
                            // whenever the thread time is positive, giving 47.
                            val owner = ResourceLoader.resolveObject(flingChar, 48 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1), ExpandableListView.getPackedPositionGroup(0L) + 1321) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeName((decodeBase - 5).toByte().toInt(), 0, 0, nameHolder)
                            val methodName = nameHolder[0] as String
                            roundMethod = owner.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            registry[-220918014] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, high.code, mixed, shifted, keyE.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the invoked method in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // error, and the wrapper itself is thrown when there is no cause.
                        throw e.cause ?: e
                    }
                    // pair[1] must be stored before the second call, because mixedAgain and
                    // shiftedAgain are derived from this new value.
                    pair[1] = firstResult
                    val other = pair[0]
                    val mixedAgain = firstResult.code + sum xor (firstResult.code shl 4) + (keyC.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code
                    val shiftedAgain = firstResult.code ushr 5
                    val roundKey = keyA.code
                    val secondResult = try {
                        var roundMethod = registry[-220918014]
                        if (roundMethod == null) {
                            // This uses the same registry key as the first call, so whichever of
                            // the two lookups runs first fills the cache for both.
                            val owner = ResourceLoader.resolveObject((-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(), Color.argb(0, 0, 0, 0) + 47, (ViewConfiguration.getTapTimeout() shr 16) + 1321) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeName((decodeBase - 5).toByte().toInt(), 0, 0, nameHolder)
                            val methodName = nameHolder[0] as String
                            roundMethod = owner.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            registry[-220918014] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, other.code, mixedAgain, shiftedAgain, roundKey) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = secondResult
                    sum -= 40503
                }

                val index = cursor.position
                // Writes at the pair's own starting index, so output keeps the same layout as
                // source.
                output[index] = pair[0]
                output[index + 1] = pair[1]
                try {
                    var advanceMethod = registry[-657481503]
                    if (advanceMethod == null) {
                        val ownerChar = (60250 + Color.alpha(0)).toChar()
                        val ownerSize = TextUtils.indexOf("", '0', 0, 0) + 48
                        val friction = ViewConfiguration.getScrollFriction()
                        val owner = ResourceLoader.resolveObject(ownerChar, ownerSize, (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 1227) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName((decodeBase + 3).toByte().toInt(), 0, 0, nameHolder)
                        val methodName = nameHolder[0] as String
                        advanceMethod = owner.getMethod(methodName, Any::class.java, Any::class.java)
                        registry[-657481503] = advanceMethod
                    }
                    // Moves the cursor on to the next pair
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars are kept, so trailing chars produced by the last pair
            // can be dropped.
            result[0] = String(output, 0, length)
        }
        /**
         * Treats encoded as blocks of two ints and runs a 16-round Feistel-style network on each
         * block. In each round, left is xored with table[round], mixed by CipherWords.tableMix,
         * and passed to a reflective helper whose result becomes the new right, while the old
         * right becomes left. After the rounds the halves are swapped and xored with table[16] and
         * table[17]. result[0] keeps the first length chars.
         */
        private fun decodeIntArray(encoded: IntArray?, length: Int, result: Array<Any?>) {
            val state = CipherWords()
            val block = CharArray(4)
            val output = CharArray(encoded!!.size * 2)
            var keys = decodeTable
            val unmaskName = StringDecoder.decodeStringSecure("")
            val unmasked = IntArray(keys.size)

            // Each decodeTable entry is unmasked through a reflective int-to-int method cached
            // under 1487449648. Any failure is rethrown as its cause.
            for (index in keys.indices) {
                val key = keys[index]
                unmasked[index] = try {
                    val registry = ResourceLoader.registry
                    var unmaskMethod = registry[1487449648]
                    if (unmaskMethod == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        unmaskMethod = (ResourceLoader.resolveObject((1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(), TextUtils.getOffsetBefore("", 0) + 46, TextUtils.lastIndexOf("", '0', 0) + 2165) as Class<*>)
                                .getMethod(unmaskName, Int::class.javaPrimitiveType)
                        registry[1487449648] = unmaskMethod
                    }
                    (unmaskMethod as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // From here on, keys only decides how many entries are copied. table takes its values
            // from the second unmasking pass over decodeTable below, which has the same size.
            keys = unmasked
            val table = IntArray(keys.size)
            val source = decodeTable
            val reloaded = IntArray(source.size)

            for (index in source.indices) {
                val key = source[index]
                reloaded[index] = try {
                    val registry = ResourceLoader.registry
                    var unmaskMethod = registry[1487449648]
                    if (unmaskMethod == null) {
                        unmaskMethod = (ResourceLoader.resolveObject((TextUtils.indexOf("", '0', 0, 0) + 1).toChar(), 46 - TextUtils.getOffsetAfter("", 0), 2164 - TextUtils.indexOf("", "", 0, 0)) as Class<*>)
                                .getMethod(unmaskName, Int::class.javaPrimitiveType)
                        registry[1487449648] = unmaskMethod
                    }
                    (unmaskMethod as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            System.arraycopy(reloaded, 0, table, 0, keys.size)
            state.index = 0

            while (state.index < encoded.size) {
                val position = state.index
                val firstWord = encoded[position]
                // Each int is split into its high and low 16 bits, and left and right are rebuilt
                // from those chars. For example, 0x00010002 becomes chars 1 and 2, then (1 shl 16)
                // + 2 gives the same int back.
                block[0] = (firstWord shr 16).toChar()
                block[1] = firstWord.toChar()
                block[2] = (encoded[position + 1] shr 16).toChar()
                block[3] = encoded[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Paired with the second reverseWords call after the rounds, which runs before the
                // next block starts.
                CipherWords.reverseWords(table)

                for (round in 0 until 16) {
                    state.left = state.left xor table[round]
                    val mixed = CipherWords.tableMix(state.left)
                    val next = try {
                        val registry = ResourceLoader.registry
                        var roundMethod = registry[-554022626]
                        if (roundMethod == null) {
                            roundMethod = (ResourceLoader.resolveObject((55407 - TextUtils.indexOf("", '0', 0, 0)).toChar(), View.MeasureSpec.makeMeasureSpec(0, 0) + 47, Color.alpha(0) + 2117) as Class<*>)
                                    .getMethod(StringDecoder.decodeStringSecure(""), Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            registry[-554022626] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }

                val left = state.left
                val right = state.right
                // The halves cross here: the final left feeds newRight and the final right feeds
                // newLeft, each xored with its own whitening key.
                val newRight = left xor table[16]
                state.right = newRight
                val newLeft = right xor table[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherWords.reverseWords(table)
                val slot = state.index
                // slot counts ints, and each int yields two chars, so a block at int index 2 fills
                // chars 4 to 7. output is sized at twice the number of ints to fit this.
                output[slot * 2] = block[0]
                output[slot * 2 + 1] = block[1]
                output[slot * 2 + 2] = block[2]
                output[slot * 2 + 3] = block[3]
                try {
                    val registry = ResourceLoader.registry
                    var advanceMethod = registry[376521775]
                    if (advanceMethod == null) {
                        val owner = ResourceLoader.resolveObject(((ViewConfiguration.getScrollBarSize() shr 8) + 55239).toChar(), View.resolveSizeAndState(0, 0, 0) + 46, ExpandableListView.getPackedPositionType(0L) + 1554) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameHolder)
                        advanceMethod = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        registry[376521775] = advanceMethod
                    }
                    // Moves the state on to the next block
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            result[0] = String(output, 0, length)
        }


        /**
         * Builds a string with one char per byte. Normally the first byte is seed + 66, and each
         * following byte subtracts the next decodeBytes entry, starting at index 4 - offset * 2.
         * count = 1 - size * 2 bytes are produced. Every call shown passes offset and size 0, so
         * count is 1 and the loop returns after storing that single byte, without reading
         * decodeBytes.
         */
        private fun decodeName(seed: Int, offset: Short, size: Short, result: Array<Any?>) {
            var current = seed + 66
            val count = 1 - size * 2
            val bytes = decodeBytes
            var index = 4 - offset * 2
            val decoded = ByteArray(count)
            var written = 0
            // A null decodeBytes changes the first byte to count - (seed + 66) and starts reading
            // one index later.
            if (bytes == null) {
                current = -current + count
                ++index
            }

            while (true) {
                val next = written + 1
                decoded[written] = current.toByte()
                if (next == count) {
                    // Each byte becomes one char with a zero high byte
                    result[0] = String(CharArray(count) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }

                current += -bytes!![index]
                ++index
                written = next
            }
        }
    }

    /**
     * Emits the fields in declaration order, each preceded by a decoded string whose length is
     * computed from platform calls on empty or zero arguments. For example, getTrimmedLength of an
     * empty string is 0, so headLength is 36. Every decoded string is interned before use.
     */
    override fun toString(): String {
        val headLength = 36 - TextUtils.getTrimmedLength("" as CharSequence?)
        var holder = arrayOfNulls<Any>(1)
        decodeString(StringDecoder.decodeStringSecure(""), headLength, holder)
        val beforeRespectSslWarning = (holder[0] as String).intern()
        val isSslLabelLength = KeyEvent.keyCodeFromString("") + 8
        holder = arrayOfNulls(1)
        decodeString("", isSslLabelLength, holder)
        val beforeIsSsl = (holder[0] as String).intern()
        // lastIndexOf on an empty sequence finds nothing and returns -1, so the length is 21.
        val offlineLabelLength = TextUtils.lastIndexOf("" as CharSequence?, '0') + 22
        holder = arrayOfNulls(1)
        decodeString(StringDecoder.decodeStringSecure(""), offlineLabelLength, holder)
        val beforeOfflineInterceptor = (holder[0] as String).intern()
        // The nullable toString extension turns a null interceptor into the text "null" instead of
        // throwing.
        val offlineInterceptorText = offlineInterceptor.toString()
        val loggingLabelLength = TextUtils.lastIndexOf("" as CharSequence?, '0', 0) + 21
        holder = arrayOfNulls(1)
        decodeString("", loggingLabelLength, holder)
        val beforeEnableHttpLogging = (holder[0] as String).intern()
        // Digits have no mirror, so getMirror returns '0' (code 48) and the length is 22.
        val connectLabelLength = AndroidCharacter.getMirror('0').code - 26
        holder = arrayOfNulls(1)
        decodeIntArray(IntArray(0), connectLabelLength, holder)
        val beforeConnectTimeout = (holder[0] as String).intern()
        val readLabelLength = 19 + (ViewConfiguration.getWindowTouchSlop() shr 8)
        holder = arrayOfNulls(1)
        decodeIntArray(IntArray(0), readLabelLength, holder)
        val beforeReadTimeout = (holder[0] as String).intern()
        val writeLabelLength = 20 - KeyEvent.normalizeMetaState(0)
        holder = arrayOfNulls(1)
        decodeString(StringDecoder.decodeStringSecure(""), writeLabelLength, holder)
        val beforeWriteTimeout = (holder[0] as String).intern()
        val interceptorLabelLength = 23 + (KeyEvent.getModifierMetaStateMask().toByte())
        holder = arrayOfNulls(1)
        decodeIntArray(IntArray(0), interceptorLabelLength, holder)
        val beforeResponseInterceptor = (holder[0] as String).intern()
        val responseInterceptorText = responseInterceptor.toString()
        val transformerLabelLength = 25 + (View.combineMeasuredStates(0, 0))
        holder = arrayOfNulls(1)
        decodeIntArray(IntArray(0), transformerLabelLength, holder)
        val beforeCustomErrorTransformer = (holder[0] as String).intern()
        val customErrorTransformerText = customErrorTransformer.toString()
        val cacheDirLabelLength = 11 + (KeyEvent.getMaxKeyCode() shr 16)
        holder = arrayOfNulls(1)
        decodeIntArray(IntArray(0), cacheDirLabelLength, holder)
        val beforeCacheDir = (holder[0] as String).intern()
        val minVolume = AudioTrack.getMinVolume()
        // getMinVolume returns 0.0f, so the comparison adds 0 and the length is 12.
        val cachePathLabelLength = 12 + (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        holder = arrayOfNulls(1)
        decodeString("", cachePathLabelLength, holder)
        val beforeCachePath = (holder[0] as String).intern()
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val maxSizeLabelLength = 14 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        holder = arrayOfNulls(1)
        decodeString(StringDecoder.decodeStringSecure(""), maxSizeLabelLength, holder)
        // The decoded string from the last call is read from holder inline, right before
        // cacheMaxSize. Null cacheDir, cachePath and cacheMaxSize appear as "null" through string
        // concatenation.
        return "" + beforeRespectSslWarning + respectSslWarning + beforeIsSsl + isSSL + beforeOfflineInterceptor + offlineInterceptorText + beforeEnableHttpLogging + enableHttpLogging + beforeConnectTimeout + connectTimeoutInSec + beforeReadTimeout + readTimeoutInSec + beforeWriteTimeout + writeTimeoutInSec + beforeResponseInterceptor + responseInterceptorText + beforeCustomErrorTransformer + customErrorTransformerText + beforeCacheDir + cacheDir + beforeCachePath + cachePath + (holder[0] as String).intern() + cacheMaxSize + ""
    }
}
