/*
 * Splits a 160-byte array into five 32-byte slices, hands each out through a getter, and renders
 * four of them as hex with decoded labels in toString. Construction calls validateLength before
 * any slice is copied, and any size other than 160 ends in a thrown Exception whose message comes
 * from decryptString. The companion object holds counters shared by every instance; the getters
 * and toString advance them modulo 128 and test their parity, and validateLength advances them
 * too. decryptString rebuilds text from byteTable or shortTable. It gets a length and a first
 * character from static methods found by reflection and cached in ReflectionRegistry.cache, then
 * derives each further character from the one before.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionRegistry
import com.pelvinex.mobileEnablement.displayCard.k.DigestHelper
import app2.StringTable
import java.lang.reflect.Method

/**
 * Holds one fixed-size byte array and the five 32-byte slices cut from it; the companion's
 * counters and tables belong to all instances together, not to each object.
 */
class KeyBlob(private val data: ByteArray) {
    private val head: ByteArray
    private val keyA: ByteArray
    private val iv: ByteArray
    private val tag: ByteArray
    private val keyB: ByteArray

    init {
        // Runs before any slice is copied, so a wrong-sized array throws here and copyOfRange
        // never sees too short an input; with exactly 160 bytes every range below fits.
        validateLength()

        // Slices are copied at fixed offsets: head 0–31, keyA 32–63, keyB 64–95, tag 96–127, iv
        // 128–159, which is not the order the fields are declared in; being copies, later writes
        // to data do not reach them.
        this.head = data.copyOfRange(0, 32)
        this.keyA = data.copyOfRange(32, 64)
        this.keyB = data.copyOfRange(64, 96)
        this.tag = data.copyOfRange(96, 128)
        this.iv = data.copyOfRange(128, 160)
    }

    fun getKeyA(): ByteArray {
        val start = indexA
        // Each getter advances the shared counters modulo 128; here with indexA 0, indexB is set
        // to 47 and then to 55, so only the second write survives.
        indexB = (start + 47) % 128
        val keyA = this.keyA
        val next = start + 55
        indexB = next % 128
        if (next % 2 == 0) {
            57 / 0
            return keyA
        }
        return keyA
    }

    fun getIv(): ByteArray {
        val start = indexB
        // With indexB 1, indexA becomes 76 and then 44, and since 44 is even the iv slice is
        // returned.
        indexA = (start + 75) % 128
        val iv = this.iv
        val next = start + 43
        indexA = next % 128
        if (next % 2 == 0) {
            return iv
        }
        throw NullPointerException()
    }

    fun getTag(): ByteArray {
        // With indexA 0, next is 63, indexB becomes 63 and the odd branch returns tag.
        val next = indexA + 63
        indexB = next % 128
        val tag: ByteArray
        if (next % 2 == 0) {
            tag = this.tag
            57 / 0
        } else {
            tag = this.tag
        }
        return tag
    }

    fun getHead(): ByteArray {
        // indexB comes from indexA + 15 and indexA then from indexB + 3; starting at indexA 0 that
        // gives 15 and 18, and 18 is even, so head is returned.
        val first = indexA + 15
        indexB = first % 128
        val head = this.head
        val next = indexB + 3
        indexA = next % 128
        if (next % 2 == 0) {
            return head
        }
        throw NullPointerException()
    }

