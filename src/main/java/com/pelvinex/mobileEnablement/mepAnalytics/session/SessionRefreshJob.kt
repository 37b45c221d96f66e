/*
 * SessionRefreshJob clears the stored session, logs a message produced by the companion's decode,
 * then asks the listener to check readiness. decode first permutes the input characters with
 * CharPermuter. From position 4 onward it replaces each character with the result of a
 * reflectively loaded static method, then passes the permuter to a second reflective method. Both
 * Method objects are kept in ResourceLoader.methodCache under fixed int keys, so each class and
 * method lookup runs only on a cache miss.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.settings.SessionInfo
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger

import app.strings.StringUtil2

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope

class SessionRefreshJob(
    private val store: SessionInfo,
    private val refresher: CardEventListener
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        store.reset()
        // The key is the long-press timeout shifted right by 16 bits; a 400 ms timeout gives 0
        // here.
        Logger.log(decode("", ViewConfiguration.getLongPressTimeout() shr 16).intern())

        refresher.checkReady()
    }

    private companion object {
        // Byte table used to build the reflective method names
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Only the low three bits are used: 177 and 7 is 1.
         */
        private const val NAME_SEED = 177
        /**
         * Sent to every per-character call unchanged, and XORed with a second constant for the
         * initial permute.
         */
        private const val STRING_KEY = 7159397151863181616L

        // Decodes an obfuscated string; the per-character step is resolved reflectively
        private fun decode(text: String?, key: Int): String {
            // A null text yields a null array, which is passed to permute as is.
            val chars = text?.toCharArray()
            val permuter = CharPermuter()
            val out = CharPermuter.permute(STRING_KEY xor 0x6b51156d169905f2L, chars, key)
            permuter.position = 4
            // Inside the loop body, only the second reflective call receives the permuter, so the
            // loop depends on it to move position toward out.size.
            while (permuter.position < out.size) {
                val index = permuter.position
                val offset = index - 4
                permuter.offset = offset
                // Each character is XORed with one of the first four, cycling: index 6 pairs with
                // out[2].
                val mixed = (out[index].code xor out[index % 4].code).toLong()
                val cache = ResourceLoader.methodCache
                val decoded: Char
                try {
                    // On a cache miss, the owner class is loaded from three computed arguments,
                    // and the method is found by name and three long parameters.
                    var method = cache.get(-1509144643)
                    val probe = StringUtil2.lookup("")
                    if (method == null) {
                        val owner = ResourceLoader.loadClass(
                            (TextUtils.indexOf(probe, '0', 0) + 35544).toChar(),
                            47 - KeyEvent.getDeadChar(0, 0),
                            (ViewConfiguration.getTouchSlop() shr 8) + 946
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(methodName(0, 0, 0), longType, longType, longType)
                        cache.put(-1509144643, method)
                    }
                    // A null receiver means a static call; the arguments are the mixed value, the
                    // offset from position 4, and STRING_KEY.
                    decoded = (method as Method).invoke(null, mixed, offset.toLong(), STRING_KEY) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause surfaces the target's own exception instead of the
                    // reflection wrapper.
                    throw e.cause ?: e
                }
                out[index] = decoded
                try {
                    var method = cache.get(2055012183)
                    if (method == null) {
                        val probe = StringUtil2.lookup("")
                        val owner = ResourceLoader.loadClass(
                            (View.MeasureSpec.getMode(0) + 20159).toChar(),
                            46 - KeyEvent.keyCodeFromString(probe),
                            KeyEvent.normalizeMetaState(0) + 1461
                        ) as Class<*>
                        // seed is 1 and previous is 0, so the call becomes methodName(1, 0, 0).
                        val seed = (NAME_SEED and 7).toByte()
                        val previous = (seed - 1).toByte()
                        method = owner.getMethod(
                            methodName(seed, previous.toInt(), previous.toShort()),
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(2055012183, method)
                    }
                    (method as Method).invoke(null, permuter, permuter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The first four characters act only as XOR partners and are dropped from the result.
            return String(out, 4, out.size - 4)
        }

        /**
         * Builds a string of length * 3 + 1 characters, starting from seed * 3 + 117 and
         * subtracting one table byte for each later character. With length 0, only the first value
         * is written, so the table is never read: seed 1 yields the single value 120.
         */
        private fun methodName(seed: Byte, start: Int, length: Short): String {
            var value = seed * 3 + 117
            val size = length * 3 + 1
            val table = nameBytes
            var index = 4 - start * 3
            val bytes = ByteArray(size)
            // A null table replaces the start value with index minus size.
            if (table == null) {
                value = index + -size
                index++
            }
            var count = 0
            while (true) {
                val next = count + 1
                bytes[count] = value.toByte()
                if (next == size) {
                    // Each byte becomes the char with the same low byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Reached only when more than one character is needed, and throws if the table is
                // null.
                value += -table!![index]
                index++
                count = next
            }
        }
    }
}
