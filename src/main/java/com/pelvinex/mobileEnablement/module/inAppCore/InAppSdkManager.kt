/*
 * Holds the process-wide state of an in-app SDK singleton: configuration, two environment
 * configurations, client and session identifiers, HTTP settings and a readiness state flow.
 * initialize runs once per configuration. It stores the context, fills the client id, and builds
 * an InAppConfig from the environment name and appId. It also reads a debug flag and an SDK key
 * from otherInfo, chooses HTTP settings, builds the environments and registers a config provider.
 * It then either marks the state Idle or starts a background load, which fetches a token, rebuilds
 * the environments and publishes the result of loadConfigSuspend to readOnlyState. Map keys and
 * other literals are produced at run time by decodeIndexed and decodeBlocks, which call helper
 * methods through reflection and cache them in ClassTable.methodCache.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.analytics2.VisaInAppConfigProvider
import com.pelvinex.mobileEnablement.displayCard.config.EnvironmentResolver
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.reflect.ClassTable
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import com.pelvinex.mobileEnablement.displayCard.storage.StorageFactory
import com.pelvinex.mobileEnablement.displayCard.storage.TokenProvider
import com.pelvinex.mobileEnablement.inAppCore.BuildConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfigException
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import app.strings.StringUtil2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A single instance shared by the whole process; initialize, setEnvironment, clearSessionKey and
 * resetInAppConfig lock on it, while the getters read fields without the lock.
 */
internal object InAppSdkManager {

    /**
     * Byte table read only by decodeName.
     */
    private var encodedBytes: ByteArray = ByteArray(0)
    private var encodedOffset: Int = 0x38

    /**
     * Character table indexed by decodeIndexed at offset plus position, so it must hold at least
     * offset + length entries for every call, or an ArrayIndexOutOfBoundsException is raised.
     */
    private var keyChars: CharArray = "".toCharArray()
    /**
     * Passed as the third argument of the second reflective call in decodeIndexed on every
     * character.
     */
    private var keyLong: Long = -1376278786902290233L
    /**
     * keyCharS and keyCharT feed the shifted terms in decodeBlocks, while keyCharV and keyCharP
     * are passed straight to the reflective method there.
     */
    private var keyCharP: Char = '\u0f54'
    private var keyCharS: Char = '\uee47'
    private var keyCharV: Char = '\u33a8'
    private var keyCharT: Char = '\u01c9'

    /**
     * An empty value means not yet filled; populateAppId sets it once and afterwards only replaces
     * it with a non-empty value taken from otherInfo.
     */
    private var clientId: String = ""

    var sessionKey: String = ""

    var merchantId: String = ""

    var deviceId: String = ""

    /**
     * Sentinel value: isUnset treats an inAppConfig equal to it as unset, and resetInAppConfig
     * restores it so that a later initialize runs again.
     */
    private var defaultConfig = InAppConfig(StringUtil2.lookup(""), "")

    /**
     * Starts as Loading; initialize sets it to Idle when appId is empty, otherwise the background
     * load writes the state returned by loadConfigSuspend.
     */
    private val stateFlow = MutableStateFlow<InAppState>(InAppState.Loading)
    val readOnlyState: StateFlow<InAppState> = stateFlow.asStateFlow()

    /**
     * Both are assigned only by setEnvironment, so the getters throw
     * UninitializedPropertyAccessException if called before initialize.
     */
    private lateinit var primaryEnvironment: EnvironmentConfiguration
    private lateinit var selectedEnvironment: EnvironmentConfiguration
    private var debugMode: Boolean = false

    /**
     * sessionToken and httpConfig are first assigned inside initialize; isUnset checks
     * isInitialized only for inAppConfig.
     */
    private lateinit var inAppConfig: InAppConfig
    private lateinit var sessionToken: String
    private lateinit var httpConfig: HttpConfiguration

    /**
     * Reused by startBackgroundLoad when set; if it is null, a storage created by StorageFactory
     * is stored here, so later loads share it.
     */
    var listener: CardStorage? = null

