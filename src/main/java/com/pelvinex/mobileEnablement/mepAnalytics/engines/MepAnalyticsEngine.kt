/*
 * Collects analytics events into per-type storages and posts them to a server in batches. init
 * stores the configuration, storages, session info and profile, creates a RetryTimer whose tick
 * calls sendEvents, calls flush, clearAll and clearExpired on every storage, marks the engine
 * enabled and then replays the events that trackEvent buffered in AnalyticsMemoryStorageManager
 * before that point. After init, trackEvent hands each event to the transformer paired with its
 * type on an IO coroutine and asks for the flush timer to start. sendEvents uploads only when
 * DeviceSessionManager reports no registration and tryRefresh succeeds; otherwise it logs or
 * registers a session and returns. Log texts come from decryptPairs, decryptShifted and
 * decodeName, which read the tables set up in the initializer and call helper methods that are
 * looked up by reflection and cached in DynamicLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import android.graphics.Color
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsConfigurations
import com.pelvinex.mobileEnablement.displayCard.analytics.DisplayCardDescriptor
import com.pelvinex.mobileEnablement.displayCard.analytics.CardDisplayData
import com.pelvinex.mobileEnablement.displayCard.loader.DynamicLoader
import com.pelvinex.mobileEnablement.displayCard.network2.JsonPostService
import com.pelvinex.mobileEnablement.displayCard.retry.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.retry.RetryTimer
import com.pelvinex.mobileEnablement.displayCard.settings.SessionInfo
import com.pelvinex.mobileEnablement.mepAnalytics.EventType
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventDeliveryState
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import com.pelvinex.mobileEnablement.mepAnalytics.storages.AnalyticsMemoryStorageManager
import com.pelvinex.mobileEnablement.mepAnalytics.storages.EventStorage
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import java.util.Locale

object MepAnalyticsEngine {
    /**
     * Byte table read by decodeName as the source of its successive byte differences;
     * initNameTable sets it to an empty array.
     */
    @JvmField
    var nameTable: ByteArray? = null

    @JvmField
    var nameSeed: Int = 0

    /**
     * For each event type, the transformer that records an event and the storage it writes into;
     * set once by init and read by trackEvent, logPendingStorages and sendEvents.
     */
    private var analyticsStorages: Map<EventType, Pair<EventTransformer, EventStorage>>? = null

    /**
     * Source of the description, type, label and id that buildDeviceInfo copies; while null those
     * fields get the fallback string instead.
     */
    private var deviceProfile: DisplayCardDescriptor? = null

    /**
     * Null until init; while null, sendEvents returns false without sending and registerSession
     * does nothing.
     */
    private var sessionConfig: AnalyticsConfigurations? = null

    /**
     * Guards init against a second run and decides whether trackEvent buffers an event in memory
     * or records it right away.
     */
    @JvmField
    var enabled: Boolean = false

    /**
     * Created by init with the configured interval; startFlushTimer calls onShow on it and
     * updateDebugMode(false) calls onHide.
     */
    internal var flushTimer: CardEventListener? = null

    /**
     * Filled only by the completion callback that registerSession passes to DeviceSessionManager,
     * so events tracked before that callback runs are recorded with null device info.
     */
    private var deviceInfo: CardDisplayData? = null

    /**
     * Its code is turned by a reflective helper into the grid width that decryptPairs uses for
     * every row and column calculation.
     */
    private var keyChar = '\u0000'

    /**
     * Grid of chars that decryptPairs decodes one char at a time before indexing into it by row *
     * width + column.
     */
    private var tableChars: CharArray? = null

    /**
     * Session info stored by init; registerSession needs it both for registration and for the
     * client id passed to buildDeviceInfo.
     */
    private var environment: SessionInfo? = null

    /**
     * Char table that decryptShifted decodes and then slices from params[0] for params[1] chars.
     */
    private var keyChars: CharArray? = null

    // Counters driving the parity checks spread through this object.
    private var decodeCounter = 0
    private var decodeIndex = 0
    private var stateCounter = 0
    private var stateIndex = 0

    /**
     * startFlushTimer does nothing while this is false; the initializer sets it to true and
     * updateDebugMode replaces it.
     */
    private var debugMode = false

    /**
     * Runs on first access to the object: the name table and char tables are filled before
     * anything can decode text, and the counters start at 0 and 1.
     */
    init {
        initNameTable()
        decodeCounter = 0
        decodeIndex = 1
        stateCounter = 0
        stateIndex = 1
        initCharTables()
        debugMode = true
        val step = stateCounter + 67
        stateIndex = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Combines the profile's description, type, label and id with the device model, the OS release
     * string and the country code of the default locale. registerSession passes the client id as
     * the first argument, or an empty string when getClientId returns null.
     */
    private fun buildDeviceInfo(jsonPayload: String): CardDisplayData {
        val profile = deviceProfile
        val fallback = StringUtil2.decodeStringSecure("")
        val description = profile?.description ?: fallback
        val provider = profile?.type ?: fallback
        val label = profile?.label ?: fallback
        val id = profile?.id ?: fallback
        val model = Build.MODEL
        val release = Build.VERSION.RELEASE
        val locale = Locale.getDefault()
        val formatedLocale = locale.country
        val onDestroy = decryptShifted(false, "", intArrayOf()).intern()
        return CardDisplayData(jsonPayload, description, provider, label, id, model, null, release, formatedLocale, null, onDestroy, null)
    }

    /**
     * Registers only when both sessionConfig and environment are set. deviceInfo is rebuilt inside
     * the completion callback rather than after the call returns, so its refresh follows the
     * manager's own timing.
     */
    private suspend fun registerSession() {
        val step = stateIndex + 37
        stateCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val config = sessionConfig
        if (config != null) {
            val info = environment
            if (info != null) {
                DeviceSessionManager.register(
                    config.environmentConfiguration,
                    config.httpConfiguration,
                    info
                ) { deviceInfo = buildDeviceInfo(info.getClientId().orEmpty()) }
            }
        }
    }

    /**
     * Logs a message and, when a flush timer exists, calls onShow on it. With debugMode off
     * nothing happens, so tracked events do not start the timer.
     */
    private fun startFlushTimer() {
        if (debugMode) {
            Logger.log(
                decryptPairs(
                    (TextUtils.getTrimmedLength(StringUtil2.decodeStringSecure("")) + 50).toByte(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 40,
                    ""
                ).intern()
            )
            val timer = flushTimer
            if (timer != null) {
                val step = stateIndex + 23
                stateCounter = step % 128
                timer.onShow()
                return
            }
            val step = stateCounter + 97
            stateIndex = step % 128
        }
    }

    /**
     * Sets the char tables and key char that decryptPairs and decryptShifted decode on each call.
     */
    private fun initCharTables() {
        tableChars = charArrayOf()
        keyChar = '\u4b2e'
        keyChars = charArrayOf()
    }

    /**
     * Scans the storages in map iteration order for the first one whose isOpen returns false. If
     * one is found it logs a message and asks for the flush timer to start; when none is found, or
     * storages is still null, it logs a different message instead.
     */
    private fun logPendingStorages() {
        var step = stateIndex + 69
        stateCounter = step % 128
        val storages = analyticsStorages
        var logged = false
        if (storages != null) {
            val entries = storages.entries
            step = stateIndex + 7
            stateCounter = step % 128
            if (step % 2 != 0) {
                entries.iterator()
                throw NullPointerException()
            }
            // First storage whose flag is not set
            val iterator = entries.iterator()
            var pending: Map.Entry<EventType, Pair<EventTransformer, EventStorage>>? = null
            while (iterator.hasNext()) {
                val next = stateCounter + 117
                stateIndex = next % 128
                val entry = iterator.next()
                if (!entry.value.second.isOpen()) {
                    pending = entry
                    break
                }
            }
            if (pending != null) {
                val next = stateCounter + 23
                stateIndex = next % 128
                val encoded = StringUtil2.decodeStringSecure("")
                val message = if (next % 2 == 0) {
                    decryptShifted(true, encoded, intArrayOf())
                } else {
                    decryptShifted(false, encoded, intArrayOf())
                }
                Logger.log(message.intern())
                startFlushTimer()
                logged = true
            }
        }
        if (!logged) {
            Logger.log(decryptShifted(false, "", intArrayOf()).intern())
        }
    }

    /**
     * Fills the byte table and seed read by decodeName; called from the initializer before any
     * name is decoded.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 224
    }

    /**
     * init calls this after setting enabled, so each replayed event takes the live path in
     * trackEvent and is not buffered again. The in-memory buffer is cleared only after the loop
     * has finished.
     */
    private fun replayStoredEvents() {
        val step = stateCounter + 113
        stateIndex = step % 128
        val encoded = StringUtil2.decodeStringSecure("")
        Logger.log(decryptShifted(true, encoded, intArrayOf()).intern())
        val iterator = AnalyticsMemoryStorageManager.events.iterator()
        while (iterator.hasNext()) {
            val next = stateIndex + 89
            stateCounter = next % 128
            val event = iterator.next()
            trackEvent(event.attributes, event.eventType)
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        AnalyticsMemoryStorageManager.clearEvents()
    }

    // Looks up a cached reflective method, resolving it on first use, and calls it statically.
    private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
        // When the invoked helper throws, invoke wraps the exception, so the cause is rethrown and
        // callers see the helper's own exception.
        try {
            val cache = DynamicLoader.methodCache
            var method = cache[key]
            // The lookup lambda runs only on the first use of a key. Later calls with the same key
            // reuse the cached Method and skip class loading. The same key can appear at several
            // call sites, and the first caller fills the cache for all of them.
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Decodes text two chars at a time against the tableChars grid. A char that is left over at
     * the end is shifted back by adjust. Equal pairs are shifted back by adjust. Pairs in the same
     * column take their positions from a helper, pairs in the same row move one column left, and
     * any other pair swaps columns. At the end every output char is XORed with a constant.
     */
    private fun decryptPairs(adjust: Byte, length: Int, encoded: String?): String {
        val step = decodeCounter + 33
        decodeIndex = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val input = encoded?.toCharArray()
        val state = CharState()
        var table = tableChars
        if (table != null) {
            val source = table
            val decoded = CharArray(source.size)
            for (index in source.indices) {
                decoded[index] = invokeCached(-1517335173, arrayOf(source[index].code)) {
                    val holder = DynamicLoader.loadClass(
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 11519).toChar(),
                        SystemClock.currentThreadTimeMillis().compareTo(-1L) + 47,
                        (Process.myTid() shr 22) + 1788
                    ) as Class<*>
                    holder.getMethod(decodeName(35, 0, 0), Int::class.javaPrimitiveType)
                } as Char
            }
            table = decoded
        }
        val width = (invokeCached(-1517335173, arrayOf(keyChar.code)) {
            val holder = DynamicLoader.loadClass(
                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 11519).toChar(),
                Process.getElapsedCpuTime().compareTo(0L) + 47,
                TextUtils.getOffsetBefore("", 0) + 1788
            ) as Class<*>
            holder.getMethod(decodeName(35, 0, 0), Int::class.javaPrimitiveType)
        } as Char).code
        // The output length comes from the length argument, not from the input, so the input must
        // hold at least length chars.
        val output = CharArray(length)
        val pairLength: Int
        // For example, length 5 gives pairLength 4: output[4] is input[4] - adjust, and the pairs
        // start at 0 and 2.
        if (length % 2 == 0) {
            pairLength = length
        } else {
            pairLength = length - 1
            output[pairLength] = input!![pairLength] - adjust.toInt()
        }
        if (pairLength > 1) {
            val next = decodeIndex + 3
            decodeCounter = next % 128
            state.index = 0
            while (state.index < pairLength) {
                val index = state.index
                val pairStep = decodeCounter + 63
                decodeIndex = pairStep % 128
                state.firstChar = input!![index]
                state.secondChar = input[index + 1]
                // A pair of equal chars has no distinct cells to combine, so both chars are only
                // shifted back by adjust.
                if (state.firstChar == state.secondChar) {
                    output[index] = state.firstChar - adjust.toInt()
                    output[index + 1] = state.secondChar - adjust.toInt()
                } else {
                    // The helper receives the shared CharState and the width. The branches below
                    // compare its result with state.secondColumn and read the row and column
                    // fields of state after it returns.
                    val column = invokeCached(
                        -1004652425,
                        arrayOf(state, state, width, state, state, width, state, state, width, state, state, width, state)
                    ) {
                        val holder = DynamicLoader.loadClass(
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                            46 - TextUtils.lastIndexOf("", '0'),
                            TextUtils.indexOf("", '0', 0, 0) + 1322
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        holder.getMethod(
                            decodeName(31, 0, 0),
                            Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                            Any::class.java
                        )
                    } as Int
                    val secondColumn = state.secondColumn
                    if (column == secondColumn) {
                        // Same column
                        val target = invokeCached(
                            791463696,
                            arrayOf(state, state, width, width, state, state, width, width, state, width, state)
                        ) {
                            val holder = DynamicLoader.loadClass(
                                ((Process.myTid() shr 22) + 55239).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 46,
                                1554 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            holder.getMethod(
                                decodeName(33, 0, 0),
                                Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                                intType, intType, Any::class.java, intType, Any::class.java
                            )
                        } as Int
                        // For example, with width 5, secondRow 2 and secondColumn 3, other is 2 *
                        // 5 + 3 = 13.
                        val other = state.secondRow * width + state.secondColumn
                        val position = state.index
                        output[position] = table!![target]
                        output[position + 1] = table[other]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // Same row: both characters move one column back
                            val rowStep = decodeIndex + 45
                            decodeCounter = rowStep % 128
                            // Adding width before the modulo keeps column 0 from going negative:
                            // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, the last column.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedColumn = state.secondColumn
                            val position = state.index
                            output[position] = table!![firstRow * width + firstColumn]
                            output[position + 1] = table[secondRow * width + shiftedColumn]
                        } else {
                            // Rectangle: swap the columns
                            val other = secondRow * width + state.firstColumn
                            val position = state.index
                            output[position] = table!![firstRow * width + secondColumn]
                            output[position + 1] = table[other]
                        }
                    }
                }
                state.index += 2
            }
        }
        // The XOR runs over all length positions, including an odd trailing char, after the pair
        // stage has finished.
        var position = 0
        while (position < length) {
            output[position] = (output[position].code xor 0x359a).toChar()
            position++
            val xorStep = decodeCounter + 17
            decodeIndex = xorStep % 128
        }
        return String(output)
    }

    /**
     * params holds the start, count, shift and rotation, in that order, and must have at least
     * four entries. The method takes count chars of the decoded keyChars from start and combines
     * each with the char decoded before it. It then rotates left by rotation, reverses when asked,
     * and finally subtracts shift from every char.
     */
    private fun decryptShifted(reverse: Boolean, encoded: String?, params: IntArray): String {
        val step = decodeCounter + 33
        decodeIndex = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        // Each byte acts as a per-position flag that picks one of two combining helpers, so the
        // encoded bytes must number at least count.
        val bytes = encoded?.toByteArray(charset(StringUtil2.decodeStringSecure("")))
        val offset = Offset()
        val start = params[0]
        val count = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = keyChars
        if (table != null) {
            val source = table
            val decoded = CharArray(source.size)
            for (index in source.indices) {
                val next = decodeCounter + 77
                decodeIndex = next % 128
                decoded[index] = invokeCached(-201190135, arrayOf(source[index].code)) {
                    val holder = DynamicLoader.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        46 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                        View.getDefaultSize(0, 0) + 1977
                    ) as Class<*>
                    holder.getMethod("", Int::class.javaPrimitiveType)
                } as Char
            }
            table = decoded
        }
        var chars = CharArray(count)
        // start + count must not go past the end of the decoded table.
        System.arraycopy(table, start, chars, 0, count)
        if (bytes != null) {
            val decoded = CharArray(count)
            offset.index = 0
            var previous = '\u0000'
            while (offset.index < count) {
                val index = offset.index
                if (bytes[index].toInt() == 1) {
                    decoded[index] = invokeCached(-1073120870, arrayOf(chars[index].code, previous.code)) {
                        val holder = DynamicLoader.loadClass(
                            View.MeasureSpec.getSize(0).toChar(),
                            47 - View.getDefaultSize(0, 0),
                            ViewConfiguration.getWindowTouchSlop() shr 8
                        ) as Class<*>
                        holder.getMethod(
                            StringUtil2.decodeStringSecure(""),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    } as Char
                } else {
                    decoded[index] = invokeCached(1718300036, arrayOf(chars[index].code, previous.code)) {
                        val holder = DynamicLoader.loadClass(
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 20898).toChar(),
                            TextUtils.indexOf("", '0', 0) + 48,
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).let {
                                if (it > 0.0) 1 else if (it == 0.0) 0 else -1
                            } + 1181
                        ) as Class<*>
                        holder.getMethod(
                            decodeName(1, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    } as Char
                }
                // This chains each char's decoding to the result for the char before it.
                previous = decoded[offset.index]
                // Advances offset.index
                invokeCached(-105364955, arrayOf(offset, offset)) {
                    val holder = DynamicLoader.loadClass(
                        (4480 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                        47 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        1087 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                    ) as Class<*>
                    holder.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                }
            }
            chars = decoded
        }
        // This rotates left by rotation. For example, count 5 and rotation 2 give split 3:
        // copy[0..1] moves to positions 3..4 and copy[2..4] moves to 0..2, so "abcde" becomes
        // "cdeab".
        if (rotation > 0) {
            val copy = CharArray(count)
            System.arraycopy(chars, 0, copy, 0, count)
            val split = count - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Reversal runs after rotation, so the two steps do not commute: "cdeab" becomes "baedc".
        if (reverse) {
            val next = decodeCounter + 39
            decodeIndex = next % 128
            val reversed = CharArray(count)
            offset.index = 0
            while (offset.index < count) {
                reversed[offset.index] = chars[count - offset.index - 1]
                offset.index++
            }
            chars = reversed
        }
        // Every char is lowered by params[2], the same value as shift; the check on shift only
        // skips the loop when shift is 0 or less.
        if (shift > 0) {
            offset.index = 0
            while (offset.index < count) {
                chars[offset.index] = chars[offset.index] - params[2]
                offset.index++
            }
        }
        return String(chars)
    }

    /**
     * Builds a string of length lengthStep * 3 + 1. The first byte is seed + 71, and each later
     * byte subtracts the next nameTable entry from the running value, starting at index offsetStep
     * * 2 + 4. Every call here passes 0 for both steps, so the result is one char and the table is
     * not read.
     */
    private fun decodeName(seed: Byte, offsetStep: Byte, lengthStep: Byte): String {
        var position = offsetStep * 2 + 4
        val length = lengthStep * 3 + 1
        val source = nameTable
        var value = seed + 71
        val result = ByteArray(length)
        val last = length - 1
        val index: Int
        if (source == null) {
            value = position + -last
            position++
            index = 0
        } else {
            index = 0
        }
        var current = index
        while (true) {
            // toByte keeps only the low 8 bits of the running value. The mask below maps each byte
            // back to a char from 0 to 255, so negative bytes do not become sign-extended chars.
            result[current] = value.toByte()
            if (current == last) {
                // Each byte becomes one char, as with String(bytes, 0)
                return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
            }
            current++
            value += -source!![position]
            position++
        }
    }

    /**
     * Runs only once. The storages are reset before enabled is set, and the events buffered before
     * init are replayed only after it is set, so buffered events land in the freshly reset
     * storages.
     */
    suspend fun init(
        storages: Map<EventType, Pair<EventTransformer, EventStorage>>,
        configuration: AnalyticsConfigurations,
        sessionInfo: SessionInfo,
        profile: DisplayCardDescriptor
    ) {
        // A second call returns at once, so the configuration, storages and timer set by the first
        // call cannot be replaced.
        if (enabled) {
            val step = stateCounter + 119
            stateIndex = step % 128
            return
        }
        sessionConfig = configuration
        analyticsStorages = storages
        environment = sessionInfo
        deviceProfile = profile
        // The interval from the configuration is in seconds, and the multiplication converts it to
        // milliseconds. Each tick runs sendEvents, and the second callback does nothing.
        flushTimer = RetryTimer(
            configuration.analyticsConfiguration.timerIntervalInSecond * 1000L,
            { sendEvents() },
            { }
        )
        val current = analyticsStorages
        if (current != null) {
            val iterator = current.entries.iterator()
            while (iterator.hasNext()) {
                val (_, storage) = iterator.next().value
                storage.flush()
                storage.clearAll()
                storage.clearExpired()
            }
        }
        enabled = true
        replayStoredEvents()
        logPendingStorages()
    }

    /**
     * Before init has finished, the event is logged and buffered in AnalyticsMemoryStorageManager,
     * to be replayed later by init. After that, it is recorded on a background coroutine, and an
     * event type with no entry in the storages map is dropped without notice.
     */
    fun trackEvent(data: Map<String, Any?>, eventType: EventType) {
        val step = stateCounter + 23
        stateIndex = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        if (!enabled) {
            val next = stateCounter + 49
            stateIndex = next % 128
            val friction = ViewConfiguration.getScrollFriction()
            Logger.log(
                decryptPairs(
                    (70 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toByte(),
                    40 - (Process.myTid() shr 22),
                    StringUtil2.decodeStringSecure("")
                ).intern()
            )
            AnalyticsMemoryStorageManager.addEvent(data, eventType)
            val last = stateCounter + 89
            stateIndex = last % 128
            return
        }
        Logger.log(
            decryptPairs(
                (Color.blue(0) + 2).toByte(),
                30 - View.resolveSizeAndState(0, 0, 0),
                ""
            ).intern()
        )
        // The method returns before the event is stored: each call launches its own coroutine on
        // the IO dispatcher, and the request to start the flush timer runs only after the
        // transformer has finished.
        CoroutineScope(Dispatchers.IO).launch {
            analyticsStorages?.get(eventType)?.let { (eventEngine, storage) ->
                eventEngine.track(data, deviceInfo, storage)
            }
            startFlushTimer()
        }
    }

    /**
     * The value is logged and stored first. True runs logPendingStorages, which can start the
     * flush timer, while false calls onHide on the timer when one exists.
     */
    fun updateDebugMode(value: Boolean) {
        val step = stateIndex + 75
        stateCounter = step % 128
        val prefix = StringUtil2.decodeStringSecure("")
        Logger.log(prefix + value)
        debugMode = value
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        if (value) {
            logPendingStorages()
            val next = stateCounter + 39
            stateIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return
        }
        val timer = flushTimer
        if (timer != null) {
            val next = stateCounter + 105
            stateIndex = next % 128
            timer.onHide()
        }
    }

    /**
     * Returns false when the engine is not ready, when there are no storages or when no storage
     * has a batch. It returns true after a session step or after one upload attempt, whatever that
     * upload's outcome.
     */
    suspend fun sendEvents(): Boolean {
        if (!enabled || sessionConfig == null) {
            Logger.log(
                decryptPairs(
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 53).toByte(),
                    Color.alpha(0) + 22,
                    StringUtil2.decodeStringSecure("")
                ).intern()
            )
            return false
        }
        val manager = DeviceSessionManager
        // While the manager reports a registration, only a message is logged and nothing is
        // uploaded.
        if (manager.isRegistered) {
            val step = stateIndex + 51
            stateCounter = step % 128
            Logger.log(decryptShifted(true, "", intArrayOf()).intern())
            return true
        }
        // When refresh fails, a new registration is started. Upload waits for a later call, once
        // the manager no longer reports a registration and refresh succeeds.
        if (!manager.tryRefresh()) {
            Logger.log(decryptShifted(false, StringUtil2.decodeStringSecure(""), intArrayOf()).intern())
            registerSession()
            return true
        }
        val storages = analyticsStorages ?: return false
        val step = stateCounter + 109
        stateIndex = step % 128
        val iterator = storages.entries.iterator()
        while (iterator.hasNext()) {
            val next = stateIndex + 1
            stateCounter = next % 128
            val (_, storage) = iterator.next().value
            // A null batch means this storage has nothing to send, so the loop moves on to the
            // next storage.
            val batch = storage.getEventsGroupedByClient()
            if (batch != null) {
                val check = stateCounter + 57
                stateIndex = check % 128
                if (check % 2 == 0) {
                    throw NullPointerException()
                }
                val config = sessionConfig
                if (config != null) {
                    // A new service is built from the current configuration for each batch.
                    val service = JsonPostService(config.environmentConfiguration, config.httpConfiguration)
                    Logger.log("" + batch.payload)
                    val result = service.submitJson(batch.payload)
                    // Events are removed from storage only after a successful response.
                    if (result is NetworkResult.Success) {
                        result.statusCode
                        result.headers
                        result.result
                        storage.deleteEvents(batch.eventIdList)
                    }
                    // Statuses 400, 413 and 422 delete the batch. Any other status, or no status
                    // at all, marks the events READY so that a later sendEvents call sends them
                    // again.
                    if (result is NetworkResult.Failure) {
                        val statusCode = getStatusCode(result.error)
                        val rejected = when (statusCode) {
                            400 -> true
                            413 -> {
                                val codeStep = stateIndex + 91
                                stateCounter = codeStep % 128
                                true
                            }
                            else -> false
                        }
                        var discard = false
                        if (rejected) {
                            val codeStep = stateCounter + 121
                            stateIndex = codeStep % 128
                            discard = true
                        } else if (statusCode != null && statusCode == 422) {
                            discard = true
                        }
                        if (discard) {
                            // The server will not accept these events, drop them
                            val codeStep = stateIndex + 117
                            stateCounter = codeStep % 128
                            storage.deleteEvents(batch.eventIdList)
                        } else {
                            storage.updateDeliveryState(batch.eventIdList, EventDeliveryState.READY)
                        }
                    }
                    // At most one batch is uploaded per call. Storages later in the iteration
                    // order wait for the next timer tick.
                    return true
                }
            }
        }
        // No storage produced a batch, so nothing was sent.
        return false
    }
}
