/*
 * Builds and runs the card push-provisioning flow for a wallet, and turns each server answer into
 * one success or failure callback on the listener held by WeakListenerHolder. execute() stamps the
 * start time and picks a flow from the wallet category. The async flow submits the encrypted
 * payload, then polls the status service every five seconds. The sync flow posts for a
 * provisioning URL and opens it in an external activity. All status values, log texts, intent
 * actions and analytics names are produced at runtime by two local decoders, which fetch their
 * transform steps reflectively through a shared method cache, and lastStartMillis decides whether
 * a failure is reported as an error or as inconclusive.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.URLUtil
import android.widget.ExpandableListView
import androidx.lifecycle.viewModelScope
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ProvisionStatusService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ProvisionUrlService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.SendProvisionRequestService
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.holder.WeakListenerHolder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import protection.strings.StringDecryptor
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.lang.reflect.Method

/** Keys of the two-key string decoder */
private const val KEY_LONG = 7726473947037204478L
private const val KEY_CHAR = '\ub417'
private const val KEY_INT = 1131839486

/** Substitution table and its width key for the block string decoder */
private val ALPHABET: CharArray = charArrayOf()
private const val ALPHABET_KEY = '\uca5a'

/**
 * Decodes an obfuscated string pairwise against a substitution table whose
 * entries and lookups are resolved reflectively.
 */