    /**
     * Sets up the manager from a VisaInAppConfig; a second call while a non-default config is
     * stored returns without changing anything.
     */
    @Synchronized
    fun initialize(context: Context, config: VisaInAppConfig) {
        if (!isUnset()) {
            return
        }
        if (::inAppConfig.isInitialized && getInAppConfig() != defaultConfig &&
            (resolveEnvironmentName(config) != getInAppConfig().environment || config.appId != getInAppConfig().appId)
        ) {
            val messageOut = arrayOfNulls<Any>(1)
            val threadTime = SystemClock.currentThreadTimeMillis()
            decodeIndexed(
                66 - TextUtils.lastIndexOf(StringUtil2.lookup(""), '0', 0, 0),
                (50416 - TextUtils.getOffsetBefore("", 0)).toChar(),
                1 - threadTime.compareTo(-1L),
                messageOut
            )
            throw VisaInAppConfigException((messageOut[0] as String).intern())
        }

        // The context is handed over before any of the steps below run.
        ApplicationContextProvider.provideContext(context)

        // Runs before inAppConfig is assigned and reads only the given config, so it does not
        // depend on the previous state.
        populateAppId(config)

        // From this point isUnset returns false unless the new config equals defaultConfig, so
        // repeated calls stop at the first check.
        inAppConfig = InAppConfig(resolveEnvironmentName(config), config.appId, config.otherInfo)

        debugMode = readDebugFlag(config.otherInfo)

        sessionToken = lookupSdkKey(config)

        // environmentMatches is true when the environment name equals, ignoring case, either of
        // two decoded names; the second name is decoded only if the first does not match.
        val environment = getInAppConfig().environment
        val firstOut = arrayOfNulls<Any>(1)
        val cpuTime = Process.getElapsedCpuTime()
        decodeIndexed(
            Color.red(0) + 7,
            (cpuTime.compareTo(0L) - 1).toChar(),
            TextUtils.lastIndexOf(StringUtil2.lookup(""), '0', 0) + 68,
            firstOut
        )
        val environmentMatches = if (!environment.equals((firstOut[0] as String).intern(), ignoreCase = true)) {
            val secondOut = arrayOfNulls<Any>(1)
            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
            decodeBlocks("", 9 - packedChild.compareTo(0L), secondOut)
            getInAppConfig().environment.equals((secondOut[0] as String).intern(), ignoreCase = true)
        } else {
            true
        }

        // The match flag becomes the first HttpConfiguration argument; the remaining arguments are
        // fixed.
        httpConfig = HttpConfiguration(environmentMatches, false, null, false)

        // Builds the environments now so the getters work at once; startBackgroundLoad builds them
        // a second time after the token fetch.
        setEnvironment(environment)

        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(VisaInAppConfigProvider())

        // An empty appId skips the background load entirely, so the state goes straight from
        // Loading to Idle.
        if (getInAppConfig().appId.isEmpty()) {
            stateFlow.value = InAppState.Idle
        } else {
            startBackgroundLoad(context)
        }
    }

    /**
     * True before the first initialize and after resetInAppConfig.
     */
    private fun isUnset() = !::inAppConfig.isInitialized || inAppConfig == defaultConfig

    /**
     * Uses the otherInfo value under a decoded key as the environment name. For example, with the
     * value "X" it returns "X". An empty value, a missing key or a null otherInfo all fall back to
     * config.environment.name.
     */
    private fun resolveEnvironmentName(config: VisaInAppConfig): String {
        val keyOut = arrayOfNulls<Any>(1)
        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
        decodeIndexed(
            View.getDefaultSize(0, 0) + 11,
            (View.resolveSizeAndState(0, 0, 0) + 44513).toChar(),
            packedGroup.compareTo(0L) + 91,
            keyOut
        )
        val key = (keyOut[0] as String).intern()
        return config.otherInfo?.let { it[key] ?: config.environment.name }
            ?.toString()
            ?.takeIf { it.isNotEmpty() }
            ?: config.environment.name
    }

