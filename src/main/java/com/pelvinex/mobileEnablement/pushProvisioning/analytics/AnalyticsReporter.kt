/*
 * Sends analytics and crash events through an IMepAnalytics instance that initialize creates and
 * stores in a private field. Until initialize has run, every tracking method skips the push,
 * though reportCrash still builds its timestamp map first. Event names, parameter keys and some
 * fixed values are produced at call time by two private decoders. decodeString turns each char of
 * a key into a value through reflected methods and xorKey. decodeBlocks runs int pairs through a
 * 16-round cipher whose schedule comes from keyTable. Many public entry points only forward to
 * trackEvent, trackExtendedEvent or trackDetailedEvent.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.analytics

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.mepAnalytics.IMepAnalytics
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.mepAnalytics.MepCrashlyticsEvent
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.codec.BlockCipher
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState6
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.sign

/**
 * Reports analytics and crash events through [IMepAnalytics].
 */
object AnalyticsReporter {

    /**
     * Null until initialize assigns it, and every reporting method guards its push with a safe
     * call, so reports made earlier are dropped without an error.
     */
    private var analytics: IMepAnalytics? = null
    /**
     * Only loadKeys sets this. decodeString combines it with a constant to mask every decoded
     * value.
     */
    private var xorKey = 0L
    /**
     * Source of the decodeBlocks schedule. Each entry goes through a reflected int transform
     * before use, and decodeBlocks dereferences it with !!, so it must be non-null by the time any
     * block is decoded.
     */
    private var keyTable: IntArray? = null

    init {
        // The init block runs when the object is first touched, so both key fields are set before
        // any decoder can read them.
        loadKeys()
    }

    /**
     * Sets the key material used by the string decoders.
     */
    @JvmStatic
    internal fun loadKeys() {
        // Both fields are overwritten outright, so a later call resets the key state rather than
        // adding to it.
        xorKey = -2219200168822238117L
        keyTable = intArrayOf()
    }