private fun decodeWithRotation(length: Int, offset: Byte, input: String, result: Array<Any?>) {
    val chars = input.toCharArray()
    val state = BlockDecodeState()
    // The table is first passed entry by entry through a reflectively resolved one-argument
    // method, and the mapped copy replaces it before any pair is decoded.
    var table = ALPHABET
    val probe = StringDecryptor.decrypt("")
    val mappedTable = CharArray(table.size)
    for (i in table.indices) {
        val source = table[i]
        mappedTable[i] = try {
            val cache = ReflectiveLoader.methodCache
            // The resolved Method is kept in ReflectiveLoader.methodCache under a fixed key, so
            // only the first entry of the first call pays for the class load and lookup.
            var method = cache[-373963850]
            if (method == null) {
                method = (ReflectiveLoader.loadClass(
                    ViewConfiguration.getKeyRepeatDelay() shr 16,
                    (41506 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                    TextUtils.getOffsetAfter(probe, 0) + 50
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                cache[-373963850] = method
            }
            (method as Method).invoke(null, source.code) as Char
        } catch (e: Throwable) {
            // Method.invoke wraps a failure of the called method in InvocationTargetException, so
            // unwrapping the cause lets the caller see the original exception.
            throw e.cause ?: e
        }
    }
    table = mappedTable
    // This uses the same cache key as the table loop, so when the table has at least one entry the
    // method cached there is reused and the load below is skipped.
    val width: Char = try {
        val cache = ReflectiveLoader.methodCache
        var method = cache[-373963850]
        if (method == null) {
            method = (ReflectiveLoader.loadClass(
                -1 - TextUtils.lastIndexOf(probe, '0', 0),
                (View.resolveSizeAndState(0, 0, 0) + 41506).toChar(),
                MotionEvent.axisFromString(probe) + 51
            ) as Class<*>).getMethod(StringDecryptor.decrypt(""), Int::class.javaPrimitiveType)
            cache[-373963850] = method
        }
        (method as Method).invoke(null, ALPHABET_KEY.code) as Char
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    // widthCode is the row width of the table: an entry at row r and column c sits at index r *
    // widthCode + c.
    val widthCode = width.code
    val output = CharArray(length)
    val pairLength: Int
    // Only whole pairs are decoded through the table, so with an odd length the last character is
    // handled alone; for length 5, pairLength is 4 and output[4] is chars[4] shifted down by
    // offset.
    if (length % 2 != 0) {
        pairLength = length - 1
        output[pairLength] = (chars[pairLength].code - offset).toChar()
    } else {
        pairLength = length
    }
    // chars must hold at least length characters, because positions up to length - 1 are read
    // without a bound check.
    if (pairLength > 1) {
        state.index = 0
        while (state.index < pairLength) {
            val position = state.index
            val first = chars[position]
            state.firstChar = first
            val second = chars[position + 1]
            state.secondChar = second
            // A pair of equal characters skips the table and is only shifted, for example char
            // code 100 with offset 19 gives 81 for both positions.
            if (first == second) {
                output[position] = (first.code - offset).toChar()
                output[position + 1] = (second.code - offset).toChar()
            } else {
                val cache = ReflectiveLoader.methodCache
                // This call receives the shared state and the row width, and returns the first
                // character's column; rows and columns are then read back from state, so state is
                // filled by these reflective calls.
                val column: Int = try {
                    var method = cache[-686980292]
                    if (method == null) {
                        val intType = Int::class.javaPrimitiveType
                        method = (ReflectiveLoader.loadClass(
                            View.resolveSizeAndState(0, 0, 0),
                            (ExpandableListView.getPackedPositionChild(0L) + 41507).toChar(),
                            TextUtils.lastIndexOf(probe, '0', 0, 0) + 51
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java
                        )
                        cache[-686980292] = method
                    }
                    (method as Method).invoke(
                        null,
                        state, state, widthCode,
                        state, state, widthCode,
                        state, state, widthCode,
                        state, state, widthCode,
                        state
                    ) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondColumn = state.secondColumn
                // When both characters share a column, the first output comes from the index the
                // reflective call returns and the second from the second character's own row and
                // column.
                if (column == secondColumn) {
                    val tableIndex: Int = try {
                        var method = cache[-524935502]
                        if (method == null) {
                            val intType = Int::class.javaPrimitiveType
                            method = (ReflectiveLoader.loadClass(
                                ViewConfiguration.getDoubleTapTimeout() shr 16,
                                (TextUtils.getOffsetAfter(probe, 0) + 41506).toChar(),
                                50 - Color.blue(0)
                            ) as Class<*>).getMethod(
                                StringDecryptor.decrypt(""),
                                Any::class.java, Any::class.java, intType, intType,
                                Any::class.java, Any::class.java, intType, intType,
                                Any::class.java, intType, Any::class.java
                            )
                            cache[-524935502] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, widthCode, widthCode,
                            state, state, widthCode, widthCode,
                            state, widthCode, state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // For example, with widthCode 5, secondRow 2 and secondColumn 3, the second
                    // output is table[13].
                    val secondIndex = state.secondRow * widthCode + state.secondColumn
                    val index = state.index
                    output[index] = table[tableIndex]
                    output[index + 1] = table[secondIndex]
                } else {
                    val firstRow = state.firstRow
                    val secondRow = state.secondRow
                    // Different rows and columns: each character takes the other's column and
                    // keeps its own row, as in rows 1 and 3 with columns 0 and 4 giving indices
                    // 1*w+4 and 3*w+0.
                    if (firstRow != secondRow) {
                        val secondIndex = secondRow * widthCode + state.firstColumn
                        val index = state.index
                        output[index] = table[firstRow * widthCode + secondColumn]
                        output[index + 1] = table[secondIndex]
                    } else {
                        // Same row: both columns move one step left with wraparound, so with
                        // widthCode 5 column 0 becomes (0 + 5 - 1) % 5 = 4, and column 3 becomes
                        // 2.
                        state.firstColumn = (state.firstColumn + widthCode - 1) % widthCode
                        state.secondColumn = (secondColumn + widthCode - 1) % widthCode
                        val index = state.index
                        output[index] = table[firstRow * widthCode + state.firstColumn]
                        output[index + 1] = table[secondRow * widthCode + state.secondColumn]
                    }
                }
            }
            state.index += 2
        }
    }
    // The final XOR runs over every position, including the odd trailing character and equal
    // pairs, so it is applied after all pair cases.
    for (i in 0 until length) {
        output[i] = (output[i].code xor 0x359A).toChar()
    }
    // The result goes out through the first slot of the caller's array, which must have at least
    // one slot.
    result[0] = String(output)
}

/**
 * Decodes an obfuscated string with two key arrays that are mixed by
 * reflectively resolved steps.
 */
private fun decodeWithKeys(rotation: Int, keyStrA: String, encoded: String, keyStrB: String, initChar: Char, result: Array<Any?>) {
    val keyCharsB = keyStrB.toCharArray()
    val targetChars = encoded.toCharArray()
    val keyCharsA = keyStrA.toCharArray()
    val state = CipherState()
    // The keys are copied into mutable arrays because both are rewritten at every position of the
    // loop below.
    val keyA = CharArray(keyCharsA.size)
    val keyB = CharArray(keyCharsB.size)
    System.arraycopy(keyCharsA, 0, keyA, 0, keyCharsA.size)
    System.arraycopy(keyCharsB, 0, keyB, 0, keyCharsB.size)
    // keyStrA needs at least one character and keyStrB at least three, or these seeding writes
    // throw ArrayIndexOutOfBoundsException.
    keyA[0] = (keyA[0].code xor initChar.code).toChar()
    // rotation is cut to its low 16 bits before the add, and the sum wraps at 16 bits again; for
    // example a rotation of 65537 adds 1.
    keyB[2] = (keyB[2].code + rotation.toChar().code).toChar()
    val texts = CharArray(targetChars.size)
    state.position = 0
    // One output character is made per encoded character, so an empty encoded string gives an
    // empty result without any reflective call.
    while (state.position < targetChars.size) {
        val cache = ReflectiveLoader.methodCache
        val indexA: Int = try {
            var method = cache[304829431]
            if (method == null) {
                val complexToFloat = TypedValue.complexToFloat(0)
                method = (ReflectiveLoader.loadClass(
                    if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1,
                    (41506 - KeyEvent.normalizeMetaState(0)).toChar(),
                    TextUtils.indexOf("", '0', 0) + 51
                ) as Class<*>).getMethod(StringDecryptor.decrypt(""), Any::class.java)
                cache[304829431] = method
            }
            (method as Method).invoke(null, state) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val indexB: Int = try {
            var method = cache[938882170]
            if (method == null) {
                val pidShift = Process.myPid() shr 22
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                method = (ReflectiveLoader.loadClass(
                    pidShift,
                    (globalActionKeyTimeout.compareTo(0L) + 41505).toChar(),
                    50 - Color.alpha(0)
                ) as Class<*>).getMethod("", Any::class.java)
                cache[938882170] = method
            }
            (method as Method).invoke(null, state) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // keyA is read cyclically through its first four slots, so position 5 reads keyA[1], and
        // keyA must hold at least four characters once encoded has four or more.
        val mixA = keyA[state.position % 4].code * 32718
        val charA = keyB[indexA]
        // This step returns nothing used here; it gets the state plus the two mixed values, and
        // the code afterwards reads state.current, which these calls were given state to work on.
        try {
            var method = cache[892040091]
            if (method == null) {
                val scrollFriction = ViewConfiguration.getScrollFriction()
                method = (ReflectiveLoader.loadClass(
                    1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    (Gravity.getAbsoluteGravity(0, 0) + 41506).toChar(),
                    Color.rgb(0, 0, 0) + 16777266
                ) as Class<*>).getMethod(
                    StringDecryptor.decrypt(""),
                    Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                cache[892040091] = method
            }
            (method as Method).invoke(null, state, mixA, charA.code)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Both keys are updated at slot indexB after every character, so each output depends on
        // all earlier positions and the decode cannot be started partway through.
        val mixB = keyA[indexB].code * 32718
        val charB = keyB[indexA]
        val mixed: Char = try {
            var method = cache[-1530874648]
            if (method == null) {
                method = (ReflectiveLoader.loadClass(
                    Process.myPid() shr 22,
                    (MotionEvent.axisFromString("") + 41507).toChar(),
                    50 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-1530874648] = method
            }
            (method as Method).invoke(null, mixB, charB.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        keyB[indexB] = mixed
        val current = state.current
        keyA[indexB] = current
        val position = state.position
        // The three key constants are each XORed with the same mask and folded in identically at
        // every position, so they act as one fixed mask on top of current XOR the encoded
        // character; the result keeps its low 16 bits.
        texts[position] = ((current.code xor targetChars[position].code).toLong()
            xor (KEY_LONG xor 0x6b39f31e43767ffeL)
            xor (KEY_INT.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong()
            xor (KEY_CHAR.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()).toInt().toChar()
        // The position is read and advanced through state because the reflective index steps above
        // take their input from the same state object.
        state.position = position + 1
    }
    result[0] = String(texts)
}

/**
 * Keeps no lock and does no thread switching of its own beyond the dispatchers it chooses, and
 * calls back the listener only through WeakListenerHolder, so a collected listener receives
 * nothing.
 */
internal class CardProvisionViewModel(
    application: Application,
    private val startProvisionService: SendProvisionRequestService,
    private val getProvisionStatusService: ProvisionStatusService,
    private val startDispatcher: CoroutineDispatcher,
    private val encPayload: String,
    private val walletName: String,
    private val walletCategory: String?,
    private val eventType: String
) : BaseViewModel(application) {

    /** Time at which execute() started the flow */
    @JvmField
    var lastStartMillis: Long = 0

    private val TAG: String = CardProvisionViewModel::class.java.simpleName

    /** Status values returned by the status service */
    private val STATUS_INIT: String = run {
        val result = arrayOfNulls<Any>(1)
        // The three status values are decoded once when the view model is constructed, and
        // pollProvisionStatus compares server statuses against them with string equality.
        decodeWithKeys(
            TextUtils.lastIndexOf("", '0') - 1648558556,
            StringDecryptor.decrypt(""),
            "",
            StringDecryptor.decrypt(""),
            (TextUtils.indexOf("", '0', 0) + 1).toChar(),
            result
        )
        (result[0] as String).intern()
    }

    private val STATUS_IN_PROGRESS: String = run {
        val result = arrayOfNulls<Any>(1)
        decodeWithKeys(
            1517413824 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
            "",
            StringDecryptor.decrypt(""),
            "",
            View.combineMeasuredStates(0, 0).toChar(),
            result
        )
        (result[0] as String).intern()
    }

    private val STATUS_FINAL: String = run {
        val result = arrayOfNulls<Any>(1)
        decodeWithKeys(
            TextUtils.getTrimmedLength(""),
            StringDecryptor.decrypt(""),
            "",
            StringDecryptor.decrypt(""),
            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 3236).toChar(),
            result
        )
        (result[0] as String).intern()
    }

    /** Delay before each provision status request */
    private val ASYNC_TIMEOUT_MS = 5000L

    /**
     * The URL service is built on first use, which happens only in the sync category flow.
     */
    private val provisionUrlService: ProvisionUrlService by lazy { ProvisionUrlService() }

    /**
     * Starts the provisioning flow chosen by the wallet category.
     */
    override fun execute() {
        // The decoded text is only logged and has no effect on the flow.
        val message = arrayOfNulls<Any>(1)
        decodeWithRotation(
            View.MeasureSpec.getMode(0) + 20,
            (ExpandableListView.getPackedPositionChild(0L) + 88).toByte(),
            "",
            message
        )
        Logger.log((message[0] as String).intern())
        // Marks the flow as running; each terminal path in the flows sets it back to false.
        activeLiveData.value = true
        // isRecentlyStarted() measures from this moment
        lastStartMillis = System.currentTimeMillis()
        // The category string, possibly null, is mapped to a flow value, and any flow other than
        // the two handled ones ends in ProvisioningNotAllowed.
        val flow = ProvisionStatusChecker.walletCategoryOf(walletCategory)
        handleFlow(flow)
    }

    /**
     * Runs on startDispatcher from launchAsyncSync, moves only the submit call to Dispatchers.IO,
     * and resumes on startDispatcher to branch on the result.
     */
    private suspend fun provisionCard() {
        val startRequest = CardModel.ProvisionRequest(encPayload, walletName)
        val result: NetworkResult<CardModel.ProvisionResponse> = withContext(Dispatchers.IO) {
            startProvisionService.submitProvision(startRequest)
        }
        // Success goes straight to polling with the returned provision id, and Failure reports
        // through handleError with the server error attached.
        when (result) {
            is NetworkResult.Success -> pollProvisionStatus(result.result.provisionId)
            is NetworkResult.Failure -> {
                Logger.log(TAG + StringDecryptor.decrypt(""))
                handleError(result.error)
            }
            else -> {
                // Any other result is only logged here; no listener callback runs, activeLiveData
                // stays true and no event is fired.
                val message = arrayOfNulls<Any>(1)
                decodeWithRotation(
                    52 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                    (Process.getElapsedCpuTime().compareTo(0L) + 117).toByte(),
                    "",
                    message
                )
                Logger.log((message[0] as String).intern())
            }
        }
    }

    /**
     * Requests a URL for the given id and, when it is a usable network URL, opens it in an
     * external activity; every outcome except an unmatched result type ends with a listener
     * callback and eventChannel.fire().
     */
    private suspend fun requestProvisionUrl(provisionId: String) {
        val payload = arrayOfNulls<Any>(1)
        decodeWithRotation(
            (Process.myTid() shr 22) + 7,
            ((KeyEvent.getMaxKeyCode() shr 16) + 19).toByte(),
            "",
            payload
        )
        // The fourth field is a decoded constant, the same for every call.
        val request = CardModel.ProvisionRequest2(
            provisionId,
            walletName,
            eventType,
            (payload[0] as String).intern()
        )
        // The encrypted post runs on Dispatchers.IO, and the branches below run back on the
        // launching Main dispatcher.
        val result: NetworkResult<CardModel.ProvisionUrlResponse> = withContext(Dispatchers.IO) {
            provisionUrlService.postEncrypted(request)
        }
        when (result) {
            is NetworkResult.Success -> {
                // Cleared before the URL is checked, so the invalid URL and missing browser paths
                // below leave it false too.
                activeLiveData.value = false
                val url = result.result.url
                // URLUtil.isNetworkUrl accepts only http and https URLs, so other schemes fall
                // through to WalletProvisioningError.
                if (result.result.url.isNotEmpty() && URLUtil.isNetworkUrl(url)) {
                    val probe = StringDecryptor.decrypt("")
                    val action = arrayOfNulls<Any>(1)
                    decodeWithRotation(
                        Color.alpha(0) + 26,
                        (106 - TextUtils.lastIndexOf(probe, '0', 0)).toByte(),
                        "",
                        action
                    )
                    // The intent action is decoded at runtime, and the URL is set as the intent
                    // data inside the try.
                    val intent = Intent((action[0] as String).intern())
                    // The activity is started from the Application context, which has no task of
                    // its own, so Android requires FLAG_ACTIVITY_NEW_TASK here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        intent.data = Uri.parse(result.result.url)
                        getApplication<Application>().startActivity(intent)
                        val eventName = arrayOfNulls<Any>(1)
                        decodeWithKeys(
                            952383154 - TextUtils.getOffsetBefore(probe, 0),
                            StringDecryptor.decrypt(""),
                            "",
                            StringDecryptor.decrypt(""),
                            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                            eventName
                        )
                        val eventNameText = (eventName[0] as String).intern()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val eventValue = arrayOfNulls<Any>(1)
                        decodeWithKeys(
                            329574936 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            "",
                            StringDecryptor.decrypt(""),
                            "",
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).let {
                                (23949 - (if (it > 0.0) 1 else if (it == 0.0) 0 else -1)).toChar()
                            },
                            eventValue
                        )
                        AnalyticsReporter.reportEvent(eventNameText, (eventValue[0] as String).intern())
                        // Success is reported with true only after startActivity returned and the
                        // analytics event was sent.
                        WeakListenerHolder.listenerRef.get()?.onVCEHCardProvisionSuccess(true)
                        eventChannel.fire()
                    } catch (e: ActivityNotFoundException) {
                        print(e.stackTrace)
                        WeakListenerHolder.listenerRef.get()
                            ?.onVCEHCardProvisionFailure(VPErrorType.NoBrowserFound, null)
                        eventChannel.fire()
                    }
                } else {
                    // An empty or non-network URL is reported as a wallet provisioning error with
                    // no network error attached.
                    WeakListenerHolder.listenerRef.get()
                        ?.onVCEHCardProvisionFailure(VPErrorType.WalletProvisioningError, null)
                    eventChannel.fire()
                }
            }
            is NetworkResult.Failure -> {
                // A failed request reports ApiError with the server error and clears the running
                // flag.
                Logger.log(TAG + StringDecryptor.decrypt(""))
                WeakListenerHolder.listenerRef.get()
                    ?.onVCEHCardProvisionFailure(VPErrorType.ApiError, result.error)
                activeLiveData.value = false
                eventChannel.fire()
            }
            else -> {}
        }
    }

    /**
     * Sync and async categories each start their own coroutine, and any other flow is reported at
     * once, without clearing activeLiveData or firing eventChannel.
     */
    private fun handleFlow(flow: CardModel.ProvisionFlow) {
        when (flow) {
            CardModel.ProvisionFlow.WALLET_CATEGORY_SYNC_FLOW -> launchCategorySync()

            CardModel.ProvisionFlow.WALLET_CATEGORY_ASYNC_FLOW -> launchAsyncSync()

            else -> WeakListenerHolder.listenerRef.get()?.onVCEHCardProvisionFailure(
                VPErrorType.ProvisioningNotAllowed, null
            )
        }
    }

    /**
     * Each round waits ASYNC_TIMEOUT_MS on Dispatchers.IO before asking for the status, and the
     * delay is cancelled with the coroutine.
     */
    private suspend fun pollProvisionStatus(provisionId: String) {
        val result: NetworkResult<CardModel.ProvisionResponse> = withContext(Dispatchers.IO) {
            delay(ASYNC_TIMEOUT_MS)
            getProvisionStatusService.getProvisionStatus(provisionId)
        }
        when (result) {
            is NetworkResult.Success -> {
                val status = result.result.status
                when {
                    // STATUS_INIT repeats the poll only while under 60 seconds have passed since
                    // execute(); with 5 second waits that allows at most about twelve rounds,
                    // after which handleError runs.
                    status == STATUS_INIT && isRecentlyStarted() -> {
                        pollProvisionStatus(provisionId)
                    }

                    // Only STATUS_IN_PROGRESS ends in finishProvisioning and a success callback;
                    // every other status, including STATUS_INIT after the 60 second window, goes
                    // to handleError.
                    status == STATUS_IN_PROGRESS -> finishProvisioning()
                    else -> handleError()
                }
            }
            is NetworkResult.Failure -> {
                // A failed status request stops polling and reports the network error.
                Logger.log(TAG + StringDecryptor.decrypt("")); handleError(result.error)
            }
            is NetworkResult.SuccessEmpty -> {
                // An empty success carries no status, so it is reported without a network error.
                Logger.log(TAG + ""); handleError()
            }
            else -> {}
        }
    }

    /**
     * Clears the running flag, reports exactly one failure, and fires the event; the error kind
     * depends on elapsed time, not on the error.
     */
    private fun handleError(error: NetworkError? = null) {
        activeLiveData.value = false
        // Within 60 seconds of execute() the failure is a definite error, and after that it is
        // reported as inconclusive.
        if (isRecentlyStarted()) {
            WeakListenerHolder.listenerRef.get()
                ?.onVCEHCardProvisionFailure(VPErrorType.WalletProvisioningError, error)
        } else {
            WeakListenerHolder.listenerRef.get()?.onVCEHCardProvisionFailure(
                VPErrorType.WalletProvisioningInconclusive,
                error
            )
        }
        eventChannel.fire()
    }

    /**
     * Logs, clears the running flag, and reports success with no argument, unlike the sync flow's
     * success(true).
     */
    private fun finishProvisioning() {
        Logger.log(TAG + StringDecryptor.decrypt(""))
        activeLiveData.value = false
        WeakListenerHolder.listenerRef.get()?.onVCEHCardProvisionSuccess()
        eventChannel.fire()
    }

    // ——————————————— Wallet category flows ———————————————

    private fun launchCategorySync() {
        // Runs in a new scope on the main dispatcher rather than viewModelScope, so clearing the
        // view model does not cancel it, and encPayload is passed as the provision id.
        CoroutineScope(Dispatchers.Main).launch {
            requestProvisionUrl(encPayload)
        }
    }

    private fun launchAsyncSync() {
        // Runs in viewModelScope on the injected dispatcher, so the request and polling are
        // cancelled when the view model is cleared.
        viewModelScope.launch(startDispatcher) { provisionCard() }
    }

    /**
     * Integer division drops partial seconds: 59,999 ms gives 59 and counts as recent, while
     * 60,000 ms gives 60 and does not.
     */
    private fun isRecentlyStarted(): Boolean =
        (System.currentTimeMillis() - lastStartMillis) / 1_000L < 60L
}
