/*
 * Models a token header with a key id, an algorithm and a type. The nested Builder creates it, and
 * toString renders it as JSON. Builder.build fills a missing algorithm or type from two companion
 * constants, which the static initializer produces at class load by running decodeString. When the
 * key id check trips, build throws an Exception whose message comes from decodeMessage. Both
 * decoders get their per-character helper methods by reflection through ResourceLoader and keep
 * them in its shared methodCache under fixed integer keys, and most methods step static counters
 * modulo 128 and return or throw by the parity of the sum.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.crypto.CharSlot
import com.pelvinex.mobileEnablement.displayCard.crypto.RotationState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.JsonUtil

import app.strings.StringDecoder

import java.lang.reflect.Method

/**
 * Copies the three values out of a Builder through its getters, each of which runs its own counter
 * parity check. Builder.build only calls this after replacing a null alg or typ with the defaults,
 * so a header built there holds non-null values for both.
 */
class AMHeader(builder: Builder) {
    private val kid: String = builder.getKid()
    private val alg: String? = builder.getAlg()
    private val typ: String? = builder.getTyp()

    companion object {
        // Byte table read by decodeBytes. @JvmField exposes it as a public static field. initTable
        // sets it to an empty array before any decoding runs.
        @JvmField
        var lookupBytes: ByteArray? = null
        @JvmField
        var lookupSeed: Int = 0
        // Key parts combined into every character that decodeString produces. They are zero until
        // initKeys runs, so initKeys must come before the first decodeString call.
        private var maskLong = 0L
        private var maskChar = '\u0000'
        private var maskInt = 0
        // Counter pair for decodeString. Each update takes a sum modulo 128, which keeps both
        // values in 0..127.
        private var decodeGuard = 0
        private var decodeTick = 0
        // Counter pair for the companion's parity checks, also read and rewritten by toString.
        private var flowGuard = 0
        private var flowTick = 0
        // Both are set once in init and used by Builder.build when no algorithm or type was given.
        // They are interned so that equal strings share one instance.
        private val DEFAULT_MEDIA_TYPE: String
        private val DEFAULT_ALGORITHM: String

        init {
            // initTable runs first because decodeString may call decodeBytes, which reads
            // lookupBytes.
            initTable()
            decodeGuard = 0
            decodeTick = 1
            flowGuard = 0
            flowTick = 1
            // The key fields must be set before the two decodeString calls below, since every
            // output character is xored with them.
            initKeys()
            // Color.argb with all zero components is 0, so the mask is the constant alone.
            // complexToFraction with zero data returns 0, so the sign chain below gives
            // mediaOffset 0.
            val mediaMask = (Color.argb(0, 0, 0, 0) + 29648).toChar()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val mediaOffset = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
            val mediaOut = arrayOfNulls<Any>(1)
            // decodeString writes its result into the one-slot array instead of returning it, and
            // the cast below expects that slot to be filled.
            decodeString(mediaMask, StringDecoder.decode(""), "", StringDecoder.decode(""), mediaOffset, mediaOut)
            DEFAULT_MEDIA_TYPE = (mediaOut[0] as String).intern()
            val algorithmMask = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
            // MeasureSpec.makeMeasureSpec(0, 0) is 0, so the offset is the negative constant
            // itself. decodeString adds it to the third table char as a char, wrapping modulo
            // 65536.
            val algorithmOffset = View.MeasureSpec.makeMeasureSpec(0, 0) - 30637886
            val algorithmOut = arrayOfNulls<Any>(1)
            decodeString(algorithmMask, StringDecoder.decode(""), "", StringDecoder.decode(""), algorithmOffset, algorithmOut)
            DEFAULT_ALGORITHM = (algorithmOut[0] as String).intern()
            // With the starting flowTick of 1 the sum is 80, so flowGuard becomes 80. The even sum
            // lets class loading finish without the throw.
            val tail = flowTick + 79
            flowGuard = tail % 128
            if (tail % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        // Returns DEFAULT_ALGORITHM only when flowTick + 7 is even. With flowTick still 1 the sum
        // is 8, so the value is returned.
        private fun getDefaultAlgorithm(): String {
            val step = flowTick + 7
            flowGuard = step % 128
            if (step % 2 == 0) {
                return DEFAULT_ALGORITHM
            }
            throw NullPointerException()
        }

        // Same pattern with 23: a flowTick of 1 gives 24, which is even, so DEFAULT_MEDIA_TYPE is
        // returned. An odd sum throws after the read.
        private fun getDefaultMediaType(): String {
            val step = flowTick + 23
            flowGuard = step % 128
            val mediaType = DEFAULT_MEDIA_TYPE
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return mediaType
        }

        // Sets the three key parts used by decodeString; init calls it before any decoding.
        private fun initKeys() {
            maskLong = -2616830882649766518L
            maskInt = 1113818506
            maskChar = '\u69cc'
        }

        // Gives decodeBytes an empty table. decodeBytes reads the table only from its second
        // output byte on, so with this table only one-byte results can be built.
        private fun initTable() {
            lookupBytes = byteArrayOf()
            lookupSeed = 24
        }

        // Decodes a masked string; the per-character steps are resolved reflectively and cached.
        private fun decodeString(mask: Char, table: String, data: String, seed: String, offset: Int, out: Array<Any?>) {
            // Walks data one char at a time, with slot.index as the cursor. For each char, two
            // reflected helpers give a table index and a seed index, and a mixing helper receives
            // the slot, a seed product and a table char. A fourth helper's char is then stored
            // into tableCopy, and slot.value is stored into seedCopy. The output char is the data
            // char xored with the updated seed char and the three key fields, and the result
            // array, with the data's length, goes to out[0].
            val tick = decodeTick
            decodeGuard = (tick + 63) % 128
            decodeGuard = (tick + 23) % 128
            val seedChars = seed.toCharArray()
            val dataChars = data.toCharArray()
            val tableChars = table.toCharArray()
            val slot = CharSlot()
            val seedCopy = CharArray(seedChars.size)
            val tableCopy = CharArray(tableChars.size)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
            // Only the first seed char and the third table char are altered, so seed needs at
            // least one char and table at least three, or these writes throw.
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset.toChar().code).toChar()
            val result = CharArray(dataChars.size)
            val xorMask = 0xdbaf262d4263858auL.toLong()
            // The loop ends when slot.index reaches the data length. The index is advanced at the
            // bottom of each pass, from the value read after the helpers have run.
            slot.index = 0
            while (slot.index < dataChars.size) {
                decodeTick = (decodeGuard + 109) % 128
                val cache: MutableMap<Int, Any?>
                var indexMethod: Any?
                try {
                    // methodCache is shared with decodeMessage. Each helper is looked up once per
                    // key and then reused across passes and calls.
                    cache = ResourceLoader.methodCache
                    indexMethod = cache[-1035726745]
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps reflection wrappers such as
                    // InvocationTargetException, so callers see the helper's own exception.
                    throw e.cause ?: e
                }
                val marker = StringDecoder.decode("")
                val tableIndex = try {
                    if (indexMethod == null) {
                        val owner = ResourceLoader.loadClass(
                            (11518 - TextUtils.lastIndexOf(marker, '0')).toChar(),
                            48 - View.getDefaultSize(0, 0),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1788
                        ) as Class<*>
                        val start: Byte = -1
                        val count = (start + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // With start -1 and count 0, decodeBytes builds a one-byte name and
                        // returns before touching lookupBytes.
                        decodeBytes(start.toInt(), count.toShort(), count, nameOut)
                        // The helper must be a public static method taking one Object, since it is
                        // invoked with a null receiver and the slot.
                        indexMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                        cache[-1035726745] = indexMethod
                    }
                    (indexMethod as Method).invoke(null, slot) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val seedIndex = try {
                    var stepMethod = cache[-441344094]
                    if (stepMethod == null) {
                        stepMethod = (ResourceLoader.loadClass(
                            (551 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            TextUtils.getOffsetBefore(marker, 0) + 47,
                            ExpandableListView.getPackedPositionChild(0L) + 1931
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[-441344094] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, slot) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mixing helper's return value is ignored. This loop later reads slot.value,
                // which the helpers may set.
                val seedProduct = seedCopy[slot.index % 4].code * 32718
                // tableIndex comes from a helper, so it must fall inside tableCopy or this read
                // throws.
                val tableChar = tableCopy[tableIndex]
                try {
                    var mixMethod = cache[2046300029]
                    if (mixMethod == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        // The timeout is reduced to -1, 0 or 1 first, so only its sign affects the
                        // class lookup.
                        val ownerKey = (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                        val ownerSize = (ViewConfiguration.getWindowTouchSlop() shr 8) + 47
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val owner = ResourceLoader.loadClass(
                            ownerKey,
                            ownerSize,
                            1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        ) as Class<*>
                        val name = StringDecoder.decode("")
                        // The parameter types match the invoke call below; if no such method
                        // exists, getMethod throws NoSuchMethodException.
                        mixMethod = owner.getMethod(name, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[2046300029] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, slot, seedProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedProduct = seedCopy[seedIndex].code * 32718
                val mixedChar = tableCopy[tableIndex]
                val swapped = try {
                    var swapMethod = cache[-1952208969]
                    if (swapMethod == null) {
                        val ownerKey = (25003 - Drawable.resolveOpacity(0, 0)).toChar()
                        val ownerSize = (KeyEvent.getMaxKeyCode() shr 16) + 47
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ResourceLoader.loadClass(
                            ownerKey,
                            ownerSize,
                            2071 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        swapMethod = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1952208969] = swapMethod
                    }
                    (swapMethod as Method).invoke(null, mixedProduct, mixedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both copies are updated at seedIndex, so later passes see the new state. This
                // pass's output uses the seed char just written.
                tableCopy[seedIndex] = swapped
                seedCopy[seedIndex] = slot.value
                val current = seedCopy[seedIndex]
                val index = slot.index
                // Each key field is xored with the same 64-bit constant and narrowed to its own
                // width (long, int, char). All four terms are then xored together and truncated to
                // a char.
                result[index] = ((current.code xor dataChars[index].code).toLong()
                        xor (maskLong xor xorMask)
                        xor (maskInt.toLong() xor xorMask).toInt().toLong()
                        xor (maskChar.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
                slot.index = index + 1
            }
            out[0] = String(result)
        }

        // Builds a short string from the byte table by running differences.
        private fun decodeBytes(start: Int, seed: Short, count: Byte, out: Array<Any?>) {
            // Produces count * 3 + 1 bytes. The first byte is seed * 3 + 119, and each later byte
            // is the previous value minus the next table entry, starting at index start + 5,
            // truncated to a byte. ISO-8859-1 maps each byte to one char. Example: start -1 and
            // count 0 give size 1, so one byte is written and the method returns before reading
            // the table.
            var value = seed * 3 + 119
            val table = lookupBytes
            var position = start + 4
            val size = count * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no table, the first value is last minus position instead. Later bytes still
            // read the table, so only a one-byte request completes in this case.
            if (table == null) {
                value = -position + last
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = -table!![position] + value
            }
        }
    }

    @Throws(Exception::class)
    override fun toString(): String {
        // Converts this header to JSON through JsonUtil and returns it when flowGuard + 91 and
        // flowGuard + 11 are both odd. With flowGuard at 80 from class init, the sums are 171 and
        // 91, so the JSON is returned. Each call rewrites flowTick, which the default getters
        // read.
        val step = flowGuard + 91
        flowTick = step % 128
        val json = JsonUtil.convertObjectToJson(this)
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val next = flowGuard + 11
        flowTick = next % 128
        if (next % 2 != 0) {
            return json
        }
        throw NullPointerException()
    }

    /**
     * Collects kid, alg and typ. setAlgorithm, setType and setKeyIdentifier return the builder for
     * chaining, while setAlg, setTyp and setKid return nothing. All instances share the counters
     * in the companion, so calls on one builder shift the parity outcomes seen by others.
     */
    class Builder {
        private var alg: String? = null
        private var typ: String? = null
        private var kid: String = StringDecoder.decode("")

        fun setAlgorithm(alg: String): Builder {
            // With buildTick at its starting 1 the sum is 58, which is even, so the builder is
            // returned. An odd sum throws after alg has already been stored.
            val step = buildTick + 57
            buildGuard = step % 128
            this.alg = alg
            if (step % 2 == 0) {
                return this
            }
            throw NullPointerException()
        }

        fun getAlg(): String? {
            val tick = buildTick
            val step = tick + 107
            buildGuard = step % 128
            val alg = this.alg
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            buildGuard = (tick + 67) % 128
            return alg
        }

        /**
         * Stores alg with no parity check. Null is allowed, and build then falls back to the
         * default algorithm.
         */
        fun setAlg(alg: String?) {
            val tick = buildTick
            buildGuard = (tick + 113) % 128
            this.alg = alg
            buildGuard = (tick + 115) % 128
        }

        /**
         * Unlike setAlgorithm, this also rewrites buildTick, which later calls start from. With
         * buildTick 1, buildGuard becomes 92 and the sum is 145, which is odd, so the builder is
         * returned.
         */
        fun setType(typ: String): Builder {
            buildGuard = (buildTick + 91) % 128
            this.typ = typ
            val next = buildGuard + 53
            buildTick = next % 128
            if (next % 2 != 0) {
                return this
            }
            throw NullPointerException()
        }

        fun getTyp(): String? {
            val tick = buildTick
            val step = tick + 105
            buildGuard = step % 128
            if (step % 2 == 0) {
                val typ = this.typ
                buildGuard = (tick + 23) % 128
                return typ
            }
            throw NullPointerException()
        }

        /**
         * Accepts null, which makes build use the default media type. It returns quietly only when
         * buildGuard + 125 is odd.
         */
        fun setTyp(typ: String?) {
            val step = buildTick + 99
            val guard = step % 128
            buildGuard = guard
            this.typ = typ
            val next = guard + 125
            buildTick = next % 128
            if (next % 2 != 0) {
                return
            }
            throw NullPointerException()
        }

        /**
         * Returns kid only when buildTick + 77 is even, then updates buildTick. The AMHeader
         * constructor calls it first.
         */
        fun getKid(): String {
            val step = buildTick + 77
            val guard = step % 128
            buildGuard = guard
            if (step % 2 == 0) {
                val kid = this.kid
                buildTick = (guard + 85) % 128
                return kid
            }
            throw NullPointerException()
        }

        fun setKid(kid: String) {
            buildTick = (buildGuard + 35) % 128
            this.kid = kid
            buildTick = (buildGuard + 91) % 128
        }

        /**
         * Stores kid with no parity check, the same as setKid, and only adjusts buildTick.
         */
        fun setKeyIdentifier(kid: String): Builder {
            buildTick = (buildGuard + 99) % 128
            this.kid = kid
            buildTick = (buildGuard + 107) % 128
            return this
        }

        @Throws(Exception::class)
        fun build(): AMHeader {
            // A non-empty kid is never flagged as missing. An empty kid is flagged only when
            // buildGuard + 41 is odd; otherwise it is built like any other. If unflagged, null alg
            // and typ get the companion defaults before construction. If flagged, the decoded
            // message becomes the text of a thrown Exception.
            buildGuard = (buildTick + 43) % 128
            val missingKid: Int
            if (kid.length == 0) {
                val step = buildGuard + 41
                buildTick = step % 128
                missingKid = if (step % 2 != 0) 1 else 0
            } else {
                missingKid = 0
            }

            if (missingKid == 0) {
                if (alg == null) {
                    alg = getDefaultAlgorithm()
                    buildGuard = (buildTick + 45) % 128
                }

                if (typ == null) {
                    buildGuard = (buildTick + 35) % 128
                    typ = getDefaultMediaType()
                }

                val header = AMHeader(this)
                buildGuard = (buildTick + 113) % 128
                return header
            }

            // Color.argb of zeros is 0, so the message length is 35. The double tap timeout
            // shifted right by 16 is 0 for values under 65536, giving offset 117. shift is 31 for
            // a positive timeout and 32 for zero.
            val length = Color.argb(0, 0, 0, 0) + 35
            val offset = 117 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val shift = 32 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeMessage(length, false, StringDecoder.decode(""), offset, shift, out)
            throw Exception((out[0] as String).intern())
        }

        companion object {
            /**
             * Counters for decodeMessage. The build counters below are separate and shared by
             * every Builder. shiftKey is passed to the per-character helper.
             */
            private var messageGuard = 0
            private var messageTick = 1
            private var buildTick = 1
            private var buildGuard = 0
            private var shiftKey = -870303086

            // Shifts, rotates and optionally reverses the characters; the per-character steps are resolved reflectively.
            private fun decodeMessage(length: Int, reverse: Boolean, source: String, offset: Int, shift: Int, out: Array<Any?>) {
                // Each source char is raised by offset and passed with shiftKey to a reflected
                // helper, whose char becomes the output. A second helper is then called with the
                // state. The loop exits only when state.index reaches length, so that helper must
                // advance the index, and source needs at least length chars. Afterwards a positive
                // shift rotates the output and reverse flips it.
                val start = messageTick + 109
                messageGuard = start % 128
                // With messageTick at its starting 1 the sum is 110, which is even, so decoding
                // proceeds.
                if (start % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                val chars = source.toCharArray()
                val state = RotationState()
                var output = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    val marker = StringDecoder.decode("")
                    if (index >= length) {
                        // Left rotation by shift: the first shift chars of copy go to the end and
                        // the rest move to the front. For example, length 5 with shift 2 turns
                        // abcde into cdeab. A shift larger than length would make arraycopy throw.
                        if (shift > 0) {
                            state.shift = shift
                            val copy = CharArray(length)
                            System.arraycopy(output, 0, copy, 0, length)
                            val tailShift = state.shift
                            System.arraycopy(copy, 0, output, length - tailShift, tailShift)
                            val headShift = state.shift
                            System.arraycopy(copy, headShift, output, 0, length - headShift)
                        }
                        // Reversal reads the already rotated output. Inside this loop the index
                        // again advances only through the reflected helper.
                        if (reverse) {
                            val reversed = CharArray(length)
                            state.index = 0
                            while (state.index < length) {
                                val position = state.index
                                messageGuard = (messageTick + 55) % 128
                                reversed[position] = output[length - position - 1]
                                try {
                                    val cache = ResourceLoader.methodCache
                                    var advanceMethod = cache[-113518548]
                                    if (advanceMethod == null) {
                                        advanceMethod = (ResourceLoader.loadClass(
                                            Color.green(0).toChar(),
                                            47 - ExpandableListView.getPackedPositionGroup(0L),
                                            2256 - TextUtils.indexOf(marker, '0', 0)
                                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                        cache[-113518548] = advanceMethod
                                    }
                                    (advanceMethod as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                            output = reversed
                        }
                        // messageTick is left at end % 128 for the next call. An even end throws
                        // instead of writing out[0].
                        val text = String(output)
                        val end = messageGuard + 69
                        messageTick = end % 128
                        if (end % 2 != 0) {
                            out[0] = text
                            return
                        }
                        throw NullPointerException()
                    }
                    messageTick = (messageGuard + 41) % 128
                    state.current = chars[index]
                    // The addition wraps as a char, modulo 65536.
                    val shifted = (offset + state.current.code).toChar()
                    output[index] = shifted
                    val key = shiftKey
                    val cache: MutableMap<Int, Any?>
                    val decoded = try {
                        cache = ResourceLoader.methodCache
                        var charMethod = cache[-1507955355]
                        if (charMethod == null) {
                            // View.resolveSize(0, 0) is 0, so the key char is 0. The elapsed-time
                            // term reduces to its sign.
                            val ownerKey = View.resolveSize(0, 0).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ResourceLoader.loadClass(
                                ownerKey,
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 46,
                                2257 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            charMethod = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1507955355] = charMethod
                        }
                        (charMethod as Method).invoke(null, shifted.code, key) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    output[index] = decoded
                    try {
                        // Uses the same cache key as the reversal loop, so whichever place
                        // resolves the advance helper first stores it for both.
                        var advanceMethod = cache[-113518548]
                        if (advanceMethod == null) {
                            val ownerKey = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            advanceMethod = (ResourceLoader.loadClass(
                                ownerKey,
                                47 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                2256 - TextUtils.indexOf(marker, '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-113518548] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
    }
}
