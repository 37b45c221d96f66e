/*
 * Initializes the in-app core's session and runs its timer. Its private task starts an in-app session
 * once a token lifetime has elapsed: it converts the lifetime
 * from seconds to milliseconds, suspends the calling coroutine for that long, logs the expiry time
 * and then calls the session controller.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.al.AppDeviceInfo
import com.pelvinex.mobileEnablement.displayCard.api.CardSession
import com.pelvinex.mobileEnablement.displayCard.api.NonceResultHandler
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardFactory
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.cipher.PairCursor
import com.pelvinex.mobileEnablement.displayCard.config.InstantAppCheck
import com.pelvinex.mobileEnablement.displayCard.decrypt.AppInfo
import com.pelvinex.mobileEnablement.displayCard.errors.ErrorMapper
import com.pelvinex.mobileEnablement.displayCard.factory.ServiceFactory
import com.pelvinex.mobileEnablement.displayCard.keystore.KeyStoreManager
import com.pelvinex.mobileEnablement.displayCard.nonce.EngineFactory
import com.pelvinex.mobileEnablement.displayCard.prefs.EncryptedPreferencesStorage
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import com.pelvinex.mobileEnablement.dms.security.SecureKeyState
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.storage.StorageProvider
import app.strings.StringDecoder
import app.strings.StringUtil2
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object InAppCoreInitializer : InitializerApi {

    // Tables and keys used by the string decoders at the end of this object
    private val nameTable: ByteArray? = byteArrayOf()
    private val encodedData = charArrayOf()
    private val streamKey = -6836547399868631010L
    private val roundKeySecond = '\uf48e'
    private val mixKeyFirst = '\u4d86'
    private val roundKeyFirst = '\ua5d3'
    private val mixKeySecond = '\ua09f'

    lateinit var callback: CardEventListener
    private lateinit var nonceHandler: NonceResultHandler
    lateinit var engine: CardSession
    lateinit var observer: CardCallback
    private lateinit var credentials: CardStorage

    private var job: Job? = null
    var enabled: Boolean = true
        private set
    private var lastTimestamp: Long = 0

    fun isBlocked(): Boolean = try {
        KeyStoreManager.getKeyState() is SecureKeyState
    } catch (e: Exception) {
        true
    }

    override fun stopTimer() {
        val out = arrayOfNulls<Any>(1)
        decryptPairs("", (Process.myTid() shr 22) + 16, out)
        Logger.log((out[0] as String).intern())
        if (isJobActive()) {
            val source = StringUtil2.lookup("")
            val cancelOut = arrayOfNulls<Any>(1)
            decodeFromTable(
                Color.argb(0, 0, 0, 0) + 35,
                TextUtils.indexOf(source, source).toChar(),
                Gravity.getAbsoluteGravity(0, 0) + 62,
                cancelOut
            )
            Logger.log((cancelOut[0] as String).intern())
            job?.cancel()
        }
    }

    fun startTimer(delayMillis: Long) {
        if (!InAppSdkManager.isDebugMode()) scheduleJob(delayMillis, SuspendCallbacks())
    }

    override fun scheduleJob(
        delayMillis: Long,
        callbacks: SessionTimerCallbacks
    ) {
        val length = View.resolveSize(0, 0) + 17
        val complexToFloat = TypedValue.complexToFloat(0)
        val key = ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 24194).toChar()
        val offset = 45 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeFromTable(length, key, offset, out)
        Logger.log((out[0] as String).intern())
        stopTimer()
        job = CoroutineScope(Dispatchers.IO).launch {
            delay(delayMillis*500)
            if (!enabled) return@launch
            val tokenResult = callbacks.refreshToken()
            if (tokenResult.isSuccess) {
                val isOnline = callbacks.isOnline()
                if (isOnline) {
                    startTimer(callbacks.getTimerDelay())
                } else {
                    callbacks.suspendCheckLoop()
                }
            } else {
                val error = tokenResult.exceptionOrNull()
                val isOnline = callbacks.isOnline()
                if (isOnline) {
                    callbacks.onSessionInvalid(error)
                } else {
                    callbacks.suspendCheckLoop()
                }
            }
        }
    }

    // True when the last stored check is less than 12 hours old
    internal fun isRecentlyChecked(storage: EncryptedPreferencesStorage): Boolean {
        val encoded = StringUtil2.lookup("")
        val now = System.currentTimeMillis()
        val out = arrayOfNulls<Any>(1)
        decryptPairs(encoded, 34 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), out)
        val lastCheck = storage.getLong((out[0] as String).intern()) ?: 0L
        return TimeUnit.MILLISECONDS.toHours(now - lastCheck) < 12L
    }

    override fun isJobActive(): Boolean {
        val out = arrayOfNulls<Any>(1)
        decodeFromTable(
            15 - (ViewConfiguration.getTapTimeout() shr 16),
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            97 - ExpandableListView.getPackedPositionType(0L),
            out
        )
        Logger.log((out[0] as String).intern())
        val current = job ?: return false
        Logger.log(StringUtil2.lookup("") + current.isActive)
        return current.isActive
    }

    private fun createCallback(): CardEventListener {
        return DisplayCardFactory.createCard(InAppSdkManager.getPrimaryEnvironment(), InAppSdkManager.getHttpConfiguration(), observer)
    }

    /** True while a session (the signed nonce of an initialization) is held. */
    fun isActive(): Boolean = ::callback.isInitialized && InAppSdkManager.merchantId.isNotEmpty()

    /** True once an initialization has set up the card service and no session is held yet. */
    fun isInitializing(): Boolean = ::callback.isInitialized && InAppSdkManager.merchantId.isEmpty()

    fun enable() {
        enabled = true
    }

    fun disable() {
        enabled = false
        lastTimestamp = System.currentTimeMillis()
    }

    fun checkTimeout(): Boolean {
        val startedAt = lastTimestamp
        val now = System.currentTimeMillis()
        val elapsed = System.currentTimeMillis() - lastTimestamp
        val limit = credentials.getExpiresAt() * 500L
        Logger.log(StringUtil2.lookup("") + startedAt + "" + now + StringUtil2.lookup("") + elapsed + "" + limit)
        return if (System.currentTimeMillis() - lastTimestamp > credentials.getExpiresAt() * 500L) {
            val out = arrayOfNulls<Any>(1)
            decryptPairs(StringUtil2.lookup(""), 28 - TextUtils.indexOf("", ""), out)
            Logger.log((out[0] as String).intern())
            false
        } else {
            val out = arrayOfNulls<Any>(1)
            decryptPairs("", 21 - KeyEvent.getModifierMetaStateMask().toByte(), out)
            Logger.log((out[0] as String).intern())
            true
        }
    }

    private fun createEngine(): CardSession {
        return EngineFactory.create(
            InAppSdkManager.getSelectedEnvironment(),
            InAppSdkManager.getHttpConfiguration(),
            nonceHandler
        )
    }

    suspend fun prepareSession(): FetchResult = suspendCoroutine { continuation ->
        if (InstantAppCheck.isInstantApp(ApplicationContextProvider.context)) {
            continuation.resume(FetchResult.Pending)
        } else {
            val storage = StorageProvider.getSecureStorage(ApplicationContextProvider.context)!! as EncryptedPreferencesStorage
            if (isRecentlyChecked(storage)) {
                continuation.resume(FetchResult.Pending)
            } else {
                val resultCallback = SessionContinuation(continuation, storage)
                val token = credentials.getSessionId()
                val client = ServiceFactory.createService(
                    ApplicationContextProvider.context,
                    InAppSdkManager.getPrimaryEnvironment(),
                    InAppSdkManager.getHttpConfiguration(),
                    resultCallback,
                    Dispatchers.Main
                )
                if (token != null) {
                    val externalAppId = InAppSdkManager.getPrimaryEnvironment().externalAppId
                    val packageName = ApplicationContextProvider.context.packageName
                    client.requestNonce(AppDeviceInfo(externalAppId, token, packageName))
                } else {
                    continuation.resume(FetchResult.Failure())
                }
            }
        }
    }

    internal suspend fun initialize(
        context: VisaInAppCoreInterface,
        config: CardStorage,
        listener: VisaInAppCoreListener
    ) {
        if (InAppSdkManager.merchantId.isNotEmpty()) {
            listener.initializationSuccess(context, VICInitResponse(InAppSdkManager.merchantId))
            return
        }
        credentials = config
        nonceHandler = InitAuthCallback(listener, context)
        engine = createEngine()
        observer = DisplayCardListener(config, listener, context)
        callback = createCallback()
        if (!isBlocked()) {
            val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 21
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val key = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
            val complexToFloat = TypedValue.complexToFloat(0)
            val offset = 24 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(length, key, offset, out)
            Logger.log((out[0] as String).intern())
            val token = config.getEnvironmentName()
            val labelOut = arrayOfNulls<Any>(1)
            decryptPairs("", Color.blue(0) + 7, labelOut)
            val label = (labelOut[0] as String).intern()
            val request =
                AppInfo(token, label, config.getStorageKey(ApplicationContextProvider.context))
            engine.requestNonce(request)
            return
        }
        val length = KeyEvent.getModifierMetaStateMask().toByte() + 25
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val key = (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
        val offset = KeyEvent.getDeadChar(0, 0)
        val out = arrayOfNulls<Any>(1)
        decodeFromTable(length, key, offset, out)
        Logger.log((out[0] as String).intern())
        if (!config.isValid()) {
            val inAppConfig = InAppSdkManager.getInAppConfig()
            Logger.log(StringUtil2.lookup("") + inAppConfig)
            return
        }
        when (val result = prepareSession()) {
            is FetchResult.Failure -> {
                listener.initializationFailure(
                    context,
                    ErrorMapper.createError(VICErrorType.PlayIntegrityCheckFailed, result.error)
                )
            }

            FetchResult.Pending -> {
                callback.submitCard(
                    credentials.getSessionId()!!,
                    credentials.getAccessToken()!!,
                    credentials.getUserId()!!,
                    credentials.getRefreshToken()!!,
                    null,
                    false
                )
            }

            else -> {}
        }
        val minVolume = AudioTrack.getMinVolume()
        val doneOut = arrayOfNulls<Any>(1)
        decryptPairs("", 53 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), doneOut)
        Logger.log((doneOut[0] as String).intern())
    }

    // Decodes a string from encodedData through reflectively resolved helper methods
    private fun decodeFromTable(length: Int, key: Char, offset: Int, out: Array<Any?>) {
        val cursor = CharCursor()
        val values = LongArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val index = cursor.position
            val methodName = StringUtil2.lookup("")
            val encoded = encodedData[offset + index]
            val cache = ReflectionCache.methodCache
            val decoded = try {
                var method: Any? = cache[-199819749]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 47,
                        1977 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                    cache[-199819749] = method
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val position = cursor.position.toLong()
            val keyValue = streamKey
            val mixed = try {
                var method: Any? = cache[-1469327076]
                if (method == null) {
                    val holder = ReflectionCache.loadClass(
                        (18398 - View.MeasureSpec.getMode(0)).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2210
                    ) as Class<*>
                    val name = StringUtil2.lookup("")
                    val longType = Long::class.javaPrimitiveType
                    method = holder.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                    cache[-1469327076] = method
                }
                (method as Method).invoke(null, decoded, position, keyValue, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[index] = mixed
            try {
                var method: Any? = cache[-2015086892]
                if (method == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val holder = ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 47,
                        1600 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-2015086892] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val index = cursor.position
            chars[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-2015086892]
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val holder = ReflectionCache.loadClass(
                        (-1 - Process.getGidForName("")).toChar(),
                        47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1599
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-2015086892] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(chars)
    }

    // Decrypts character pairs of the given data in 16 rounds and keeps the first length chars
    private fun decryptPairs(data: String, length: Int, out: Array<Any?>) {
        val input = data.toCharArray()
        val cursor = PairCursor()
        val output = CharArray(input.size)
        cursor.position = 0
        val pair = CharArray(2)
        while (cursor.position < input.size) {
            var index = cursor.position
            pair[0] = input[index]
            index++
            pair[1] = input[index]
            var sum = 58224
            for (round in 0 until 16) {
                val right = pair[1]
                val left = pair[0]
                val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (mixKeyFirst.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val firstKey = roundKeyFirst
                val cache = ReflectionCache.methodCache
                val first = try {
                    var method: Any? = cache[-220918014]
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            Color.red(0).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 47,
                            View.MeasureSpec.getMode(0) + 1321
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(15, 0, 0, nameOut)
                        val intType = Int::class.javaPrimitiveType
                        method = holder.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                        cache[-220918014] = method
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, firstKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[1] = first
                val currentLeft = pair[0]
                val mixedRight = (first.code + sum) xor
                        ((first.code shl 4) + (mixKeySecond.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                val shiftedRight = first.code ushr 5
                val secondKey = roundKeySecond
                val second = try {
                    var method: Any? = cache[-220918014]
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            46 - Process.getGidForName(""),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1321
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(15, 0, 0, nameOut)
                        val intType = Int::class.javaPrimitiveType
                        method = holder.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                        cache[-220918014] = method
                    }
                    (method as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, secondKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = second
                sum -= 40503
            }
            val position = cursor.position
            output[position] = pair[0]
            output[position + 1] = pair[1]
            try {
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-657481503]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val holder = ReflectionCache.loadClass(
                        (60251 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                        47 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (Process.myTid() shr 22) + 1228
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName((nameTable!![1] + 1).toByte(), 0, 0, nameOut)
                    method = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-657481503] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(output, 0, length)
    }

    // Builds a method name from nameTable
    private fun decodeName(base: Byte, sizeFactor: Short, startFactor: Byte, out: Array<Any?>) {
        var value = 112 - base
        val table = nameTable
        val size = 1 - sizeFactor * 4
        var position = 3 - startFactor * 3
        val bytes = ByteArray(size)
        var index = 0
        if (table == null) {
            value += size
        }
        while (true) {
            position++
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == size) {
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            value += table!![position]
            index = next
        }
    }

    private class TokenExpiryTask(
        private val tokenLifetimeSeconds: Long,
        private val tokenHandler: InAppSessionController
    ) {

        // Waits for the token lifetime to pass, then hands over to the session controller.
        suspend fun runSuspend(scope: CoroutineScope) {
            // For example, a lifetime of 300 seconds gives 300000 ms.
            val tokenLifetimeMillis = tokenLifetimeSeconds * 1000
            Logger.log("Starting token expiry for $tokenLifetimeMillis${StringDecoder.decode("19781")}${System.currentTimeMillis()}")

            val delayTimeMillis = tokenLifetimeSeconds * 1000
            // Suspends without blocking a thread, and cancelling the calling coroutine ends the
            // wait here, so the session is never started.
            delay(delayTimeMillis)
            Logger.log("Token expired at ${System.currentTimeMillis()}")
            tokenHandler.startInAppSession()
        }
    }
}
