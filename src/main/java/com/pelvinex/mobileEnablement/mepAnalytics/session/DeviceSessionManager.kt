/*
 * Registers a device with a card service and then keeps a timer that later dismisses the session.
 * register stores the shared configuration in SessionDataHolder and keeps the SessionInfo. It
 * builds a DeviceAuthCallback and then a CardEventListener from DisplayCardFactory, and either
 * submits the device identifiers or sends a registration request with the device model. The
 * service then reports back through DeviceAuthCallback, which starts the expiry timer, clears the
 * registered flag, or launches a SessionRefreshJob. scheduleExpiry cancels the tracked job and
 * launches a coroutine that waits and then calls a SessionLifecycle; SessionStartAction uses that
 * to dismiss the service. Log text is built at run time by private decode helpers that look up
 * their steps reflectively and cache each Method in ResourceLoader.methodCache; register must run
 * first, because sessionService and registrationRequest are lateinit.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardFactory
import com.pelvinex.mobileEnablement.displayCard.crypto.CharSlot
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.settings.SessionInfo
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object DeviceSessionManager : DeviceSession {

    /**
     * Seed passed as the third argument to the reflected mixing step in decodeString;
     * initEncodedChars sets it back to this same value.
     */
    private var keySeed: Long = -2563782790294253083L
    /**
     * Byte source read by decodeChunk; initEncodedBytes replaces the null start value with an
     * array before any decode runs.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Character source that decodeString reads at seedLow + index, so every call needs seedLow +
     * length - 1 to be a valid index here.
     */
    private var encodedChars = charArrayOf()
    private var byteMask = 0

    // Parity counters checked by the control-flow branches below.
    private var stateA = 0
    private var stateB = 1
    /**
     * rotation and nextSlot are stepped modulo 128 on the public paths, while stateA and stateB
     * are stepped only inside decodeString; none of them feeds a returned value except through the
     * parity checks.
     */
    private var rotation = 0
    private var nextSlot = 1

    /**
     * Set only by register; if tryRefresh reads it before register has run, the
     * UninitializedPropertyAccessException is a RuntimeException, so tryRefresh's catch turns it
     * into a false result.
     */
    private lateinit var registrationRequest: SessionInfo

    @Volatile
    private var registered: Boolean = false

    /**
     * Holds only the job from the latest scheduleExpiry call and stays null until the first one;
     * cancelExpiry cancels the job but keeps the reference, so isTokenActive then reads isActive
     * as false.
     */
    private var expiryJob: Job? = null

    /**
     * Assigned only inside register, through createSessionService; the private setter lets other
     * code read it but not replace it, and reading it before register throws.
     */
    @JvmStatic
    lateinit var sessionService: CardEventListener
        private set

    /**
     * The DeviceAuthCallback that register builds; createSessionService hands it to
     * DisplayCardFactory, so it must be assigned before that call.
     */
    private lateinit var callback: CardCallback

    /**
     * Runs once, on first access to the object, so both encoded sources exist before any property
     * getter or method can call decodeString.
     */
    init {
        initEncodedBytes()
        initEncodedChars()

        val slot = nextSlot + 17
        rotation = slot % 128
        val parity = slot % 2
    }

    var isRegistered: Boolean
        get() {
            val slot = nextSlot + 27
            rotation = slot % 128
            val parity = slot % 2
            val result = registered
            val slot2 = nextSlot + 75
            rotation = slot2 % 128
            val parity2 = slot2 % 2
            return if (parity2 == 0) result else run {
                throw NullPointerException()
            }
        }
        @JvmStatic
        set(value) {
            val slot = nextSlot + 91
            rotation = slot % 128
            val parity = slot % 2
            registered = value
            val slot2 = rotation + 61
            nextSlot = slot2 % 128
            val parity2 = slot2 % 2
            if (parity2 != 0) {
            } else {
                throw NullPointerException()
            }
        }

    /**
     * Reads SessionDataHolder's two configurations and the callback field, so
     * SessionDataHolder.configure and the callback assignment must both come first, as they do in
     * register.
     */
    private fun createSessionService(): CardEventListener {
        val slot = nextSlot + 57
        rotation = slot % 128
        val parity = slot % 2
        return if (!(parity != 0)) {
            DisplayCardFactory.createCard(
                SessionDataHolder.environmentConfiguration,
                SessionDataHolder.httpConfiguration,
                callback
            )
        } else {
            SessionDataHolder.environmentConfiguration
            SessionDataHolder.httpConfiguration
            throw NullPointerException()
        }
    }

    /**
     * Logs a built message, then reports whether an expiry job exists and is still active. It
     * returns false when no job has been scheduled. For example, after scheduleExpiry(60000) and
     * before the minute has passed it returns true; after cancelExpiry or after the job finishes
     * it returns false.
     */
    override val isTokenActive: Boolean
        get() {
            val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28
            val secureText = StringDecoder.decodeStringSecure("20460")
            val key = (MotionEvent.axisFromString(secureText) + 42008).toChar()
            val offset = MotionEvent.axisFromString(secureText) + 96
            val decoded = arrayOfNulls<Any>(1)
            // decodeString returns nothing and writes its result into decoded[0]; the cast on the
            // next line depends on that slot having been filled.
            decodeString(length, key, offset, decoded)
            Logger.log((decoded[0] as String).intern())
            val job = expiryJob
            return if (!(job == null)) {
                val slot = rotation + 59
                nextSlot = slot % 128
                val parity = slot % 2
                Logger.log("mepAnalytics A job exists for tracking expiry token : " + job.isActive)
                job.isActive
            } else {
                val slot = nextSlot + 91
                rotation = slot % 128
                val parity = slot % 2
                false
            }
        }

    /**
     * The order matters: configure first, because createSessionService reads SessionDataHolder;
     * refresh sessionInfo before wrapping it in the callback; and set registered only after the
     * service exists, just before the first request goes out.
     */
    suspend fun register(
        environmentConfiguration: EnvironmentConfiguration,
        httpConfiguration: HttpConfiguration,
        sessionInfo: SessionInfo,
        listener: SessionCallback?
    ) {
        SessionDataHolder.configure(environmentConfiguration, httpConfiguration)
        this.registrationRequest = sessionInfo
        sessionInfo.refresh()
        callback = DeviceAuthCallback(sessionInfo, listener)
        sessionService = createSessionService()
        registered = true

        // With identifiers present, the four values go to submitCard and the method returns
        // without sending a registration request. Each !! throws NullPointerException if its
        // getter returns null, even though hasIdentifiers was true.
        if (sessionInfo.hasIdentifiers()) {
            val length = Color.blue(0) + 36
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val key = (11214 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            val offset = 1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val decoded = arrayOfNulls<Any>(1)
            decodeString(length, key, offset, decoded)
            Logger.log((decoded[0] as String).intern())
            sessionService.submitCard(
                sessionInfo.getAccountId()!!,
                sessionInfo.getSessionToken()!!,
                sessionInfo.getClientId()!!,
                sessionInfo.getManufacturer()!!,
                null,
                true
            )
            val slot = nextSlot + 39
            rotation = slot % 128
            val parity = slot % 2
            return
        }

        // Without identifiers, the method logs the base URL and asks the service to register the
        // device by model; a null device model throws at the !!.
        Logger.log(
            "mepAnalytics registerDevice request to DMS " + SessionDataHolder.environmentConfiguration.baseUrl
        )
        // registered stays true after this call; it is cleared later only by a service callback
        // that sets it to false.
        sessionService.updateCard(sessionInfo.getDeviceModel()!!, null)
    }

    /**
     * Schedules a SessionStartAction, so when the delay ends the service is dismissed; any job
     * that scheduleExpiry still tracks is cancelled first.
     */
    fun startExpiry(expiryMillis: Long) {
        scheduleExpiry(expiryMillis, SessionStartAction())
        val slot = nextSlot + 49
        rotation = slot % 128
        val parity = slot % 2
    }

    /**
     * Returns true while the stored token's expiresAt lies in the future. Otherwise it clears the
     * service callback and returns false. A missing token counts as expiresAt 0, which is always
     * in the past. For example, expiresAt = now + 5000 gives a difference of 5000, which is
     * greater than 0, so the result is true; any exception in between gives false.
     */
    fun tryRefresh(): Boolean {
        var refreshed = true
        val secureText = StringDecoder.decodeStringSecure("20461")
        try {
            val info = registrationRequest
            val token: ExpiringToken? = info.getCryptoRecord()
            val expiresAt: Long
            if (token == null) {
                expiresAt = 0L
            } else {
                val slot = nextSlot + 73
                rotation = slot % 128
                val parity = slot % 2
                if (parity == 0) {
                    expiresAt = token.expiresAt
                } else {
                    token.expiresAt
                    throw NullPointerException()
                }
            }
            // The comparison uses the wall clock, so expiresAt is taken as epoch milliseconds; an
            // expiry exactly equal to now counts as expired.
            if (expiresAt - System.currentTimeMillis() > 0L) {
                val length = 52 - View.resolveSize(0, 0)
                val key = View.MeasureSpec.getMode(0).toChar()
                val offset = MotionEvent.axisFromString(secureText) + 124
                val decoded = arrayOfNulls<Any>(1)
                decodeString(length, key, offset, decoded)
                Logger.log((decoded[0] as String).intern())
            } else {
                val length = 54 - Color.green(0)
                val key = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                val maxVolume = AudioTrack.getMaxVolume()
                val offset = 176 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val decoded = arrayOfNulls<Any>(1)
                decodeString(length, key, offset, decoded)
                Logger.log((decoded[0] as String).intern())
                // When the token has expired, null is passed to setCallback on the service before
                // false is returned.
                val service = sessionService
                service.setCallback(null)
                refreshed = false
            }
            return refreshed
        } catch (e: Exception) {
            val length = -16777163 - Color.rgb(0, 0, 0)
            val complexToFloat = TypedValue.complexToFloat(0)
            val key = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val offset = 230 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
            val decoded = arrayOfNulls<Any>(1)
            decodeString(length, key, offset, decoded)
            Logger.log((decoded[0] as String).intern())
            return false
        }
    }

    /**
     * Acts only when isTokenActive is true, which also logs a message. It cancels the job but
     * keeps expiryJob pointing to it, so later checks see an inactive job and do not reach this
     * branch.
     */
    override fun cancelExpiry() {
        val slot = rotation + 39
        nextSlot = slot % 128
        val parity = slot % 2
        if (isTokenActive) {
            val alpha = Color.alpha(0)
            val key = Color.argb(0, 0, 0, 0).toChar()
            val offset = 66 - TextUtils.getOffsetBefore("", 0)
            val decoded = arrayOfNulls<Any>(1)
            decodeString(29 - alpha, key, offset, decoded)
            Logger.log((decoded[0] as String).intern())
            val job = expiryJob
            if (job != null) {
                job.cancel()
            } else {
                val slot3 = nextSlot + 35
                rotation = slot3 % 128
                val parity3 = slot3 % 2
            }
        }
    }

    /**
     * Cancels the tracked job first, so only the job from this call remains tracked. It then
     * launches a new coroutine on Dispatchers.IO that waits expiryMillis and calls
     * refresher.startSession.
     */
    override fun scheduleExpiry(
        expiryMillis: Long,
        refresher: SessionLifecycle
    ) {
        val secureText = StringDecoder.decodeStringSecure("20462")
        val length = (ViewConfiguration.getScrollBarSize() shr 8) + 30
        val key = (56518 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
        val offset = 36 - TextUtils.indexOf(secureText, secureText, 0, 0)
        val decoded = arrayOfNulls<Any>(1)
        decodeString(length, key, offset, decoded)
        Logger.log((decoded[0] as String).intern())
        cancelExpiry()

        // Each call makes a new CoroutineScope that no lifecycle owns, so cancelExpiry is the only
        // way to stop the job early. delay returns at once for zero or negative values, so
        // expiryMillis = 0 runs startSession right away.
        expiryJob = CoroutineScope(Dispatchers.IO).launch {
            delay(expiryMillis)
            refresher.startSession()
        }
        val slot = nextSlot + 19
        rotation = slot % 128
        val parity = slot % 2
        if (parity != 0) {
            val divide = 58 / 0
        }
    }

    /**
     * Gives decodeChunk a non-null source array and sets byteMask; called once from init.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        byteMask = 127
    }

    /**
     * Resets the character source and keySeed together, so decodeString always starts from the
     * same seed.
     */
    private fun initEncodedChars() {
        encodedChars = charArrayOf()
        keySeed = -2563782790294253083L
    }

    // Rebuilds an obfuscated string from encodedChars through reflectively resolved helper
    // methods and stores it in callerParam[0].
    private fun decodeString(length: Int, seedHigh: Char, seedLow: Int, callerParam: Array<Any?>) {
        // The first loop fills one Long per output position: it maps the encoded char's code
        // through one cached method and mixes the result with the position, keySeed and seedHigh
        // through a second. The second loop turns each Long into a char and returns the String
        // through callerParam[0].
        val counter = Counter()
        val decoded = LongArray(length)
        counter.count = 0
        val slot = stateB + 23
        stateA = slot % 128
        val parity = slot % 2
        // The loop ends only when counter.count reaches length. counter.count changes only inside
        // the reflected call stored under -2015086892, so that call must advance it for decoding
        // to finish.
        while (true) {
            val index = counter.count
            val secureText = StringDecoder.decodeStringSecure("20458")
            if (index >= length) {
                val out = CharArray(length)
                counter.count = 0
                while (true) {
                    val position = counter.count
                    if (position >= length) {
                        val text = String(out)
                        val slot3 = stateA + 77
                        stateB = slot3 % 128
                        val parity3 = slot3 % 2
                        callerParam[0] = text
                        return
                    }
                    val slot2 = stateB + 113
                    stateA = slot2 % 128
                    if (slot2 % 2 == 0) {
                        // toInt().toChar() keeps only the low 16 bits, so a stored value of
                        // 0x10041 gives the char with code 0x0041.
                        out[position] = decoded[position].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = counter
                            args[0] = counter
                            // Three call sites share the cache key -2015086892, so whichever runs
                            // first loads the class and method and the others reuse that Method.
                            val cache = ResourceLoader.methodCache
                            var method = cache[-2015086892]
                            if (method == null) {
                                val type = ResourceLoader.loadClass(
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                    47 - TextUtils.getOffsetBefore(secureText, 0),
                                    1600 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first - 1).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeChunk(first.toShort(), second.toInt(), (second + 1).toShort(), nameHolder)
                                method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                                cache[-2015086892] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        continue
                    }
                    out[position] = decoded[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val cache = ResourceLoader.methodCache
                        var method = cache[-2015086892]
                        if (method == null) {
                            val charKey = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            val elapsed = SystemClock.elapsedRealtime()
                            val type = ResourceLoader.loadClass(
                                charKey,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 46,
                                1600 - View.resolveSize(0, 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeChunk(first.toShort(), second.toInt(), (second + 1).toShort(), nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            cache[-2015086892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    throw NullPointerException()
                }
            }

            // seedLow picks where this message starts in encodedChars, and index walks it one char
            // per pass.
            val encoded = encodedChars[seedLow + index]
            val cache = ResourceLoader.methodCache
            val mixed = try {
                val args = arrayOf<Any?>(encoded.code)
                var method = cache[-199819749]
                if (method == null) {
                    val charKey = (android.os.Process.myTid() shr 22).toChar()
                    val elapsed = SystemClock.elapsedRealtime()
                    method = (ResourceLoader.loadClass(
                        charKey,
                        48 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                        (ViewConfiguration.getTouchSlop() shr 8) + 1977
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-199819749] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // The current position goes to the mixing step as a long, so the same encoded char
            // gives a different value at each position.
            val position = counter.count.toLong()
            val seed = keySeed
            val mixedValue = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = seedHigh.code
                args[2] = seed
                args[1] = position
                args[0] = mixed
                var method = cache[-1469327076]
                if (method == null) {
                    val type = ResourceLoader.loadClass(
                        (18398 - TextUtils.getCapsMode(secureText, 0, 0)).toChar(),
                        47 - KeyEvent.normalizeMetaState(0),
                        TextUtils.indexOf(secureText, '0', 0) + 2211
                    ) as Class<*>
                    val name = StringDecoder.decodeStringSecure("20459")
                    val types = arrayOfNulls<Class<*>>(4)
                    val longType = Long::class.javaPrimitiveType
                    types[0] = longType
                    types[1] = longType
                    types[2] = longType
                    types[3] = Int::class.javaPrimitiveType
                    // The method is found by a name from StringDecoder and the exact parameter
                    // list (long, long, long, int); the argument array must keep that order.
                    method = type.getMethod(name, *types)
                    cache[-1469327076] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Each slot is written once, at the index read before the counter advances, so every
            // slot from 0 to length - 1 is filled before the output loop reads it.
            decoded[index] = mixedValue

            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = counter
                args[0] = counter
                var method = cache[-2015086892]
                if (method == null) {
                    val charKey = View.MeasureSpec.getSize(0).toChar()
                    val uptime = SystemClock.uptimeMillis()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = ResourceLoader.loadClass(
                        charKey,
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 46,
                        1600 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeChunk(first.toShort(), second.toInt(), (second + 1).toShort(), nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[-2015086892] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }

    // Builds a short name from encodedBytes and stores it in callerParam[0].
    private fun decodeChunk(offset: Short, length: Int, shift: Short, callerParam: Array<Any?>) {
        // The output has 1 - shift * 2 bytes, so the callers here, which pass shift 0, get a
        // single byte. The loop writes that byte and returns before it reads source, so the source
        // index starting at length + 4 is never used for them.
        var b = offset * 4 + 112
        var i = length + 4
        val source = encodedBytes
        val chunkLength = 1 - shift * 2
        val chunk = ByteArray(chunkLength)
        val last = chunkLength - 1
        var position: Int
        // With a null source, the start byte is reduced by the starting index; the source is
        // dereferenced only when more than one byte has to be built.
        if (source == null) {
            b += -i
            position = 0
        } else {
            position = 0
        }
        while (true) {
            chunk[position] = b.toByte()
            i++
            if (position == last) {
                // ISO_8859_1 maps each byte to the char with the same value, so the name keeps
                // exactly chunkLength characters.
                callerParam[0] = String(chunk, Charsets.ISO_8859_1)
                return
            }
            val next = source!![i]
            position++
            b += -next
        }
    }

    /**
     * The delayed action that DeviceSessionManager hands to scheduleExpiry; startSession dismisses
     * the service, and endSession only steps the companion counters.
     */
    class SessionStartAction internal constructor() : SessionLifecycle {

        override suspend fun startSession() {
            // Steps a counter only; the log message is built next from platform-derived values.
            callTicks = (callParity + 7) % 128
            val complexToFloat = TypedValue.complexToFloat(0)
            val seed = (30785 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
            val length = PointF.length(0.0f, 0.0f)
            val offset = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 22781452
            val out = arrayOfNulls<Any>(1)
            // With six arguments this call resolves to the companion's decodeString, not the outer
            // object's four-argument one.
            decodeString(
                seed,
                StringDecoder.decodeStringSecure(""),
                "",
                StringDecoder.decodeStringSecure(""),
                offset,
                out
            )
            Logger.log((out[0] as String).intern())
            // Needs register to have assigned sessionService; the call runs on the IO coroutine
            // launched by scheduleExpiry.
            sessionService.dismiss()
        }

        override suspend fun endSession() {
            // Changes only callParity and so has no effect on the service or on the registration
            // state.
            val step = callTicks + 3
            callParity = step % 128
            if (step % 2 == 0) {
                // Not reached while callTicks stays even.
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 89 / 0
            }
            callParity = (callTicks + 3) % 128
        }

        companion object {
            /**
             * XORed with keyLong, keyInt and keyChar in decodeString to give the three constant
             * terms applied to every output char.
             */
            private const val KEY_MASK = -0x2450D9D2BD9C7A76L

            /** Byte table read by [decodeBytes]. */
            @JvmField
            var byteTable: ByteArray? = null

            @JvmField
            var byteTableShift: Int = 0

            // Bookkeeping counters; they only feed each other and the guard in endSession.
            private var decodeTicks = 0
            private var decodeParity = 1
            private var callTicks = 0
            private var callParity = 1

            /**
             * Key terms used only in decodeString's final XOR, each combined with KEY_MASK first.
             */
            private var keyLong = -2616830882649766518L
            private var keyInt = 1113818506
            private var keyChar = '\u0d13'

            /**
             * Fills byteTable once, when the companion is first used, before decodeBytes can read
             * it.
             */
            init {
                initTable()
            }

            /**
             * Resets byteTable to an array and byteTableShift to 45; init is its caller here.
             */
            internal fun initTable() {
                byteTable = byteArrayOf()
                byteTableShift = 45
            }

            /**
             * Decodes an obfuscated string into out[0]; the mixing steps are
             * looked up reflectively and cached in [ResourceLoader.methodCache].
             */
            private fun decodeString(c: Char, one: String, two: String, three: String, md: Int, out: Array<Any?>) {
                // v1 is a working copy of three and v2 a copy of one. Their first and third chars
                // are altered before use, so three needs at least one char and one at least three,
                // or the array access throws. The output has as many chars as two.
                val str1 = three.toCharArray()
                decodeParity = (decodeTicks + 71) % 128
                val str2 = two.toCharArray()
                decodeParity = (decodeTicks + 117) % 128
                val str3 = one.toCharArray()
                val box = CharSlot()

                val v1 = CharArray(str1.size)
                val v2 = CharArray(str3.size)

                System.arraycopy(str1, 0, v1, 0, v1.size)
                System.arraycopy(str3, 0, v2, 0, v2.size)

                v1[0] = (v1[0].code xor c.code).toChar()
                v2[2] = v2[2] + md

                val decoded = CharArray(str2.size)

                // box.rootBounds is the output position; it is advanced only at the end of each
                // pass, so each pass produces exactly one char.
                box.rootBounds = 0

                while (box.rootBounds < str2.size) {
                    val cache = ResourceLoader.methodCache
                    var lookup = cache[-1035726745]
                    val s1 = StringDecoder.decodeStringSecure("")
                    // h1 and h2 come from reflected calls that read box; they serve as indexes
                    // into v2 and v1, so they must fall inside those arrays.
                    val h1 = try {
                        if (lookup == null) {
                            val ch = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 11519).toChar()
                            val cls = ResourceLoader.resolveObject(
                                ch,
                                SystemClock.elapsedRealtime().compareTo(0L) + 47,
                                TextUtils.lastIndexOf(s1, '0', 0, 0) + 1789
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            lookup = cls.getMethod(name[0] as String, Any::class.java)
                            cache[-1035726745] = lookup
                        }
                        (lookup as Method).invoke(null, box) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val h2 = try {
                        var lookup2 = cache[-441344094]
                        if (lookup2 == null) {
                            val ch = (551 - TextUtils.indexOf(s1, s1, 0, 0)).toChar()
                            lookup2 = (ResourceLoader.resolveObject(
                                ch,
                                48 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                1930 - View.combineMeasuredStates(0, 0)
                            ) as Class<*>).getMethod("", Any::class.java)
                            cache[-441344094] = lookup2
                        }
                        (lookup2 as Method).invoke(null, box) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    // The index cycles over the first four chars of v1 (position 5 uses index 1),
                    // and 32718 scales the char code before it goes to the update call.
                    val k1 = v1[box.rootBounds % 4].code * 32718
                    val k2 = v2[h1].code

                    try {
                        val args = arrayOf<Any?>(box, k1, k2)
                        var lookup3 = cache[2046300029]
                        if (lookup3 == null) {
                            val ch = View.MeasureSpec.getSize(0).toChar()
                            lookup3 = (ResourceLoader.resolveObject(
                                ch,
                                48 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                                ViewConfiguration.getPressedStateDuration() shr 16
                            ) as Class<*>).getMethod(
                                StringDecoder.decodeStringSecure(""),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2046300029] = lookup3
                        }
                        (lookup3 as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val l1 = v1[h2].code * 32718
                    val l2 = v2[h1].code

                    val idx = try {
                        var lookup4 = cache[-1952208969]
                        if (lookup4 == null) {
                            val ch = (25003 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                            lookup4 = (ResourceLoader.resolveObject(
                                ch,
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 47,
                                TextUtils.indexOf(s1, s1, 0) + 2070
                            ) as Class<*>).getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1952208969] = lookup4
                        }
                        (lookup4 as Method).invoke(null, l1, l2) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    // The returned char replaces v2[h2], and v1[h2] takes box.widgetBounds as set
                    // by the calls above, so later positions read state changed by earlier ones.
                    v2[h2] = idx
                    v1[h2] = box.widgetBounds
                    val current = v1[h2]

                    val position = box.rootBounds
                    // The char at this position of two is XORed with the key terms. toInt() keeps
                    // the low 32 bits of the keyInt term and toChar() the low 16 bits of the
                    // keyChar term.
                    val mixed = (current.code xor str2[position].code).toLong() xor (keyLong xor KEY_MASK)
                    val r1 = (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor mixed xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()

                    // Only the low 16 bits of the combined value become the output char.
                    decoded[position] = r1.toInt().toChar()

                    box.rootBounds = position + 1
                }

                out[0] = String(decoded)
            }

            /** Builds a string from [byteTable] into out[0]. */
            private fun decodeBytes(first: Int, second: Byte, third: Int, out: Array<Any?>) {
                // The output has first * 4 + 1 bytes, so the (0, 0, 0) call used for method names
                // gives one byte. That byte is written and returned before table is read.
                var value = second * 3 + 119
                var position = 3 - third * 2
                val length = first * 4 + 1
                val table = byteTable
                val result = ByteArray(length)
                val last = length - 1
                val index: Int
                // With a null table, the start value is replaced by last minus value; table is
                // dereferenced only when more than one byte is built.
                if (table == null) {
                    index = 0
                    value = last + -value
                } else {
                    index = 0
                }
                var current = index
                while (true) {
                    position++
                    result[current] = value.toByte()
                    if (current == last) {
                        // Each byte becomes the char with the same low eight bits.
                        out[0] = String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    val next = table!![position]
                    current++
                    value += -next
                }
            }
        }
    }

    /**
     * Receives the service's result events for one registration. tokenStore is the SessionInfo
     * passed to register, and callback is the optional listener that is told when authentication
     * succeeds.
     */
    internal class DeviceAuthCallback constructor(
        private var tokenStore: SessionInfo,
        private var callback: SessionCallback?
    ) : CardCallback {

        /**
         * On success it starts the expiry timer, using the crypto timestamp as the delay in
         * milliseconds, then clears registered and notifies the listener, in that order.
         */
        override fun onShow(listener: CardEventListener) {
            Logger.log("mepAnalytics " + "deviceAuthenticated")
            startExpiry(tokenStore.getCryptoTimestamp())
            registered = false
            callback?.onAuthenticated()
        }

        /**
         * Error report: logs a built message and clears the registered flag, without starting a
         * timer or notifying the listener.
         */
        override fun onShowWith(listener: CardEventListener, error: DisplayCardError) {
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 37, os)
            Logger.log((os[0] as String).intern())
            registered = false
        }

        /**
         * Starts a SessionRefreshJob with the stored SessionInfo and the reporting listener in a
         * new IO scope, so this method returns without waiting for the refresh.
         */
        override fun onHide(listener: CardEventListener) {
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), TextUtils.indexOf("", "") + 29, os)
            Logger.log((os[0] as String).intern())
            CoroutineScope(Dispatchers.IO).launch {
                SessionRefreshJob(tokenStore, listener).runSuspend(this)
            }
        }

        /**
         * Error report: logs a built message and passes null to the service's setCallback;
         * registered is not changed here.
         */
        override fun onHideWith(listener: CardEventListener, error: DisplayCardError) {
            val text = StringUtil2.decodeStringSecure("20303")
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), TextUtils.indexOf(text, text, 0, 0) + 35, os)
            Logger.log((os[0] as String).intern())
            sessionService.setCallback(null)
        }

        /**
         * Starts the expiry timer again from the crypto timestamp; because scheduleExpiry cancels
         * the tracked job, only the new timer stays tracked.
         */
        override fun onDismiss(listener: CardEventListener) {
            val length = PointF.length(0.0f, 0.0f)
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), 38 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), os)
            Logger.log((os[0] as String).intern())
            startExpiry(tokenStore.getCryptoTimestamp())
        }

        /**
         * Error report: logs a built message and clears the registered flag.
         */
        override fun onDismissWith(listener: CardEventListener, error: DisplayCardError) {
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 39, os)
            Logger.log((os[0] as String).intern())
            registered = false
        }

        companion object {
            const val stringKey = 154

            /**
             * Read by the companion decodeString; each output byte after the first adds the next
             * entry to the running value.
             */
            @JvmField
            val stringTable: ByteArray? = byteArrayOf()

            /**
             * Source for the per-block key: each entry is mapped through the reflected method
             * under 1487449648, and the mapped copy is used in the rounds.
             */
            private val keyTable = intArrayOf()

            // Builds a string from the byte table; used for reflectively looked-up method names.
            private fun decodeString(offset: Int, start: Int, size: Short, out: Array<Any?>) {
                // The output has size * 3 + 1 bytes, so the (0, 0, 0) call gives one byte and
                // returns before reading the table; the index is advanced before each read.
                val table = stringTable
                val length = size * 3 + 1
                var index = 3 - offset * 4
                var value = 66 - start * 4
                val bytes = ByteArray(length)
                var pos: Int
                if (table == null) {
                    value = index + value
                    pos = 0
                } else {
                    pos = 0
                }
                while (true) {
                    val next = pos + 1
                    bytes[pos] = value.toByte()
                    index++
                    if (next == length) {
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    value += table!![index]
                    pos = next
                }
            }

            // Decodes packed int pairs with the mapped key table and stores the first count chars in out[0].
            private fun decodeValues(values: IntArray, count: Int, out: Array<Any?>) {
                val cipher = CipherWords()
                // chars holds one 64-bit block as four 16-bit parts: two per int, high half first.
                val chars = CharArray(4)
                val result = CharArray(2 * values.size)
                var keyArr = keyTable
                val text = StringUtil2.decodeStringSecure("20300")
                run {
                    val mappedKey = IntArray(keyArr.size)
                    for (index in keyArr.indices) {
                        val mapped: Int
                        try {
                            val args = arrayOf<Any?>(keyArr[index])
                            val cache = ResourceLoader.methodCache
                            var method = cache[1487449648]
                            if (method == null) {
                                val tag = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ResourceLoader.loadClass(tag,
                                    47 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    TextUtils.indexOf(text, '0') + 2165) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType)
                                cache[1487449648] = method
                            }
                            mapped = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mappedKey[index] = mapped
                    }
                    keyArr = mappedKey
                }
                // reversedKey gets the mapped copy from the second pass, and the rounds read every
                // block's key entries from it.
                val reversedKey = IntArray(keyArr.size)
                keyArr = keyTable
                run {
                    val rev = IntArray(keyArr.size)
                    var i = 0
                    while (i < rev.size) {
                        val mapped: Int
                        try {
                            val args = arrayOf<Any?>(keyArr[i])
                            val cache = ResourceLoader.methodCache
                            var method = cache[1487449648]
                            if (method == null) {
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val uptimeMillis = SystemClock.uptimeMillis()
                                method = (ResourceLoader.loadClass(
                                    (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                                    47 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                    TextUtils.getCapsMode(text, 0, 0) + 2164) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType)
                                cache[1487449648] = method
                            }
                            mapped = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        rev[i] = mapped
                        i++
                    }
                    keyArr = rev
                }
                System.arraycopy(keyArr, 0, reversedKey, 0, reversedKey.size)
                cipher.position = 0

                // The loop ends only when cipher.position reaches values.size, and cipher.position
                // is changed only by the reflected call at the end of each block.
                while (true) {
                    if (cipher.position >= values.size) {
                        out[0] = String(result, 0, count)
                        break
                    }
                    // Each block takes values[position] and values[position + 1], so values needs
                    // an entry after every position the loop reaches.
                    chars[0] = (values[cipher.position] ushr 16).toChar()
                    chars[1] = values[cipher.position].toChar()
                    chars[2] = (values[cipher.position + 1] ushr 16).toChar()
                    chars[3] = values[cipher.position + 1].toChar()
                    cipher.word1 = (chars[0].code shl 16) + chars[1].code
                    cipher.word0 = (chars[2].code shl 16) + chars[3].code
                    // reverseWords runs once before the rounds and once after, on the same array,
                    // so both calls bracket each block.
                    CipherWords.reverseWords(reversedKey)

                    var i = 0

                    // Sixteen rounds: each XORs word1 with key entry i, mixes it through tableMix
                    // and the reflected step, and moves the halves so the old word0 becomes word1.
                    // The key therefore needs at least eighteen entries, counting the two used
                    // after the loop.
                    while (i < 16) {
                        cipher.word1 = cipher.word1.xor(reversedKey[i])
                        val tableValue = CipherWords.tableMix(cipher.word1)
                        val mixed: Int
                        try {
                            val args = arrayOf<Any?>(cipher, tableValue, cipher, cipher)
                            val cache = ResourceLoader.methodCache
                            var method = cache[-554022626]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                method = (ResourceLoader.loadClass(
                                    (55409 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 47,
                                    Color.argb(0, 0, 0, 0) + 2117) as Class<*>)
                                    .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                cache[-554022626] = method
                            }
                            mixed = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        cipher.word1 = cipher.word0
                        cipher.word0 = mixed
                        i++
                    }
                    // After the rounds the halves are swapped back and XORed with key entries 16
                    // and 17, giving the output block.
                    val left = cipher.word1
                    val right = cipher.word0
                    val newRight = left.xor(reversedKey[16])
                    cipher.word0 = newRight
                    val newLeft = right.xor(reversedKey[17])
                    cipher.word1 = newLeft
                    chars[0] = (newLeft ushr 16).toChar()
                    chars[1] = newLeft.toChar()
                    chars[2] = (newRight ushr 16).toChar()
                    chars[3] = newRight.toChar()
                    CipherWords.reverseWords(reversedKey)

                    // A block fills four chars starting at 2 * position, so blocks sit side by
                    // side only when the position advances by two; count must not exceed
                    // result.size when the string is built.
                    result[2 * cipher.position] = chars[0]
                    result[2 * cipher.position + 1] = chars[1]
                    result[2 * cipher.position + 2] = chars[2]
                    result[2 * cipher.position + 3] = chars[3]
                    try {
                        val args = arrayOf<Any?>(cipher, cipher)
                        val cache = ResourceLoader.methodCache
                        var method = cache[376521775]
                        if (method == null) {
                            val tag = (ExpandableListView.getPackedPositionType(0L) + 55239).toChar()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val stepClass = ResourceLoader.loadClass(tag,
                                47 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                1554 - KeyEvent.keyCodeFromString(text)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            // The method name for the advance step comes from the companion
                            // decodeString, and the method is cached under 376521775 so the name
                            // is built only once.
                            decodeString(0, 0, 0, nameOut)
                            method = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[376521775] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

        }
    }
}
