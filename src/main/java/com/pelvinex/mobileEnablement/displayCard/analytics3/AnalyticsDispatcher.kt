/*
 * Forwards analytics events to MepAnalyticsEngine and merges one shared map of event properties
 * into each event when it is built. The constructor seeds that map with appName under a key
 * computed by the companion's decrypt routine. setUserProperty adds or replaces entries later, so
 * every pushEvent that follows sees them. pushEvent sends MepCrashlyticsEvent instances to the
 * CRASHLYTICS channel and every other event to ANALYTICS, and it prints and drops any exception.
 * decrypt builds strings from a char table by calling methods that are loaded by reflection and
 * cached in ResourceLoader.methodCache under fixed ids.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics3

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.AnalyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.EventType
import com.pelvinex.mobileEnablement.mepAnalytics.IMepAnalytics
import com.pelvinex.mobileEnablement.mepAnalytics.MepCrashlyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.build
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.utils.Utils
import java.lang.reflect.Method

/**
 * Analytics dispatcher concrete implementation
 */
internal class AnalyticsDispatcher @JvmOverloads constructor(
    appName: String? = null,
) : IMepAnalytics {
    /**
     * One map lives as long as the dispatcher and is handed to every event build, so entries
     * accumulate across events instead of being reset per event.
     */
    private val eventProperties =  mutableMapOf<String, Any>()


    init {
        // The key is computed on every construction, including when appName keeps its null
        // default. intern() makes equal keys share one String instance.
        Utils.putIfNotNull(
            eventProperties,
            decrypt(
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 12,
                (16136 - KeyEvent.getDeadChar(0, 0)).toChar(),
                ExpandableListView.getPackedPositionType(0L)
            ).intern(),
            appName
        )
    }

    /**
     * The live eventProperties map is passed to build, so the event is built with every property
     * set up to this point.
     */
    override fun pushEvent(event: AnalyticsEvent) {
        try {
            if (event is MepCrashlyticsEvent) {
                // Crash events go to the crashlytics channel.
                MepAnalyticsEngine.trackEvent(event.build(eventProperties), EventType.CRASHLYTICS)
            } else {
                MepAnalyticsEngine.trackEvent(event.build(eventProperties), EventType.ANALYTICS)
            }
        } catch (exception: Exception) {
            // Failures from building or tracking are printed and then swallowed, so callers never
            // see them and the event is not retried.
            exception.printStackTrace()

        }
    }

    /**
     * A repeated key overwrites the earlier value, and the change affects only later pushEvent
     * calls.
     */
    override fun setUserProperty(key: String, value: Any) {
        eventProperties.put(key, value)
    }

    private companion object {
        private val encodedChars = charArrayOf()
        /**
         * The same long constant is passed as the third argument of the second reflective
         * transform for every character.
         */
        private const val longKey = 459394680863721937L
        private val seed: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string from [encodedChars]; the per-character
         * transforms are looked up reflectively and cached by id.
         */
        fun decrypt(length: Int, key: Char, offset: Int): String {
            // Counter.position is the loop index in both passes, but only the reflective advance
            // call moves it. Each loop therefore ends only if that call pushes position up to
            // length.
            val counter = Counter()
            val values = LongArray(length)
            counter.position = 0
            while (counter.position < length) {
                val index = counter.position
                // Reads at offset + index, so offset + length must not exceed the table size or an
                // ArrayIndexOutOfBoundsException is thrown.
                val encodedChar = encodedChars[offset + index]
                val cache = ResourceLoader.methodCache
                val expanded = try {
                    // The Method is resolved once per cache id and stored in the shared
                    // ResourceLoader.methodCache. Later calls reuse it and skip class loading and
                    // getMethod.
                    var method = cache[-199819749]
                    if (method == null) {
                        val classKey = Color.red(0).toChar()
                        val classIndex = 47 - (Process.myPid() shr 22)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        // The class comes from ResourceLoader.loadClass with three computed
                        // arguments, and the method name comes from StringUtil2.resolve. The
                        // method takes one int, the char code.
                        method = (ResourceLoader.loadClass(classKey, classIndex, elapsedCpuTime.compareTo(0L) + 1976) as Class<*>)
                            .getMethod(StringUtil2.resolve("19085"), Int::class.javaPrimitiveType)
                        cache[-199819749] = method
                    }
                    (method as Method).invoke(null, encodedChar.code) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflection wrapper, so the caller sees the
                    // exception raised inside the invoked method itself.
                    throw e.cause ?: e
                }
                val position = counter.position.toLong()
                val keyValue = longKey
                // This step combines the first result with the current position, longKey and the
                // key char's code, so its output can depend on where the character sits.
                val mixed = try {
                    var method = cache[-1469327076]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            (18398 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                            95 - AndroidCharacter.getMirror('0').code,
                            2209 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        method = target.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1469327076] = method
                    }
                    (method as Method).invoke(null, expanded, position, keyValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = mixed
                // Advances the counter to the next character
                try {
                    var method = cache[-2015086892]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val target = ResourceLoader.loadClass(
                            (1 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                            48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            1599 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        // The method name comes from tableString(0, -1, 0), and the method takes
                        // two Object parameters. Below, the same counter is passed as both
                        // arguments.
                        method = target.getMethod(tableString(0, -1, 0), Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass narrows each long to an int and then to a char, keeping only the low
            // 16 bits; for example, 0x10041L becomes 65601 and then char code 0x41.
            val chars = CharArray(length)
            // Position must be reset here because the first loop leaves it at or past length, and
            // without the reset this loop would not run.
            counter.position = 0
            while (counter.position < length) {
                val index = counter.position
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ResourceLoader.methodCache
                    // This uses the same cache id as the first loop's advance step, so the Method
                    // stored there is reused and this class lookup runs only if the cache lacks
                    // that id.
                    var method = cache[-2015086892]
                    if (method == null) {
                        val classKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        val classIndex = 47 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val target = ResourceLoader.loadClass(
                            classKey,
                            classIndex,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1599
                        ) as Class<*>
                        method = target.getMethod(tableString(0, -1, 0), Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Builds a short method name from the byte table
        private fun tableString(count: Byte, start: Byte, offset: Byte): String {
            // With count 0 the size is 1, so the loop writes one byte and returns before it ever
            // indexes the table.
            var value = 112 - offset * 3
            val size = count * 2 + 1
            var index = start + 4
            val table = seed
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // When seed is null, the starting value becomes index minus value instead of the
            // formula above.
            if (table == null) {
                value = index + -value
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // Each byte is masked with 0xff so that negative bytes map to chars 128 to 255
                    // rather than sign-extending; for example, byte -16 becomes char 240.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value += -table!![index]
            }
        }
    }
}
