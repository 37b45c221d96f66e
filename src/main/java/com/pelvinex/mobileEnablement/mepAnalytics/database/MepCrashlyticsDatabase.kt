/*
 * Provides one shared Room database over event and client entities, built on first request with
 * double-checked locking. Before building, the database file name is produced by a character
 * transform: each input character is shifted by an offset, passed through a method found by
 * reflection and cached in ResourceLoader.methodCache, then the whole array is rotated and, if
 * asked, reversed. Counters in the companion object are updated modulo 128 on each build and
 * transform call, and their parity picks branches. getDatabase is the only public entry;
 * buildDatabase reads the name from the one-element array that decodeString fills.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

/**
 * Room checks the schema of these two entities against version 1 when it opens an existing file.
 */
@Database(entities = [(EventEntity::class), (ClientEntity::class)], version = 1)
abstract class MepCrashlyticsDatabase : RoomDatabase(), AnalyticsDatabaseAccess {
    companion object {
        // Thread-safe singleton pattern
        @Volatile
        private var instance: MepCrashlyticsDatabase? = null
        private val lock = Any()

        /**
         * These counters are shared by all calls without locking, and each update keeps them in
         * 0..127 through % 128.
         */
        private var decodeStep = 0
        private var reverseStep = 1
        private var buildSeed = 1
        private var buildStep = 0
        private var decodeKey = -870303224

        /**
         * Called only from getDatabase while holding lock, so at most one build runs at a time.
         */
        private fun buildDatabase(context: Context): MepCrashlyticsDatabase {
            val firstStep = buildSeed + 121
            buildStep = firstStep % 128
            val nameLength = 24 - Color.alpha(0)
            val threadTime = SystemClock.currentThreadTimeMillis()
            // Thread CPU time is never negative, so the offset is 231 once any time has passed and
            // 232 while it is still zero.
            val nameOffset = 232 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
            val complexValue = TypedValue.complexToFloat(0)
            // complexToFloat(0) is 0.0, so the rotation is 0 + 15 = 15.
            val nameRotation = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 15
            // Out parameter: decodeString writes its result string into slot 0.
            val decoded = arrayOfNulls<Any>(1)
            decodeString(nameLength, true, "", nameOffset, nameRotation, decoded)
            val database = Room.databaseBuilder(context, MepCrashlyticsDatabase::class.java, (decoded[0] as String).intern())
                .build()
            val secondStep = buildSeed + 19
            buildStep = secondStep % 128
            return database
        }

        // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters
        private fun decodeString(length: Int, reverse: Boolean, encoded: String?, offset: Int, rotation: Int, out: Array<Any?>) {
            val step = decodeStep + 23
            reverseStep = step % 128
            val encodedChars: CharArray? = if (step % 2 == 0) {
                9 / 0
                encoded?.toCharArray()
            } else {
                encoded?.toCharArray()
            }
            // The cursor carries index, current character and rotation; the loop never increments
            // index itself and relies on advanceCursor to move it forward.
            val cursor = Triple()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                // The encoded text must be non-null and hold at least length characters, or this
                // throws.
                cursor.current = encodedChars!![position]
                // The sum is cut to 16 bits by toChar; a character code of 10 with offset 231
                // gives 241.
                val shifted = (offset + cursor.current.code).toChar()
                result[position] = shifted
                val key = decodeKey
                val decodedChar: Char = try {
                    val methodCache = ResourceLoader.methodCache
                    // Looked up once and then reused from the shared cache under this fixed key.
                    var decodeMethod = methodCache[-1507955355]
                    if (decodeMethod == null) {
                        val classChar = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        val classKey = -16777169 - Color.rgb(0, 0, 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val ownerClass = ResourceLoader.loadClass(classChar, classKey,
                            2257 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>
                        val methodName = StringUtil2.decode("")
                        decodeMethod = ownerClass.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-1507955355] = decodeMethod
                    }
                    (decodeMethod as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the inner cause
                    // is rethrown when present.
                    throw e.cause ?: e
                }
                result[position] = decodedChar
                advanceCursor(cursor) {
                    ResourceLoader.loadClass((ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 47, 2257 - (ViewConfiguration.getTouchSlop() shr 8))
                }
            }
            // Rotates left by rotation places: with length 24 and rotation 15, result[0..8] takes
            // copy[15..23] and result[9..23] takes copy[0..14]; a rotation above length makes
            // arraycopy throw.
            if (rotation > 0) {
                cursor.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.rotation, cursor.rotation)
                System.arraycopy(copy, cursor.rotation, result, 0, length - cursor.rotation)
            }
            if (reverse) {
                val reverseStart = reverseStep + 99
                decodeStep = reverseStart % 128
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    val loopStep = decodeStep + 99
                    reverseStep = loopStep % 128
                    if (loopStep % 2 == 0) {
                        reversed[position] = result[(length + position) / 0]
                        advanceCursor(cursor) {
                            ResourceLoader.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 47, Color.alpha(0) + 2257)
                        }
                        continue
                    }
                    // Mirrors the array; with length 24, position 0 takes result[23].
                    reversed[position] = result[length - position - 1]
                    advanceCursor(cursor) {
                        ResourceLoader.loadClass(TextUtils.getOffsetAfter("", 0).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 47,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2257)
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Moves the cursor on through a reflectively loaded method, cached after the first lookup
        private fun advanceCursor(cursor: Triple, loadOwner: () -> Any?) {
            try {
                val methodCache = ResourceLoader.methodCache
                var advanceMethod = methodCache[-113518548]
                if (advanceMethod == null) {
                    advanceMethod = (loadOwner() as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methodCache[-113518548] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Public accessor with thread safety
        fun getDatabase(context: Context): MepCrashlyticsDatabase {
            // Only the first successful call's context builds the database; contexts passed later
            // are ignored.
            return instance ?: synchronized(lock) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }
    }
}
