/*
 * Provides one process-wide Room database over event and client entities, created on first
 * request. getDatabase hands out the shared instance and creates it under a lock through
 * createDatabase, which names the database with text built at run time by decodeString.
 * decodeString resolves helper methods through ResourceLoader reflection and caches them in
 * ResourceLoader.methodCache. It then builds a lookup table and transforms the characters two at a
 * time before a final XOR pass. decodeName supplies the helper method names from nameBytes, and
 * the companion counters are stepped modulo 128 on each call.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * Room stores event and client entities at schema version 1; changing either entity's schema needs
 * a higher version and a migration, or Room fails when it opens the database.
 */
@Database(entities = [EventEntity::class, ClientEntity::class], version = 1)
abstract class MepAnalyticsDatabase : RoomDatabase(), AnalyticsDatabaseAccess {
    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to the unlocked first read in
         * getDatabase.
         */
        @Volatile
        private var mepAnalyticsDatabaseInstance: MepAnalyticsDatabase? = null
        /**
         * Private monitor used only to serialize creation, so no outside code can hold it and
         * stall getDatabase.
         */
        private val lock = Any()

        /**
         * Byte deltas that decodeName reads after its first byte; public and mutable, and set by
         * initNameBytes.
         */
        var nameBytes: ByteArray? = null
        var nameSeed: Int = 0
        /**
         * These four counters are stepped by fixed amounts modulo 128, which keeps them in 0..127,
         * and the parity of some steps picks a branch in decodeString.
         */
        private var mixCounter: Int = 0
        private var mixState: Int = 0
        private var callCounter: Int = 0
        private var callState: Int = 0
        /**
         * Characters that decodeString maps one by one through a reflective helper into its lookup
         * table; cipherKey goes through the same helper to give the grid width.
         */
        private var cipherTable: CharArray? = null
        private var cipherKey: Char = '\u0000'

        /**
         * Runs once when the companion is initialised, before any getDatabase call, so nameBytes
         * and the counters are set before decodeName or decodeString read them.
         */
        init {
            initNameBytes()
            mixCounter = 0
            mixState = 1
            callCounter = 0
            callState = 1
            cipherTable = charArrayOf()
            cipherKey = '\u4b2c'
        }

        /**
         * Returns one instance per process; the context is used only by the call that creates it,
         * and later callers' contexts are ignored.
         */
        fun getDatabase(context: Context): MepAnalyticsDatabase {
            val previousInstance = mepAnalyticsDatabaseInstance
            // Fast path: once the instance exists, callers return it without taking the lock.
            if (previousInstance == null) {
                // Double-checked creation of the shared instance
                return synchronized(lock) {
                    // Re-read under the lock because another thread may have created the instance
                    // between the first check and acquiring the lock; without this a second
                    // database would be built.
                    val currentInstance = mepAnalyticsDatabaseInstance
                    if (currentInstance == null) {
                        val newInstance = createDatabase(context)
                        mepAnalyticsDatabaseInstance = newInstance
                        newInstance
                    } else {
                        currentInstance
                    }
                }
            }
            return previousInstance
        }

        private fun createDatabase(context: Context): MepAnalyticsDatabase {
            // callState takes the stepped counter modulo 128, and callCounter is stepped again
            // after the build, so each creation advances both.
            val step = callCounter + 33
            callState = step % 128
            val parity = step % 2
            // scale is the upper 16 bits of the pressed-state duration plus 123, cut to a byte;
            // any duration below 65536 shifts to 0 and gives scale 123. length is 22 because
            // Color.blue(0) is 0.
            val scale = ((ViewConfiguration.getPressedStateDuration() shr 16) + 123).toByte()
            val length = 22 - Color.blue(0)
            val decoded = arrayOfNulls<Any>(1)
            // decodeString fills decoded[0], and the String cast below relies on that slot holding
            // a String.
            decodeString(scale, length, "", decoded)
            // The decoded text is interned and used as the Room database name; build returns the
            // database object, and Room opens the underlying file on first access.
            val database = Room.databaseBuilder(context, MepAnalyticsDatabase::class.java, (decoded[0] as String).intern())
                .build()
            val nextStep = callState + 11
            callCounter = nextStep % 128
            val nextParity = nextStep % 2
            return database
        }

