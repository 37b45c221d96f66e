package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardFactory
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.settings.SessionInfo
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.reflect.Method

internal object DeviceSessionManager : DeviceSession {

    private var keySeed: Long = -2563782790294253083L
    private var encodedBytes: ByteArray? = null
    private var encodedChars = charArrayOf()
    private var byteMask = 0

    // Parity counters checked by the control-flow branches below.
    private var stateA = 0
    private var stateB = 1
    private var rotation = 0
    private var nextSlot = 1

    private lateinit var registrationRequest: SessionInfo

    @Volatile
    private var registered: Boolean = false

    private var expiryJob: Job? = null

    @JvmStatic
    lateinit var sessionService: CardEventListener
        private set

    private lateinit var callback: CardCallback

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

    private fun createSessionService(): CardEventListener {
        val slot = nextSlot + 57
        rotation = slot % 128
        val parity = slot % 2
        return if (!(parity != 0)) {
            DisplayCardFactory.createCard(
                SessionDataHolder.getEnvironmentConfiguration(),
                SessionDataHolder.getHttpConfiguration(),
                callback
            )
        } else {
            SessionDataHolder.getEnvironmentConfiguration()
            SessionDataHolder.getHttpConfiguration()
            throw NullPointerException()
        }
    }

    override val isTokenActive: Boolean
        get() {
            val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28
            val secureText = StringDecoder.decodeStringSecure("20460")
            val key = (MotionEvent.axisFromString(secureText) + 42008).toChar()
            val offset = MotionEvent.axisFromString(secureText) + 96
            val decoded = arrayOfNulls<Any>(1)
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

    @Synchronized
    suspend fun register(
        environmentConfiguration: EnvironmentConfiguration,
        httpConfiguration: HttpConfiguration,
        sessionInfo: SessionInfo,
        listener: SessionTimeoutListener?
    ) {
        SessionDataHolder.configure(environmentConfiguration, httpConfiguration)
        this.registrationRequest = sessionInfo
        sessionInfo.ensureFreshToken()
        callback = DeviceAuthCallback(sessionInfo, listener)
        sessionService = createSessionService()
        registered = true

        if (sessionInfo.isProvisioned) {
            val length = Color.blue(0) + 36
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val key = (11214 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            val offset = 1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val decoded = arrayOfNulls<Any>(1)
            decodeString(length, key, offset, decoded)
            Logger.log((decoded[0] as String).intern())
            sessionService.submitCard(
                sessionInfo.accountId!!,
                sessionInfo.sessionToken!!,
                sessionInfo.clientId!!,
                sessionInfo.manufacturer!!
            )
            val slot = nextSlot + 39
            rotation = slot % 128
            val parity = slot % 2
            return
        }

        Logger.log(
            "mepAnalytics registerDevice request to DMS " + SessionDataHolder.getEnvironmentConfiguration().baseUrl
        )
        sessionService.updateCard(sessionInfo.deviceModel)
    }

    fun startExpiry(expiryMillis: Long) {
        scheduleExpiry(expiryMillis, SessionStartAction())
        val slot = nextSlot + 49
        rotation = slot % 128
        val parity = slot % 2
    }

    fun tryRefresh(): Boolean {
        var refreshed = true
        val secureText = StringDecoder.decodeStringSecure("20461")
        try {
            val info = registrationRequest
            val token: ExpiringToken? = info.cryptoRecord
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
                val service = sessionService
                service.callback = null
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

        expiryJob = CoroutineScope(Dispatchers.IO).launch {
            delay(expiryMillis)
            refresher.onTokenExpired()
        }
        val slot = nextSlot + 19
        rotation = slot % 128
        val parity = slot % 2
        if (parity != 0) {
            val divide = 58 / 0
        }
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        byteMask = 127
    }

    private fun initEncodedChars() {
        encodedChars = charArrayOf()
        keySeed = -2563782790294253083L
    }

    // Rebuilds an obfuscated string from encodedChars through reflectively resolved helper
    // methods and stores it in callerParam[0].
    private fun decodeString(length: Int, seedHigh: Char, seedLow: Int, callerParam: Array<Any?>) {
        val counter = Counter()
        val decoded = LongArray(length)
        counter.count = 0
        val slot = stateB + 23
        stateA = slot % 128
        val parity = slot % 2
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
                        out[position] = decoded[position].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = counter
                            args[0] = counter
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
        var b = offset * 4 + 112
        var i = length + 4
        val source = encodedBytes
        val chunkLength = 1 - shift * 2
        val chunk = ByteArray(chunkLength)
        val last = chunkLength - 1
        var position: Int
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
                callerParam[0] = String(chunk, Charsets.ISO_8859_1)
                return
            }
            val next = source!![i]
            position++
            b += -next
        }
    }
}