    fun getKeyB(): ByteArray {
        // With indexA 0, next is 59, which is odd, so keyB is returned.
        val next = indexA + 59
        indexB = next % 128
        if (next % 2 != 0) {
            return this.keyB
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * An empty array; decodeBytes reads its signed deltas from here.
         */
        @JvmField
        val seedBytes: ByteArray = byteArrayOf()

        @JvmField
        val seedShort: Int = 128

        /**
         * Mask XORed into every table entry and into keyOne and keyTwo; after toInt().toByte()
         * only its low 8 bits matter, after toShort() only its low 16.
         */
        private const val MAGIC: Long = 0x65aa2bd6a3acb876L

        /**
         * Read only on the paths where byteTable is null.
         */
        private var shortTable: ShortArray? = null

        // Rolling counters updated on every access.
        private var stateCounterA: Int = 0
        private var stateCounterB: Int = 1
        /**
         * The counters advanced by the getters, toString and validateLength; every write is a
         * non-negative sum taken modulo 128, so each stays in 0..127.
         */
        private var indexA: Int = 0
        private var indexB: Int = 1
        /**
         * Passed into the reflective helpers and, for keyOne and keyTwo, XORed with MAGIC when
         * reading the tables.
         */
        private var keyOne: Int = -1548961756
        private var keyTwo: Int = 708817258
        private var keyThree: Int = 1929051230
        /**
         * Non-null as initialised and never reassigned in this class, so decryptString takes its
         * byte-table branches rather than the shortTable ones.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        // Builds a short method name from seedBytes and stores it in out[0].
        private fun decodeBytes(lengthSeed: Byte, offsetSeed: Short, startSeed: Byte, out: Array<Any?>) {
            // With lengthSeed 0, size is 1 and last is 0, so the loop stores carry once and
            // returns before reading source at all.
            var idx = 4 - offsetSeed * 2
            var carry = 116 - startSeed * 7
            val source = seedBytes
            val size = 1 - lengthSeed * 2
            val buffer = ByteArray(size)
            val last = size - 1
            val step: Int
            if (source == null) {
                step = 0
                idx++
                carry = last + carry
            } else {
                step = 0
            }
            var position = step
            while (true) {
                // Each later byte adds the next signed delta from source to the running carry; the
                // loop stops after writing index last, so exactly size bytes are produced.
                buffer[position] = carry.toByte()
                if (position == last) {
                    // Each byte maps to the char with the same low byte.
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = source[idx]
                idx++
                carry += delta
            }
        }

        // Decodes an obfuscated string through reflectively resolved helpers and stores it in out[0].
        private fun decryptString(seed: Short, cipherKey: Int, offset: Int, lengthKey: Int, mask: Byte, out: Array<Any?>) {
            try {
                // pair carries the previous char (first), the current char (second), the loop
                // counter (firstIndex) and the table cursor, shared between this method and the
                // reflective append helper.
                val pair = CharPair()
                val builder = StringBuilder()
                val seedCopy = keyOne
                val lengthArgs: Array<Any?>
                val cache: MutableMap<Int, Any>
                var lengthMethod: Any?
                try {
                    lengthArgs = arrayOfNulls(2)
                    lengthArgs[1] = seedCopy
                    lengthArgs[0] = lengthKey
                    cache = ReflectionRegistry.cache
                    // Method objects are cached in ReflectionRegistry.cache under fixed integer
                    // keys, so owner lookup and getMethod run only while the entry is missing; key
                    // 2026726859 is shared by this length lookup and the index lookup below, both
                    // static methods taking two ints.
                    lengthMethod = cache[2026726859]
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
                val lookupText = StringTable.lookup("21094")
                var lengthValue: Int = try {
                    if (lengthMethod == null) {
                        val owner = ReflectionRegistry.getContinuationText(
                            (TextUtils.lastIndexOf(lookupText, '0', 0, 0) + 8147).toChar(),
                            53 - Gravity.getAbsoluteGravity(0, 0),
                            342 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 1, nameOut)
                        val name = nameOut[0] as String
                        lengthMethod = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[2026726859] = lengthMethod
                    }
                    (lengthMethod as Method).invoke(null, *lengthArgs) as Int
                } catch (throwable: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException;
                    // rethrowing cause passes on the target's own exception, falling back to the
                    // wrapper when there is none.
                    throw throwable.cause ?: throwable
                }
                // A result of -1 means the length has to be rebuilt from the tables below; any
                // other value is used as the string length exactly as returned.
                val fromTable = if (lengthValue == -1) 1 else 0
                if (fromTable != 0) {
                    var table = byteTable
                    if (table != null) {
                        val next = stateCounterB + 125
                        stateCounterA = next % 128
                        val size = table.size
                        val decoded = ByteArray(size)
                        // Each byte is passed through the cached single-int helper into a new
                        // array; only the local table changes, byteTable itself stays as it was.
                        for (index in 0 until size) {
                            val raw = table[index]
                            val value: Byte = try {
                                val byteArgs = arrayOf<Any?>(raw.toInt())
                                val byteCache: MutableMap<Int, Any> = ReflectionRegistry.cache
                                var byteMethod: Any? = byteCache[1488790243]
                                if (byteMethod == null) {
                                    val pressed = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                                    val minVolume = AudioTrack.getMinVolume()
                                    byteMethod = (ReflectionRegistry.getContinuationText(
                                        pressed,
                                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46,
                                        TextUtils.getTrimmedLength(lookupText) + 2164
                                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                    byteCache[1488790243] = byteMethod
                                }
                                (byteMethod as Method).invoke(null, *byteArgs) as Byte
                            } catch (throwable: Throwable) {
                                throw throwable.cause ?: throwable
                            }
                            decoded[index] = value
                        }
                        table = decoded
                    }
                    if (table != null) {
                        // The length is read from the raw byteTable, not the converted copy, at
                        // the index the two-int helper returns for offset and keyTwo.
                        val rawTable = byteTable
                        val keyTwoCopy = keyTwo
                        val tableIndex: Int = try {
                            val indexArgs = arrayOfNulls<Any>(2)
                            indexArgs[1] = keyTwoCopy
                            indexArgs[0] = offset
                            val indexCache: MutableMap<Int, Any> = ReflectionRegistry.cache
                            var indexMethod: Any? = indexCache[2026726859]
                            if (indexMethod == null) {
                                val owner = ReflectionRegistry.getContinuationText(
                                    (8146 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    53 - (android.os.Process.myTid() shr 22),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 342
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 1, nameOut)
                                val name = nameOut[0] as String
                                indexMethod = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                indexCache[2026726859] = indexMethod
                            }
                            (indexMethod as Method).invoke(null, *indexArgs) as Int
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                        // Both terms are XORed with MAGIC and the sum is cut back to a byte, so a
                        // length read this way lies in -128..127.
                        lengthValue = ((rawTable!![tableIndex].toLong() xor MAGIC).toInt().toByte() +
                                (keyOne.toLong() xor MAGIC).toInt()).toByte().toInt()
                    } else {
                        // Same derivation on shortTable, indexed by offset plus keyTwo XOR MAGIC
                        // and cut to a short instead of a byte.
                        lengthValue = ((shortTable!![offset + (keyTwo.toLong() xor MAGIC).toInt()].toLong() xor MAGIC).toInt().toShort() +
                                (keyOne.toLong() xor MAGIC).toInt()).toShort().toInt()
                        val next = stateCounterB + 65
                        stateCounterA = next % 128
                    }
                }
                // A zero or negative length skips decoding and leaves builder empty, so out[0]
                // becomes an empty string.
                if (lengthValue > 0) {
                    // With offset 10, lengthValue 3 and (keyTwo xor MAGIC).toInt() equal to 0,
                    // start is 11; the cursor is then 12 on the table-derived path and 11
                    // otherwise.
                    val start = offset + lengthValue - 2 + (keyTwo.toLong() xor MAGIC).toInt()
                    val adjust: Int
                    if (fromTable != 0) {
                        val next = stateCounterA + 55
                        stateCounterB = next % 128
                        adjust = 1
                    } else {
                        adjust = 0
                    }
                    pair.cursor = start + adjust
                    val keyThreeCopy = keyThree
                    // The helper gets pair, cipherKey, keyThree and builder; pair.second is read
                    // after it returns and appended as the first character.
                    val appended = try {
                        val appendArgs = arrayOfNulls<Any>(4)
                        appendArgs[3] = builder
                        appendArgs[2] = keyThreeCopy
                        appendArgs[1] = cipherKey
                        appendArgs[0] = pair
                        val appendCache: MutableMap<Int, Any> = ReflectionRegistry.cache
                        var appendMethod: Any? = appendCache[773915021]
                        if (appendMethod == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionRegistry.getContinuationText(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                View.combineMeasuredStates(0, 0) + 47,
                                1506 - ImageFormat.getBitsPerPixel(0)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameOut)
                            val name = nameOut[0] as String
                            appendMethod = owner.getMethod(
                                name,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            appendCache[773915021] = appendMethod
                        }
                        (appendMethod as Method).invoke(null, *appendArgs)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    (appended as StringBuilder).append(pair.second)
                    // pair.first always holds the previous character, from which the next one is
                    // computed.
                    pair.first = pair.second
                    var decodedTable = byteTable
                    if (decodedTable != null) {
                        val next = stateCounterB + 67
                        stateCounterA = next % 128
                        val size = decodedTable.size
                        val copy = ByteArray(size)
                        var index = if (next % 2 != 0) 1 else 0
                        while (index < size) {
                            val step = stateCounterB + 15
                            stateCounterA = step % 128
                            copy[index] = (decodedTable[index].toLong() xor MAGIC).toInt().toByte()
                            index++
                        }
                        decodedTable = copy
                    }
                    // Only decides whether the byte-table or the short-table branch runs in the
                    // loop; the loop itself indexes byteTable or shortTable directly.
                    val hasTable = decodedTable != null
                    pair.firstIndex = 1
                    // firstIndex starts at 1 because one character has already been appended, so
                    // the loop adds lengthValue - 1 more; for lengthValue 4 it runs with 1, 2 and
                    // 3.
                    while (pair.firstIndex < lengthValue) {
                        if (hasTable) {
                            val step = stateCounterA + 31
                            stateCounterB = step % 128
                            val next: Int
                            if (step % 2 != 0) {
                                // On the odd-step branch, each character is the previous code plus
                                // the table byte (XOR MAGIC, plus seed, cut to a byte) XORed with
                                // mask; cursor is post-decremented, so the table is read backward
                                // from start.
                                val raw = (byteTable!![pair.cursor--].toLong() xor MAGIC).toInt().toByte()
                                next = pair.first.code + ((raw + seed).toByte().toInt() xor mask.toInt())
                            } else {
                                val table = byteTable!!
                                val position = pair.cursor
                                pair.cursor = position / 0
                                val raw = (table[position] / 7325715944740534390L).toInt().toByte()
                                next = pair.first.code / ((raw.toInt() shl seed.toInt()).toByte().toInt() or mask.toInt())
                            }
                            pair.second = next.toChar()
                        } else {
                            // Same recurrence over shortTable with 16-bit instead of 8-bit
                            // truncation, again walking the cursor downward.
                            val raw = (shortTable!![pair.cursor--].toLong() xor MAGIC).toInt().toShort()
                            pair.second = (pair.first.code + ((raw + seed).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(pair.second)
                        pair.first = pair.second
                        pair.firstIndex++
                        val step = stateCounterA + 111
                        stateCounterB = step % 128
                    }
                }
                out[0] = builder.toString()
            } catch (throwable: Throwable) {
                // Every failure, including the ones unwrapped above, leaves through rethrow, so
                // callers get the original throwable rather than a wrapper.
                throw rethrow(throwable)
            }
        }

        /**
         * Declared to return RuntimeException but never returns; throwing inside lets throw
         * rethrow(t) pass any Throwable, checked or not, through unchanged.
         */
        private fun rethrow(thrown: Throwable): RuntimeException {
            throw thrown
        }
    }

    override fun toString(): String {
        // Only four slices are hex-encoded; iv does not appear in the text.
        val headHex = DigestHelper.toHex(head)
        val keyAHex = DigestHelper.toHex(keyA)
        val keyBHex = DigestHelper.toHex(keyB)
        val tagHex = DigestHelper.toHex(tag)
        // Each decryptString call takes its five inputs from fixed base numbers shifted by
        // platform calls; the if/else-if chains reduce a float to its sign -1, 0 or 1, and
        // compareTo does the same for longs.
        val firstSeed = (Color.alpha(0) + 97).toShort()
        val firstKey = TextUtils.getCapsMode("", 0, 0) + 782875688
        val firstOffset = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1986852598
        val complexToFloat = TypedValue.complexToFloat(0)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(
            firstSeed,
            firstKey,
            firstOffset,
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) - 52,
            (elapsedRealtime.compareTo(0L) + 90).toByte(),
            firstOut
        )
        // intern returns the canonical String instance for the decoded text.
        val firstLabel = (firstOut[0] as String).intern()
        val secondSeed = (67 - View.MeasureSpec.makeMeasureSpec(0, 0)).toShort()
        val pointLength = PointF.length(0.0f, 0.0f)
        val secondKey = 782875618 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val secondOffset = ExpandableListView.getPackedPositionChild(0L) + 1986852628
        val secondLengthKey = -58 - View.resolveSize(0, 0)
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val secondMask = (-74 - packedPositionForGroup.compareTo(0L)).toByte()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondSeed, secondKey, secondOffset, secondLengthKey, secondMask, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val thirdSeed = (86 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toShort()
        val maxKeyCode = KeyEvent.getMaxKeyCode()
        val thirdOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 1986852651
        val thirdLengthKey = -54 - TextUtils.indexOf("", '0', 0, 0)
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdMask = (-67 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toByte()
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdSeed, (maxKeyCode shr 16) + 782875618, thirdOffset, thirdLengthKey, thirdMask, thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val fourthSeed = (-4 - ExpandableListView.getPackedPositionChild(0L)).toShort()
        val fourthKey = TextUtils.lastIndexOf("", '0', 0) + 782875619
        val fourthOffset = 1986852678 - Gravity.getAbsoluteGravity(0, 0)
        val fourthLengthKey = -66 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val maxVolume = AudioTrack.getMaxVolume()
        val fourthMask = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 29).toByte()
        val fourthOut = arrayOfNulls<Any>(1)
        decryptString(fourthSeed, fourthKey, fourthOffset, fourthLengthKey, fourthMask, fourthOut)
        // Decoded labels and hex parts alternate in the order label, head, label, keyA, label,
        // keyB, label, tag.
        val label = firstLabel + headHex + secondLabel + keyAHex + thirdLabel + keyBHex + (fourthOut[0] as String).intern() + tagHex
        // Advances indexB as the getters do; with indexA 0, next is 17, which is odd, so the built
        // text is returned.
        val next = indexA + 17
        indexB = next % 128
        if (next % 2 != 0) {
            return label
        }
        throw NullPointerException()
    }

    fun validateLength() {
        val start = indexA
        // indexB is written before the size check, and a 160-byte array writes it a second time,
        // from start + 35, before returning.
        indexB = (start + 15) % 128
        if (this.data.size == 160) {
            indexB = (start + 35) % 128
            return
        }
        // For any other size, including an empty array, a message is decoded through decryptString
        // and thrown as a plain Exception, which aborts construction because init calls this
        // first.
        val seed = (ExpandableListView.getPackedPositionType(0L) - 56).toShort()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val cipherKey = 782875714 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val offset = 1986852580 - TextUtils.getOffsetBefore(StringTable.lookup("21095"), 0)
        val pointLength = PointF.length(0.0f, 0.0f)
        val lengthKey = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 63
        val minVolume = AudioTrack.getMinVolume()
        val mask = (-64 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
        val retString = arrayOfNulls<Any>(1)
        decryptString(seed, cipherKey, offset, lengthKey, mask, retString)
        throw Exception((retString[0] as String).intern())
    }

}