        // Decodes an obfuscated string and stores the result in out[0]
        private fun decodeString(scale: Byte, length: Int, source: String?, out: Array<Any?>) {
            // chars stays null when source is null, so any later chars!! read throws
            // NullPointerException.
            val chars: CharArray? = source?.toCharArray()
            val state = CharState()
            // When cipherTable is null the table stays null, and the table!! lookups in the pair
            // loop throw.
            val sourceTable = cipherTable
            var table: CharArray? = sourceTable
            if (sourceTable != null) {
                val tableLength = sourceTable.size
                val decodedTable = CharArray(tableLength)
                var index = 0
                // Fills a new table of the same size, each entry being the Char the helper returns
                // for the source entry's code; the source table is not modified.
                while (true) {
                    if (index >= tableLength) {
                        table = decodedTable
                        break
                    }
                    val tableChar = sourceTable[index]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(tableChar.code)
                        val cache = ResourceLoader.methodCache
                        // Helper methods are looked up once per cache key and reused; the table
                        // loop and the key lookup share this key, so whichever runs first resolves
                        // the method for both.
                        var method = cache[-1517335173]
                        if (method == null) {
                            val nameChar = (TextUtils.indexOf("", '0', 0) + 11520).toChar()
                            val nameLength = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 48
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val loaderClass = ResourceLoader.loadClass(nameChar, nameLength,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1787) as Class<*>
                            val zero: Byte = 0
                            val zeroCopy: Byte = zero
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zeroCopy.toShort(), zeroCopy.toInt(), methodName)
                            // getMethod finds only public methods, and invoking with a null
                            // receiver requires the method to be static.
                            method = loaderClass.getMethod(methodName[0] as String, Int::class.java)
                            cache[-1517335173] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decodedTable[index] = decodedChar
                    index++
                    val step = mixCounter + 101
                    mixState = step % 128
                    val parity = step % 2
                }
            }
            val keySource = cipherKey
            // The code of the returned char becomes the grid width key used in every row * key +
            // column index.
            val keyChar = try {
                val args = arrayOf<Any?>(keySource.code)
                val cache = ResourceLoader.methodCache
                var method = cache[-1517335173]
                if (method == null) {
                    val loaderClass = ResourceLoader.loadClass((Color.rgb(0, 0, 0) + 16788735).toChar(),
                        48 - Color.blue(0),
                        1788 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)) as Class<*>
                    val zero: Byte = 0
                    val zeroCopy: Byte = zero
                    val methodName = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), zeroCopy.toShort(), zeroCopy.toInt(), methodName)
                    method = loaderClass.getMethod(methodName[0] as String, Int::class.java)
                    cache[-1517335173] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val key = keyChar.code
            // limit is the number of leading characters the pair loop handles; an even length
            // leaves none over.
            val result = CharArray(length)
            val limit: Int
            if (length % 2 == 0) {
                limit = length
            } else {
                val step = mixCounter + 85
                mixState = step % 128
                if (step % 2 == 0) {
                    limit = length + 49
                    result[limit] = (chars!![limit].code * scale).toChar()
                } else {
                    // On this branch the last character of an odd length is shifted down by scale
                    // and the pairs cover the rest; length 5 gives limit 4, so indexes 0..3 form
                    // two pairs.
                    limit = length - 1
                    result[limit] = (chars!![limit].code - scale).toChar()
                }
            }
            // The pair loop starts at index 0 or 1 depending on the parity of step and runs while
            // index is below limit.
            if (limit > 1) {
                val step = mixState + 81
                mixCounter = step % 128
                state.index = if (step % 2 != 0) 1 else 0
                while (true) {
                    var position = state.index
                    if (position >= limit) {
                        break
                    }
                    val first = chars!![position]
                    state.firstChar = first
                    val second = chars[position + 1]
                    state.secondChar = second
                    // For an identical pair the parity of pairStep picks the transform; the odd
                    // branch subtracts scale from both characters.
                    if (first == second) {
                        val pairStep = mixCounter + 105
                        mixState = pairStep % 128
                        if (pairStep % 2 == 0) {
                            result[position] = (first.code ushr scale.toInt()).toChar()
                            position += 0
                            result[position] = (second.code * scale).toChar()
                        } else {
                            result[position] = (first.code - scale).toChar()
                            position++
                            result[position] = (second.code - scale).toChar()
                        }
                    } else {
                        val cache = ResourceLoader.methodCache
                        // For a differing pair the state and key go to the helper, and its Int
                        // result is compared with state.secondColumn as read back after the call.
                        val firstLookup = try {
                            val args = arrayOf<Any?>(
                                state, state, key, state, state, key, state, state, key, state, state, key, state
                            )
                            var method = cache[-1004652425]
                            if (method == null) {
                                val loaderClass = ResourceLoader.loadClass((TextUtils.lastIndexOf("",
                                    '0', 0) + 1).toChar(), 47 - Color.green(0),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 1321) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zeroCopy.toShort(), (zeroCopy + 2).toByte().toInt(), methodName)
                                val name = methodName[0] as String
                                val intType: Class<*> = Int::class.java
                                val parameterTypes = arrayOf<Class<*>>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = loaderClass.getMethod(name, *parameterTypes)
                                cache[-1004652425] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        val secondColumn = state.secondColumn
                        if (firstLookup == secondColumn) {
                            // When they match, a second helper call gives the table index for the
                            // first output character, and the second output comes straight from
                            // the second coordinates.
                            val secondLookup = try {
                                val args = arrayOf<Any?>(
                                    state, state, key, key, state, state, key, key, state, key, state
                                )
                                var method = cache[791463696]
                                if (method == null) {
                                    val loaderClass = ResourceLoader.loadClass(((ViewConfiguration.getMinimumFlingVelocity()
                                        shr 16) + 55239).toChar(), (ViewConfiguration.getLongPressTimeout() shr 16) + 46,
                                        1554 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                                    val zero: Byte = 0
                                    val zeroCopy: Byte = zero
                                    val methodName = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), zeroCopy.toShort(), (zeroCopy + 1).toByte().toInt(), methodName)
                                    val name = methodName[0] as String
                                    val intType: Class<*> = Int::class.java
                                    val parameterTypes = arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    method = loaderClass.getMethod(name, *parameterTypes)
                                    cache[791463696] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            val secondIndex = state.secondRow * key + state.secondColumn
                            val target = state.index
                            result[target] = table!![secondLookup]
                            result[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one place left with wrap, and adding key
                            // - 1 before % key keeps the result non-negative; with key 5, column 0
                            // becomes 4 and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + key - 1) % key
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + key - 1) % key
                                val shiftedSecondColumn = state.secondColumn
                                val target = state.index
                                result[target] = table!![firstRow * key + firstColumn]
                                result[target + 1] = table[secondRow * key + shiftedSecondColumn]
                            } else {
                                val secondIndex = secondRow * key + state.firstColumn
                                val target = state.index
                                result[target] = table!![firstRow * key + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    }
                    // index advances by whole pairs, so for an odd length the last character has
                    // to be handled before this loop.
                    state.index += 2
                    val nextStep = mixState + 45
                    mixCounter = nextStep % 128
                    val nextParity = nextStep % 2
                }
            }
            // mixState does not change inside this loop, so step and its parity are the same on
            // every pass: an even step XORs each character with 0x359a, and an odd step XORs only
            // indexes 0, 120, 240 and so on with 0x3096.
            var position = 0
            while (position < length) {
                val step = mixState + 83
                mixCounter = step % 128
                if (step % 2 != 0) {
                    result[position] = (result[position].code xor 0x3096).toChar()
                    position += 120
                    continue
                }
                result[position] = (result[position].code xor 0x359a).toChar()
                position++
            }
            // The resulting String is handed back through out[0].
            out[0] = String(result)
        }

        // Decodes a reflective method name from nameBytes and stores it in out[0]
        private fun decodeName(offset: Short, lengthSeed: Short, shift: Int, out: Array<Any?>) {
            val size = 1 - lengthSeed * 3
            var position = offset * 2 + 4
            var value = 106 - shift * 2
            val source = nameBytes
            val bytes = ByteArray(size)
            var written: Int
            // With no source the starting value becomes position minus value and position moves
            // on; a size above 1 would then throw at source!!.
            if (source == null) {
                written = 0
                value = position++ + -value
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == size) {
                    // Each byte maps to a char with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next delta, read from index
                // offset * 2 + 4 onward.
                val delta = source!![position]
                position++
                written = next
                value += -delta
            }
        }

        /**
         * Called from the companion init; it sets nameBytes and nameSeed and replaces any earlier
         * values if called again.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 207
        }
    }
}