    /**
     * Creates the analytics instance and sets its user properties.
     *
     * @param context the context passed on to [getEnvironmentTag].
     */
    fun initialize(context: Context) {
        // The property is assigned only after apply returns, so the field stays null until both
        // user properties are set. If a setter throws, no instance is stored.
        analytics = MepAnalyticsGateway.createInstance(
            decodeString("", ViewConfiguration.getZoomControlsTimeout().sign + 44040).intern()
        ).apply {
            // The value of this property is the tag built by getEnvironmentTag, which can take one
            // of two forms.
            setUserProperty(
                decodeString(StringUtil2.decodeStringSecure(""), Color.red(0) + 31907).intern(),
                getEnvironmentTag(context)
            )
            // Both the key and the value of this second property come from the decoders. Neither
            // depends on the device.
            setUserProperty(
                decodeBlocks(intArrayOf(), 13 - Color.alpha(0)).intern(),
                decodeString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 4493).intern()
            )
        }
    }

    /**
     * Resolve current device runtime environment tag.
     */
    fun getEnvironmentTag(context: Context): String {
        // The length argument of decodeBlocks is the number of decoded chars kept, so it fixes the
        // length of the base tag.
        val sb = StringBuilder(decodeBlocks(intArrayOf(), 17 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern())
        // The suffix is added only when hasSystemProperty returns true, which gives the tag its
        // two possible values.
        if (hasSystemProperty()) sb.append(StringUtil2.decodeStringSecure(""))
        // The tag is logged before it is returned, so each initialize call writes one log line.
        Logger.log("$sb")
        return sb.toString()
    }

    /**
     * Returns whether either of two system properties has a non-empty value.
     */
    private fun hasSystemProperty(): Boolean {
        // Starting at false means any exception thrown below leaves the result false.
        var found = false
        try {
            val first = System.getProperty(
                decodeString(StringUtil2.decodeStringSecure(""), (ViewConfiguration.getTouchSlop() shr 8) + 15761).intern()
            )
            val second = System.getProperty(
                decodeString("", 13687 - TextUtils.indexOf("", "")).intern()
            )
            // getProperty returns null for an unset key. isNullOrEmpty treats that the same as an
            // empty value, so the result is true only when at least one property has text.
            found = !first.isNullOrEmpty() || !second.isNullOrEmpty()
            // Both raw values are logged even when both are null, in which case the string
            // concatenation prints the text null.
            Logger.log(StringUtil2.decodeStringSecure("") + first + " " + second)
        } catch (e: Exception) {
            // Exceptions, such as a SecurityException from getProperty, are logged and swallowed,
            // so callers only ever get a Boolean.
            Logger.log(StringUtil2.decodeStringSecure("") + e.localizedMessage)
        }
        return found
    }

    /**
     * Current time, formatted for event parameters.
     */
    private val formatTimestamp: String
        get() = SimpleDateFormat(
            decodeString("", 18397 - KeyEvent.normalizeMetaState(0)).intern(), Locale.US).apply {
            // Each access builds a new formatter, so no mutable SimpleDateFormat is shared between
            // threads. Locale.US keeps the output free of device-locale digits. An unknown
            // time-zone ID makes getTimeZone fall back to GMT.
            timeZone = TimeZone.getTimeZone(
                decodeBlocks(intArrayOf(735328360, -1683644398), View.resolveSize(0, 0) + 3).intern()
            )
        }.format(Date(System.currentTimeMillis()))

    /**
     * Reports an event with a timestamp and the given action.
     *
     * @param category the category passed to the event.
     * @param action the value stored in the event parameters.
     */
    fun trackEvent(category: String, action: String) {
        // This is computed before the null check, so it runs even when no analytics instance
        // exists.
        val text = StringUtil2.decodeStringSecure("")
        analytics?.run {
            // linkedMapOf keeps insertion order, so the timestamp entry comes before the action
            // entry.
            val params = linkedMapOf<String, Any>(
                decodeString("", (KeyEvent.getMaxKeyCode() shr 16) + 48017).intern() to formatTimestamp,
                decodeBlocks(intArrayOf(), TextUtils.lastIndexOf(text, '0', 0, 0) + 10).intern() to action
            )
            // Event type and name are both decoded, the caller's category is passed through, and
            // the action reaches the backend only inside params.
            pushEvent(MepAnalyticsEvent(
                decodeBlocks(intArrayOf(), (android.os.Process.myTid() shr 22) + 12).intern(),
                decodeString(StringUtil2.decodeStringSecure(""), 43062 - ExpandableListView.getPackedPositionChild(0L)).intern(),
                category,
                params
            ))
        }
    }

    /** [trackEvent] under its callers' names. */
    fun logEvent(category: String, action: String) = trackEvent(category, action)

    /**
     * Forwards unchanged to the two-argument trackEvent.
     */
    fun reportEvent(category: String, action: String) = trackEvent(category, action)

    /** [trackExtendedEvent] under its callers' names. */
    fun trackEvent(category: String, action: String, label: String, description: String, value: String) =
        trackExtendedEvent(category, action, label, description, value)

    /**
     * Despite the name, this sends the same event as trackExtendedEvent with identical arguments.
     */
    fun trackError(category: String, action: String, label: String, description: String, value: String) =
        trackExtendedEvent(category, action, label, description, value)

    /**
     * Another forward to trackExtendedEvent, with no change to its arguments.
     */
    fun logError(category: String, action: String, label: String, description: String, value: String) =
        trackExtendedEvent(category, action, label, description, value)

    /** [trackDetailedEvent] under its callers' names. */
    fun trackError(category: String, action: String, label: String, details: String) =
        trackDetailedEvent(category, action, label, details)

    /**
     * Forwards to trackDetailedEvent exactly as the four-argument trackError does.
     */
    fun trackWarning(category: String, action: String, label: String, details: String) =
        trackDetailedEvent(category, action, label, details)

    /**
     * Reports an event whose action is passed on directly.
     *
     * @param category the category passed to the event.
     * @param action the action passed to the event.
     * @param label a value stored in the event parameters.
     * @param ops a value stored in the event parameters.
     */
    fun trackEventWithLabel(category: String, action: String, label: String, ops: String) {
        // This is evaluated only to supply an argument to TextUtils.indexOf in the event-type
        // expression below.
        val text = StringUtil2.decodeStringSecure("")
        analytics?.run {
            // Three entries are sent in this order: label, timestamp, ops.
            val params = linkedMapOf<String, Any>(
                decodeBlocks(intArrayOf(), 11 - (ViewConfiguration.getEdgeSlop() shr 16)).intern() to label,
                decodeString("", AndroidCharacter.getMirror('0').code + 47969).intern() to formatTimestamp,
                decodeBlocks(intArrayOf(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 9).intern() to ops
            )
            // Unlike trackEvent, the caller's action becomes the event's second field, in place of
            // a decoded name.
            pushEvent(MepAnalyticsEvent(
                decodeBlocks(intArrayOf(), 12 - TextUtils.indexOf(text, text, 0, 0)).intern(),
                action,
                category,
                params
            ))
        }
    }

    /**
     * Reports a screen event.
     *
     * @param screenName the name passed to the event.
     * @param version a value stored in the event parameters.
     */
    fun trackScreen(screenName: String, version: String) {
        // As in trackEvent, this text feeds only an index call inside the event-type expression.
        val text = StringUtil2.decodeStringSecure("")
        analytics?.run {
            // Two entries are sent: the timestamp first, then the version.
            val params = linkedMapOf<String, Any>(
                decodeString("", View.MeasureSpec.getSize(0) + 48017).intern() to formatTimestamp,
                decodeBlocks(intArrayOf(), 9 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern() to version
            )
            // screenName fills the third field, where the other methods put a category.
            pushEvent(
                MepAnalyticsEvent(
                    decodeBlocks(intArrayOf(), TextUtils.indexOf(text, '0', 0, 0) + 15).intern(),
                    decodeString(
                        StringUtil2.decodeStringSecure(""),
                        35227 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                    ).intern(),
                    screenName,
                    params
                )
            )
        }
    }

    /**
     * Reports an event with several parameters.
     *
     * @param category the category passed to the event.
     * @param action a value stored in the event parameters.
     * @param label a value stored in the event parameters.
     * @param details a value stored in the event parameters.
     */
    fun trackEventWithDetails(category: String, action: String, label: String, details: String) {
        analytics?.run {
            // Read once so that the three-way comparison below can turn it into -1, 0 or 1 without
            // calling it again.
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // Six entries are sent. Two of them pair a decoded key with a decoded fixed value. The
            // rest carry action, label, details and the timestamp.
            val params = linkedMapOf<String, Any>(
                decodeBlocks(intArrayOf(), 58 - AndroidCharacter.getMirror('0').code).intern() to
                    decodeBlocks(intArrayOf(), 9 - (KeyEvent.getMaxKeyCode() shr 16)).intern(),
                decodeString(StringUtil2.decodeStringSecure(""), 31687 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).intern() to action,
                decodeBlocks(intArrayOf(), 13 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern() to label,
                decodeString("", 48018 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)).intern() to formatTimestamp,
                decodeString(StringUtil2.decodeStringSecure(""), 10211 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern() to
                    decodeString("", TextUtils.indexOf("", "") + 79).intern(),
                decodeBlocks(intArrayOf(), TextUtils.getTrimmedLength("") + 9).intern() to details
            )
            // Type and name are both decoded, and the caller's category is passed through.
            pushEvent(MepAnalyticsEvent(
                decodeString(StringUtil2.decodeStringSecure(""), 8053 - (KeyEvent.getMaxKeyCode() shr 16)).intern(),
                decodeString("", SystemClock.uptimeMillis().sign + 43062).intern(),
                category,
                params
            ))
        }
    }

    /**
     * Reports an error event.
     *
     * @param exceptionClass the name passed to the event.
     * @param message a value stored in the event parameters.
     */
    fun trackError(exceptionClass: String, message: String) {
        // This text is used inside the lastIndexOf call that helps form the timestamp key.
        val text = StringUtil2.decodeStringSecure("")
        analytics?.run {
            // The message goes first, then the timestamp. exceptionClass does not appear in
            // params.
            val params = linkedMapOf<String, Any>(
                decodeBlocks(intArrayOf(), (ViewConfiguration.getLongPressTimeout() shr 16) + 7).intern() to message,
                decodeString("", 48016 - TextUtils.lastIndexOf(text, '0')).intern() to formatTimestamp
            )
            // exceptionClass fills the third field of the event.
            pushEvent(MepAnalyticsEvent(
                decodeBlocks(intArrayOf(), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 11).intern(),
                decodeString(StringUtil2.decodeStringSecure(""), SystemClock.elapsedRealtimeNanos().sign + 61966).intern(),
                exceptionClass,
                params
            ))
        }
    }

    /**
     * Reports an event with several parameters.
     *
     * @param category    the category passed to the event.
     * @param action      a value stored in the event parameters.
     * @param label       a value stored in the event parameters.
     * @param description a value stored in the event parameters.
     * @param value       a value stored in the event parameters.
     */
    fun trackExtendedEvent(
        category: String,
        action: String,
        label: String,
        description: String,
        value: String
    ) {
        // This text is shared by several key and value expressions below.
        val text = StringUtil2.decodeStringSecure("")
        analytics?.run {
            // Six entries are sent. One of them is a decoded fixed value. The other five are the
            // caller's action, label, description and value plus the timestamp.
            val params = linkedMapOf<String, Any>(
                decodeBlocks(intArrayOf(), 7 - ExpandableListView.getPackedPositionForGroup(0).sign).intern() to action,
                decodeString("", 10211 - (ViewConfiguration.getTapTimeout() shr 16)).intern() to
                    decodeString(StringUtil2.decodeStringSecure(""), 47903 - TextUtils.getTrimmedLength(text)).intern(),
                decodeBlocks(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 13).intern() to label,
                decodeBlocks(intArrayOf(), Drawable.resolveOpacity(0, 0) + 10).intern() to description,
                decodeString("", 40750 - TextUtils.indexOf(text, '0')).intern() to value,
                decodeString(StringUtil2.decodeStringSecure(""), 48017 - (android.os.Process.myPid() shr 22)).intern() to formatTimestamp
            )
            // The caller's category is the only non-decoded field of the event itself.
            pushEvent(
                MepAnalyticsEvent(
                    decodeString("", 17322 - ViewConfiguration.getZoomControlsTimeout().sign).intern(),
                    decodeString(StringUtil2.decodeStringSecure(""), 61967 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern(),
                    category,
                    params
                )
            )
        }
    }

    /**
     * Reports an event whose action is passed on directly, with several parameters.
     */
    fun trackTransaction(
        category: String, action: String, label: String, tokenType: String, details: String, value: String
    ) {
        analytics?.run {
            // Eight entries are sent. Two are decoded fixed values, and the others are label,
            // details, tokenType, value and the timestamp.
            val params = linkedMapOf<String, Any>(
                decodeBlocks(intArrayOf(), 11 - TextUtils.getOffsetAfter("", 0)).intern() to label,
                decodeString(StringUtil2.decodeStringSecure(""), 10211 - TextUtils.getCapsMode("", 0, 0)).intern() to
                    decodeString("", 79 - TextUtils.getTrimmedLength("")).intern(),
                decodeBlocks(intArrayOf(), 13 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).intern() to details,
                decodeBlocks(intArrayOf(), 10 - TextUtils.getOffsetAfter("", 0)).intern() to
                    decodeBlocks(intArrayOf(), 9 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern(),
                decodeString(StringUtil2.decodeStringSecure(""), 31687 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).intern() to tokenType,
                decodeString("", 48017 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).intern() to formatTimestamp,
                decodeBlocks(intArrayOf(), 8 - ExpandableListView.getPackedPositionForChild(0, 0).sign).intern() to value
            )
            // As in trackEventWithLabel, the caller's action becomes the event's name field
            // directly.
            pushEvent(
                MepAnalyticsEvent(
                    decodeString(StringUtil2.decodeStringSecure(""), 8053 - ExpandableListView.getPackedPositionForGroup(0).sign).intern(),
                    action,
                    category,
                    params
                )
            )
        }
    }

    /**
     * Reports a crash event.
     *
     * @param exception the name of the crash exception.
     * @param message a descriptive message about the crash.
     */
    fun reportCrash(exception: String, message: String) {
        // This map is built before the null check, so the timestamp and key are decoded even when
        // no instance exists to receive them.
        val params = linkedMapOf<String, Any>(
            decodeString(StringUtil2.decodeStringSecure(""), 48017 - ExpandableListView.getPackedPositionForGroup(0).sign).intern() to formatTimestamp
        )
        analytics?.run {
            // A crash event carries null in its third field. The exception name and message follow
            // it, then the timestamp map.
            pushEvent(MepCrashlyticsEvent(
                decodeBlocks(intArrayOf(), 19 - TextUtils.indexOf("", '0', 0)).intern(),
                decodeBlocks(intArrayOf(), Color.red(0) + 5).intern(),
                null, exception, message,
                params
            ))
        }
    }

    /**
     * Tracks a general event with a timestamp and several parameters.
     *
     * @param category Analytics category
     * @param action a value stored in the event parameters
     * @param label a value stored in the event parameters
     * @param details a value stored in the event parameters
     */
    fun trackDetailedEvent(category: String, action: String, label: String, details: String) {
        analytics?.run {
            // Six entries are sent. Two are decoded fixed pairs, and the rest are the timestamp,
            // label, action and details.
            val params = linkedMapOf<String, Any>(
                decodeString(StringUtil2.decodeStringSecure(""), 48017 - Gravity.getAbsoluteGravity(0, 0)).intern() to formatTimestamp,
                decodeString("", TextUtils.indexOf("", "", 0, 0) + 10211).intern() to
                    decodeString(StringUtil2.decodeStringSecure(""), 79 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern(),
                decodeBlocks(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 13).intern() to label,
                decodeBlocks(intArrayOf(), TextUtils.indexOf("", '0', 0, 0) + 11).intern() to
                    decodeBlocks(intArrayOf(), 10 - SystemClock.uptimeMillis().sign).intern(),
                decodeString("", SystemClock.elapsedRealtimeNanos().sign + 31686).intern() to action,
                decodeBlocks(intArrayOf(), View.combineMeasuredStates(0, 0) + 9).intern() to details
            )
            // Both type and name are decoded, and the caller's category is passed through.
            pushEvent(MepAnalyticsEvent(
                decodeString(StringUtil2.decodeStringSecure(""), android.os.Process.getElapsedCpuTime().sign + 48522).intern(),
                decodeString("", TextUtils.getCapsMode("", 0, 0) + 35227).intern(),
                category,
                params
            ))
        }
    }

    /**
     * Decodes a protected string from the chars of [key], using [seed].
     */
    private fun decodeString(key: String, seed: Int): String {
        // The output has one char per char of key. Each char is first turned into a Long in
        // values, and only a second pass turns those into chars.
        val chars = key.toCharArray()
        val state = DecodeState6()
        // The seed is stored in the shared state before the first reflected call, so every
        // per-char value depends on it.
        state.seed = seed
        val length = chars.size
        val values = LongArray(length)
        val text = StringUtil2.decodeStringSecure("")
        // The loop never changes state.index itself. It ends only because the reflected advance
        // method below moves the index.
        state.index = 0
        while (state.index < chars.size) {
            val position = state.index
            val cache = ReflectiveLoader.methodCache
            val value = try {
                // Methods are cached by integer id in ReflectiveLoader.methodCache. The class is
                // loaded and looked up only on the first miss, and later calls reuse it.
                var method = cache[2118262480]
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    method = (ReflectiveLoader.loadClass(
                        1 - elapsedCpuTime.sign,
                        (TextUtils.getCapsMode(text, 0, 0) + 41506).toChar(),
                        TextUtils.indexOf(text, text) + 50
                    ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                    cache[2118262480] = method
                }
                (method as Method).invoke(null, chars[position].code, state, state) as Long
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException. Rethrowing its cause
                // surfaces the underlying exception to callers.
                throw e.cause ?: e
            }
            // Because xor is associative, this is the same as xoring with one fixed mask built
            // from xorKey and the constant.
            values[position] = value xor (xorKey xor 0x5f0fa6fe9cebb634L)
            // Advances the state to the next char.
            try {
                // This id is also used by the second loop, so after this lookup the second loop
                // finds the method already cached.
                var method = cache[-1497967375]
                if (method == null) {
                    val first = ViewConfiguration.getScrollBarFadeDuration() shr 16
                    val second = (ExpandableListView.getPackedPositionType(0L) + 41506).toChar()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    method = (ReflectiveLoader.loadClass(
                        first,
                        second,
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 50
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[-1497967375] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The second pass writes chars in the same index order, restarting from zero.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val position = state.index
            // Only the low 16 bits survive. For example, 0x0000000100410041L becomes int
            // 0x00410041 and then char 0x0041.
            result[position] = values[position].toInt().toChar()
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-1497967375]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        -1 - TextUtils.lastIndexOf(text, '0', 0),
                        (41506 - TextUtils.getTrimmedLength(text)).toChar(),
                        KeyEvent.normalizeMetaState(0) + 50
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[-1497967375] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result)
    }

    /**
     * Decodes a protected string from the block-encrypted [data], keeping the first [length] chars.
     */
    private fun decodeBlocks(data: IntArray, length: Int): String {
        // The cipher object holds the running index and the left and right halves that the
        // reflected methods read and change.
        val cipher = BlockCipher()
        val block = CharArray(4)
        // Each input int yields two chars, so the output holds data.size * 2 chars.
        val output = CharArray(data.size * 2)
        var keys = keyTable
        val text = StringUtil2.decodeStringSecure("")
        // Every keyTable entry goes through a reflected Int-to-Int method. This first converted
        // copy is used only for its size.
        if (keys != null) {
            val size = keys.size
            val converted = IntArray(size)
            var i = 0
            while (i < size) {
                converted[i] = try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-374351133]
                    if (method == null) {
                        val offsetAfter = TextUtils.getOffsetAfter("", 0)
                        val second = (41505 - ImageFormat.getBitsPerPixel(0)).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectiveLoader.loadClass(
                            offsetAfter,
                            second,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 50
                        ) as Class<*>).getMethod(text, Int::class.java)
                        cache[-374351133] = method
                    }
                    (method as Method).invoke(null, keys[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                i++
            }
            keys = converted
        }
        // The schedule takes the size of the converted table. The rounds read indexes 0 to 17, so
        // the table needs at least 18 entries for any non-empty data.
        val size = keys!!.size
        val schedule = IntArray(size)
        // The same per-entry transform runs again on keyTable. This second result is what gets
        // copied into the schedule.
        var source = keyTable
        if (source != null) {
            val sourceSize = source.size
            val converted = IntArray(sourceSize)
            for (i in 0 until sourceSize) {
                converted[i] = try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-374351133]
                    if (method == null) {
                        val first = ViewConfiguration.getGlobalActionKeyTimeout().sign - 1
                        val second = (41506 - View.resolveSize(0, 0)).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectiveLoader.loadClass(
                            first,
                            second,
                            49 - packedPosition.sign
                        ) as Class<*>).getMethod(text, Int::class.java)
                        cache[-374351133] = method
                    }
                    (method as Method).invoke(null, source[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = converted
        }
        // The copy uses size from the first pass, and both passes map the same keyTable
        // one-to-one, so the lengths match.
        System.arraycopy(source, 0, schedule, 0, size)
        cipher.index = 0
        while (cipher.index < data.size) {
            val position = cipher.index
            val word = data[position]
            // Each word splits into two 16-bit halves. For example, 0x12345678 gives 0x1234 and
            // 0x5678, and toChar keeps the low bits whatever the sign.
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            // The block also reads data[position + 1], so every block needs a following word.
            block[2] = (data[position + 1] shr 16).toChar()
            block[3] = data[position + 1].toChar()
            // Recombining the halves rebuilds the original words: (0x1234 shl 16) + 0x5678 =
            // 0x12345678.
            cipher.left = (block[0].code shl 16) + block[1].code
            cipher.right = (block[2].code shl 16) + block[3].code
            // mixKeys is applied to the schedule before the rounds of each block and again after
            // them.
            BlockCipher.mixKeys(schedule)
            // Each round xors left with its subkey and runs BlockCipher.round on the result. A
            // reflected method combines that result with the cipher state, then the halves swap.
            for (round in 0 until 16) {
                cipher.left = cipher.left xor schedule[round]
                val mixed = BlockCipher.round(cipher.left)
                val result = try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-952944945]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getLongPressTimeout() shr 16,
                            (41506 - (android.os.Process.myPid() shr 22)).toChar(),
                            50 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>).getMethod(
                            StringUtil2.decodeStringSecure(""),
                            Any::class.java, Int::class.java, Any::class.java, Any::class.java
                        )
                        cache[-952944945] = method
                    }
                    (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cipher.left = cipher.right
                cipher.right = result
            }
            val left = cipher.left
            val right = cipher.right
            // After 16 rounds, subkeys 16 and 17 are xored in and the halves cross over: left
            // becomes the new right, and right becomes the new left.
            val newRight = left xor schedule[16]
            cipher.right = newRight
            val newLeft = right xor schedule[17]
            cipher.left = newLeft
            // ushr splits negative words cleanly. For example, 0xFFFF0001 gives 0xFFFF and 0x0001.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlockCipher.mixKeys(schedule)
            // The output offset is twice the cipher index. When the index steps by two per block,
            // offsets 0, 4, 8 and so on fill the output exactly.
            val offset = cipher.index * 2
            output[offset] = block[0]
            output[offset + 1] = block[1]
            output[offset + 2] = block[2]
            output[offset + 3] = block[3]
            // Advances the cipher to the next block.
            try {
                val cache = ReflectiveLoader.methodCache
                // The cipher index advances only through this reflected method. The while
                // condition depends on it to finish.
                var method = cache[1102413033]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val complexFloat = TypedValue.complexToFloat(0)
                    method = (ReflectiveLoader.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 1,
                        ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 41506).toChar(),
                        50 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1102413033] = method
                }
                (method as Method).invoke(null, cipher, cipher)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept. length must not exceed data.size * 2, or the
        // String constructor throws.
        return String(output, 0, length)
    }
}