    /**
     * Returns the otherInfo value under a decoded key as a string; a null otherInfo or a missing
     * key gives the lookup fallback instead.
     */
    private fun lookupSdkKey(config: VisaInAppConfig): String {
        val fallback = StringUtil2.lookup("")
        val keyOut = arrayOfNulls<Any>(1)
        val cpuTime = Process.getElapsedCpuTime()
        decodeIndexed(
            9 - TextUtils.lastIndexOf(fallback, '0', 0, 0),
            TextUtils.getOffsetAfter(fallback, 0).toChar(),
            cpuTime.compareTo(0L) + 101,
            keyOut
        )
        val key = (keyOut[0] as String).intern()
        val info = config.otherInfo ?: return fallback
        return info.getOrDefault(key, fallback).toString()
    }

    /**
     * Returns true only when otherInfo is non-null and the value under a decoded key, or a decoded
     * default when the key is missing, equals a decoded expected string; a non-String value never
     * matches it.
     */
    private fun readDebugFlag(otherInfo: Map<String, Any>?): Boolean {
        val keyOut = arrayOfNulls<Any>(1)
        decodeBlocks("", 11 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0), keyOut)
        val key = (keyOut[0] as String).intern()
        if (otherInfo != null) {
            val fallbackOut = arrayOfNulls<Any>(1)
            val globalTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            decodeIndexed(
                5 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                113 - globalTimeout.compareTo(0L),
                fallbackOut
            )
            val value = otherInfo.getOrDefault(key, (fallbackOut[0] as String).intern())
            val expectedOut = arrayOfNulls<Any>(1)
            decodeBlocks(StringUtil2.lookup(""), 4 - (ViewConfiguration.getKeyRepeatDelay() shr 16), expectedOut)
            return value == (expectedOut[0] as String).intern()
        }
        return false
    }

    fun getSelectedEnvironment(): EnvironmentConfiguration = selectedEnvironment

    fun getPrimaryEnvironment(): EnvironmentConfiguration = primaryEnvironment

    /**
     * Runs on Dispatchers.IO in a new scope that nothing keeps or cancels, so initialize returns
     * before the load ends.
     */
    private fun startBackgroundLoad(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val card = listener ?: StorageFactory.create(context).also { listener = it }
            // The environments hand the profiling session on as their dfp session id: build them again once it is fetched.
            TokenProvider.fetchToken(context)
            setEnvironment(getInAppConfig().environment)
            // The state is published only after loadConfigSuspend resumes, so observers see
            // Loading until then.
            stateFlow.value = loadConfigSuspend(card)
        }
    }

    /**
     * Resolves to Ready when InAppCoreInitializer.enabled is false or the card is valid. Otherwise
     * it starts a config file request and stays suspended until that request's callback resumes it
     * with a state. A second resume would throw IllegalStateException.
     */
    private suspend fun loadConfigSuspend(card: CardStorage): InAppState {
        return suspendCoroutine { cont ->
            if (InAppCoreInitializer.enabled) {
                if (!card.isValid()) {
                    val request = ResourceLoader.loadConfigFile(
                        getPrimaryEnvironment(),
                        getHttpConfiguration()
                    ) { state: InAppState ->
                        cont.resume(state)
                    }
                    // The request is started on its own coroutine, so the suspendCoroutine block
                    // returns at once and only the callback completes it.
                    CoroutineScope(Dispatchers.IO).launch {
                        request.start(card)
                    }
                } else {
                    cont.resume(InAppState.Ready)
                }
            } else {
                cont.resume(InAppState.Ready)
            }
        }
    }

    fun isDebugMode(): Boolean = debugMode

    /**
     * Fills clientId from otherInfo or a generated id. While clientId is empty: a null otherInfo,
     * a missing key or a value whose string is empty each lead to generateSessionId, with seeds
     * decoded separately. Once clientId is set, only a non-empty value under the key replaces it,
     * so a missing key leaves it unchanged.
     */
    private fun populateAppId(config: VisaInAppConfig) {
        val keyOut = arrayOfNulls<Any>(1)
        decodeIndexed(
            13 - View.MeasureSpec.getSize(0),
            (TypedValue.complexToFraction(0, 0f, 0f).compareTo(0f) + 4474).toChar(),
            74 - Color.argb(0, 0, 0, 0),
            keyOut
        )
        val key = (keyOut[0] as String).intern()

        if (clientId.isEmpty()) {
            val info = config.otherInfo
            if (info != null) {
                var value: Any? = info[key]
                if (value == null) {
                    val seedOut = arrayOfNulls<Any>(1)
                    val cpuTime = Process.getElapsedCpuTime()
                    decodeIndexed(
                        TextUtils.getOffsetBefore("", 0) + 4,
                        (cpuTime.compareTo(0L) - 1).toChar(),
                        86 - TextUtils.lastIndexOf("", '0'),
                        seedOut
                    )
                    // value is now a non-null generated string, so the emptiness check below acts
                    // only on a value supplied by otherInfo.
                    value = generateSessionId((seedOut[0] as String).intern())
                }
                clientId = value.toString()
                if (clientId.isEmpty()) {
                    val seedOut = arrayOfNulls<Any>(1)
                    decodeIndexed(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 4,
                        (-1 - MotionEvent.axisFromString("")).toChar(),
                        -16777129 - Color.rgb(0, 0, 0),
                        seedOut
                    )
                    clientId = generateSessionId((seedOut[0] as String).intern())
                }
            } else {
                val seedOut = arrayOfNulls<Any>(1)
                decodeIndexed(
                    KeyEvent.keyCodeFromString("") + 4,
                    Color.alpha(0).toChar(),
                    ViewConfiguration.getScrollFriction().compareTo(0f) + 86,
                    seedOut
                )
                clientId = generateSessionId((seedOut[0] as String).intern())
            }
            return
        }

        // Reached only when clientId was already set; the key is looked up twice, and the second
        // lookup supplies the string.
        val info = config.otherInfo ?: return
        if (info[key] == null) return
        val id = info[key].toString()
        if (id.isNotEmpty()) clientId = id
    }

    /**
     * Builds an id from a random UUID in upper case (Locale.US, so it does not depend on the
     * device locale), with every occurrence of a decoded string removed, followed by a lookup
     * string and the seed.
     */
    private fun generateSessionId(seed: String): String {
        val upper = UUID.randomUUID().toString()
            .uppercase(Locale.US)
        val separatorOut = arrayOfNulls<Any>(1)
        decodeBlocks(StringUtil2.lookup(""), 1 - (ViewConfiguration.getLongPressTimeout() shr 16), separatorOut)
        return upper.replace((separatorOut[0] as String).intern(), "") +
                StringUtil2.lookup("") + seed
    }

    fun getClientId(): String = clientId

    val sdkVersion: String
        get() = BuildConfig.LIBRARY_VERSION_NAME

    /**
     * Builds the primary configuration and a second one with the flag set to true; both
     * assignments happen under the lock, so two concurrent calls cannot mix their results.
     */
    @Synchronized
    fun setEnvironment(envName: String) {
        val resolver = EnvironmentResolver
        primaryEnvironment = resolver.buildConfiguration(envName)
        selectedEnvironment = resolver.buildConfiguration(envName, true)
    }

    @Synchronized
    fun clearSessionKey() {
        sessionKey = ""
    }

    fun clearMerchantId() {
        // Unlike clearSessionKey, this assigns the lookup result rather than an empty literal and
        // does not take the lock.
        merchantId = StringUtil2.lookup("")
    }

    fun getHttpConfiguration(): HttpConfiguration = httpConfig

    fun getInAppConfig(): InAppConfig = inAppConfig

    /**
     * Makes isUnset true again so the next initialize rebuilds everything; clientId, the
     * environments and the other fields keep their current values until then.
     */
    @Synchronized
    fun resetInAppConfig() {
        inAppConfig = defaultConfig
    }

    /**
     * Throws UninitializedPropertyAccessException if called before initialize has assigned the
     * token.
     */
    fun getSessionToken(): String = sessionToken

    // Decodes an obfuscated string from the keyChars table into out[0].
    private fun decodeIndexed(length: Int, key: Char, offset: Int, out: Array<Any?>) {
        // The loop never increments counter.index itself; it relies on the reflective method,
        // called with the counter as both arguments, to move the index on, or the loop would not
        // end.
        val counter = Counter()
        val values = LongArray(length)
        val intType = Int::class.javaPrimitiveType
        val longType = Long::class.javaPrimitiveType
        counter.index = 0
        while (counter.index < length) {
            val position = counter.index
            val text = StringUtil2.lookup("")
            // Reads one table character; each output character depends on this character, its
            // index, keyLong and the key argument.
            val encoded = keyChars[offset + position]
            val cache = ClassTable.methodCache
            // The first reflective call turns the character code into a Long; the Method is
            // resolved once and then cached under a fixed key.
            val mixed: Long = try {
                var method = cache[-199819749]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (ClassTable.loadClass(
                        (uptime.compareTo(0L) - 1).toChar(),
                        48 - zoomTimeout.compareTo(0L),
                        AndroidCharacter.getMirror('0').code + 1929
                    ) as Class<*>).getMethod("", intType)
                    cache[-199819749] = method
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException, so the cause is rethrown
                // to surface the underlying exception.
                throw e.cause ?: e
            }
            val index = counter.index.toLong()
            // The second reflective call combines the Long with the index, keyLong and the key
            // character code.
            val scrambled: Long = try {
                var method = cache[-1469327076]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ClassTable.loadClass(
                        (18398 - TextUtils.indexOf(text, text)).toChar(),
                        TextUtils.indexOf(text, text) + 47,
                        maxVolume.compareTo(0f) + 2209
                    ) as Class<*>
                    method = owner.getMethod(StringUtil2.lookup(""), longType, longType, longType, intType)
                    cache[-1469327076] = method
                }
                (method as Method).invoke(null, mixed, index, keyLong, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The raw Long values are kept and turned into characters only in the second pass.
            values[position] = scrambled
            try {
                var method = cache[-2015086892]
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                        Color.alpha(0) + 47,
                        (Process.myPid() shr 22) + 1600
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toShort(), second.toInt(), (second + 1).toByte().toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-2015086892] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The second pass keeps the low 16 bits of each value; for example 0x10041 becomes toInt
        // 65601 and then char 65, because Char holds 16 bits.
        val chars = CharArray(length)
        counter.index = 0
        val text = StringUtil2.lookup("")
        while (counter.index < length) {
            val position = counter.index
            chars[position] = values[position].toInt().toChar()
            try {
                val cache = ClassTable.methodCache
                // Shares the cache entry filled in the first loop, so the loading code here runs
                // only if that entry is missing.
                var method = cache[-2015086892]
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        (-1 - Process.getGidForName(text)).toChar(),
                        47 - Gravity.getAbsoluteGravity(0, 0),
                        1599 - TextUtils.lastIndexOf(text, '0', 0, 0)
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toShort(), second.toInt(), (second + 1).toByte().toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-2015086892] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // out[0] receives a new String built from chars.
        out[0] = String(chars)
    }

    // Decodes an obfuscated string two characters at a time (16 rounds per pair) into out[0].
    private fun decodeBlocks(text: String?, length: Int, out: Array<Any?>) {
        // A null text fails this cast with a NullPointerException before anything else runs.
        val source = text?.toCharArray() as CharArray
        val cursor = Cursor2()
        val result = CharArray(source.size)
        val intType = Int::class.javaPrimitiveType
        cursor.position = 0
        val pair = CharArray(2)
        // Works on pairs, so the source must have an even length; an odd length makes source[index
        // + 1] go out of bounds.
        while (cursor.position < source.size) {
            val index = cursor.position
            pair[0] = source[index]
            pair[1] = source[index + 1]
            // sum starts at 58224 and drops by 40503 after each round; after 16 rounds it reaches
            // 58224 - 16 * 40503 = -589824, which stays within Int range.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val second = pair[1]
                val first = pair[0]
                // Mixes the first character with sum and a key-derived constant; the reflective
                // call then combines this with the second character, the first shifted right by 5,
                // and keyCharV to give the new second character.
                val mixed = (first.code + sum) xor
                        ((first.code shl 4) + (keyCharS.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                val shifted = first.code ushr 5
                val cache = ClassTable.methodCache
                val updated: Char = try {
                    var method = cache[-220918014]
                    if (method == null) {
                        val owner = ClassTable.loadClass(
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            47 - View.MeasureSpec.getMode(0),
                            1321 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val start: Byte = 0
                        val previous = (start - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(start.toShort(), previous.toInt(), (previous.toInt() and 0xf).toByte().toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                        cache[-220918014] = method
                    }
                    (method as Method).invoke(null, second.code, mixed, shifted, keyCharV.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // pair[1] must be replaced before the next step, because the update of pair[0] is
                // computed from the new value.
                pair[1] = updated
                val lower = pair[0]
                val mixedNext = (updated.code + sum) xor
                        ((updated.code shl 4) + (keyCharT.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                val shiftedNext = updated.code ushr 5
                // This step mirrors the one above with the roles swapped, using keyCharT in the
                // mix and keyCharP in the call.
                val updatedNext: Char = try {
                    var method = cache[-220918014]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ClassTable.loadClass(
                            View.resolveSize(0, 0).toChar(),
                            48 - maxVolume.compareTo(0f),
                            KeyEvent.getModifierMetaStateMask().toByte() + 1322
                        ) as Class<*>
                        val start: Byte = 0
                        val previous = (start - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(start.toShort(), previous.toInt(), (previous.toInt() and 0xf).toByte().toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                        cache[-220918014] = method
                    }
                    (method as Method).invoke(null, lower.code, mixedNext, shiftedNext, keyCharP.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = updatedNext
                sum -= 40503
                round++
            }
            // After 16 rounds the pair is written back at the same positions, and the cursor is
            // moved on by the reflective method called with the cursor as both arguments.
            val position = cursor.position
            result[position] = pair[0]
            result[position + 1] = pair[1]
            try {
                val cache = ClassTable.methodCache
                var method = cache[-657481503]
                if (method == null) {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ClassTable.loadClass(
                        (60251 - zoomTimeout.compareTo(0L)).toChar(),
                        packedGroup.compareTo(0L) + 47,
                        View.combineMeasuredStates(0, 0) + 1228
                    ) as Class<*>
                    val start: Byte = 0
                    val previous = (start - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(start.toShort(), previous.toInt(), (previous.toInt() and 7).toByte().toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-657481503] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length characters are kept, so length must not exceed the source size, or
        // the String constructor throws.
        out[0] = String(result, 0, length)
    }

    // Builds a short name from encodedBytes into out[0].
    private fun decodeName(start: Short, offset: Int, shift: Short, out: Array<Any?>) {
        val bytes = encodedBytes
        // With start 0, as in every shown call, size is 1 and last is 0, so the loop stores value
        // once and returns on its first pass without reading bytes.
        val size = 1 - start * 2
        var value = 112 - shift
        var index = offset + 4
        val result = ByteArray(size)
        var position = -1
        val last = size - 1
        if (bytes == null) {
            position = -1
            value = -last + value
        }
        while (true) {
            position++
            result[position] = value.toByte()
            if (position == last) {
                // Each byte maps to a char in 0..255 through the 0xff mask, so no charset decoding
                // is involved.
                out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value = -bytes[index] + value
        }
    }
}
