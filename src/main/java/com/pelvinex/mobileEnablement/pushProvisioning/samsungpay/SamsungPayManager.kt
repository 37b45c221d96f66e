/*
 * Wraps Samsung Pay SDK operations for a card-provisioning flow: adding a card, reading the
 * Samsung Pay status, wallet information and card list, activating Samsung Pay and opening its
 * update page. Each suspend operation asks ConfirmationHandler for a fresh SDK object and stores
 * it in a field. It then passes the SDK a listener that holds the coroutine continuation, and that
 * listener resumes the coroutine once with a CardResult. Failures of status, wallet-info and
 * card-list requests are formatted by notifyResult, while add-card failures are formatted inside
 * AddCardCallback. Bundle keys and log texts are produced at run time by private decoding
 * routines. Their helper steps are static methods that invokeCached looks up reflectively and
 * caches by integer key.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.VisibleForTesting
import app.strings.StringDecoder
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.StatusListener
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo
import com.samsung.android.sdk.samsungpay.v2.card.AddCardListener
import com.samsung.android.sdk.samsungpay.v2.card.Card
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.GridState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.PairState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.StreamState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.TableState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.XorState
import com.pelvinex.mobileEnablement.pushProvisioning.provider.ConfirmationHandler
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.sign

/**
 * Invokes the static method cached under [key] in [ReflectiveLoader.methodCache], resolving it with
 * [resolve] on first use. An exception raised by the target is rethrown unwrapped.
 */
private fun invokeCached(key: Int, resolve: () -> Method, vararg args: Any?): Any? {
    // Catching Throwable covers both the lookup and the call. Method.invoke wraps an exception
    // thrown by the target in InvocationTargetException, so throwing its cause hands callers the
    // target's own exception. An exception without a cause is rethrown as it is.
    try {
        val cache = ReflectiveLoader.methodCache
        // Each key maps to one resolved Method. The resolve lambda runs only when the cache has no
        // entry for that key, so later calls with the same key skip the reflective lookup and
        // ignore their lambda.
        var method = cache[key]
        if (method == null) {
            method = resolve()
            cache[key] = method
        }
        // The receiver is null because every cached target is invoked as a static method. The args
        // are spread so that each element becomes one parameter of the target.
        return (method as Method).invoke(null, *args)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/*
 * Wraps the Samsung Pay SDK: adding a card, reading the Samsung Pay status, the wallet information
 * and the card list, activating Samsung Pay and opening its update page.
 * The SDK callbacks are turned into suspend functions that return a CardResult.
 * The SDK objects are obtained from the ConfirmationHandler when an operation starts.
 */
class SamsungPayManager(private val config: ConfirmationHandler) {

    /**
     * Both SDK handles are lateinit and are assigned at the start of the operation that uses them,
     * each call replacing the previous handle. Reading one before any operation has assigned it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var cardManager: CardManager
    private lateinit var samsungPay: SamsungPay

    /**
     * Suspends until AddCardCallback resumes it with the SDK's result; if the SDK never calls the
     * listener, the coroutine stays suspended. The card number travels in a Bundle under a decoded
     * key. The card type and brand codes come from ConfirmationHandler, derived from expiryDate
     * and distributorName respectively.
     */
    suspend fun addCard(
        cardNumber: String, expiryDate: String, distributorName: String, context: Context
    ): CardResult = suspendCoroutine { cont ->
        val b = Bundle()
        // The key length is 16 minus the double-tap timeout shifted right by 16. For any timeout
        // under 65536 ms the shift yields 0, so the key is the first 16 decoded chars.
        b.putString(
            decryptBlocks(intArrayOf(), 16 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).intern(),
            cardNumber
        )
        val cardInfo = AddCardInfo(
            config.getCardTypeCode(expiryDate),
            config.getCardBrandCode(distributorName),
            b
        )
        // The CardManager is created before logging and before addCard, so the call below uses the
        // handle built for this context.
        cardManager = config.createCardManager(context)
        Logger.log(
            StringDecoder.decode("")
        )
        // The type and brand codes are requested again only to write them to the log next to the
        // input they were derived from.
        val cardType = config.getCardTypeCode(expiryDate)
        val separator = StringDecoder.decode("")
        Logger.log(
            "" + expiryDate + separator + cardType
        )
        Logger.log(
            "" + distributorName + separator + config.getCardBrandCode(
                distributorName
            )
        )
        // The continuation is handed to the listener, which resumes it from onSuccess or onFail. A
        // second resume of the same continuation would throw IllegalStateException.
        cardManager.addCard(cardInfo, AddCardCallback(cont))
    }

    /**
     * Formats a failure reported by a status, wallet-info or card-list listener. It resumes
     * continuation with the SDK code s and a message built from ErrorMessageProvider's text for s.
     * With a null bundle every looked-up value is null and is appended as the text "null".
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun notifyResult(
        s: Int, bundle: Bundle?, continuation: Continuation<CardResult>, message: String
    ) {
        // The same keySource feeds both string lookups below. With the touch slop below 256 both
        // use length 18, so error and detail read the same entry.
        val keySource = StringDecoder.decode("")
        // TextUtils.getOffsetAfter on an empty text at offset 0 returns 0, so the key length is
        // 18.
        val error = bundle?.getString(
            decryptPairs(keySource, TextUtils.getOffsetAfter("", 0) + 18).intern()
        )
        // elapsedRealtime is positive once the device has been up at least one millisecond, so its
        // sign is 1. That makes the key length 11, the same key that code reads below.
        val info = bundle?.getInt(decryptPairs("", SystemClock.elapsedRealtime().sign + 10).intern())
        Logger.log(
            StringDecoder.decode("") + message + "" + s + StringDecoder.decode("") + error + "" + info
        )
        // The message starts with the provider's text for the status code. The detail string and
        // then the extra int are appended, each after the decoded separator: text, separator,
        // detail, separator, code.
        var resultMessage = ErrorMessageProvider.getInstance().getMessage(s)
        val detail = bundle?.getString(
            decryptPairs(keySource, 18 - (ViewConfiguration.getTouchSlop() shr 8)).intern()
        )
        // The drawing-cache size shifted right by 24 gives 0 while it stays below 16 MiB, making
        // this length 11 as well.
        val code = bundle?.getInt(
            decryptPairs("", 11 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
        )
        val separator = StringDecoder.decode("")
        resultMessage += separator + detail
        resultMessage += separator + code
        continuation.resume(CardResult(resultCode = s, data = resultMessage))
    }

    /**
     * Opens the Samsung Pay update page without waiting for any result. The SamsungPay handle is
     * created for this context first.
     */
    fun goToUpdatePage(context: Context) {
        // KeyEvent.keyCodeFromString returns KEYCODE_UNKNOWN, which is 0, for a name it does not
        // recognise, so the log text is the first 26 decoded chars.
        Logger.log(decryptBlocks(intArrayOf(), KeyEvent.keyCodeFromString("") + 26).intern())
        samsungPay = config.createSamsungPay(context)
        samsungPay.goToUpdatePage()
    }

    /**
     * Suspends until StatusCallback resumes it. The callback also receives this manager so that
     * its onFail can route through notifyResult.
     */
    suspend fun getStatus(context: Context): CardResult = suspendCoroutine { cont ->
        samsungPay = config.createSamsungPay(context)
        samsungPay.getSamsungPayStatus(StatusCallback(cont, this))
    }

    /**
     * Asks the SDK for three wallet entries whose keys are decoded here, and suspends until
     * WalletInfoCallback resumes with the returned bundle.
     */
    suspend fun getWalletInfo(context: Context): CardResult = suspendCoroutine { cont ->
        samsungPay = config.createSamsungPay(context)
        val extraData: MutableList<String> = ArrayList()
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an Int, so adding
        // 16777226 gives a length of 10.
        extraData.add(decryptBlocks(intArrayOf(), Color.rgb(0, 0, 0) + 16777226).intern())
        // resolveSizeAndState with size 0, an UNSPECIFIED spec of 0 and no child state returns 0,
        // so the lengths here and below are 8 and 12.
        extraData.add(decryptPairs("", 8 - View.resolveSizeAndState(0, 0, 0)).intern())
        extraData.add(
            decryptPairs(StringDecoder.decode(""), View.resolveSizeAndState(0, 0, 0) + 12).intern()
        )
        samsungPay.getWalletInfo(extraData, WalletInfoCallback(cont, this))
    }

    /**
     * Triggers Samsung Pay activation without waiting for a result. TypedValue.complexToFloat(0)
     * is 0.0, whose sign is 0, so the log text has 30 chars.
     */
    fun activate(context: Context) {
        Logger.log(decryptPairs("", 30 - TypedValue.complexToFloat(0).sign.toInt()).intern())
        samsungPay = config.createSamsungPay(context)
        samsungPay.activateSamsungPay()
    }

    /**
     * Suspends until CardListCallback resumes with the card list or a formatted failure. The
     * request bundle carries the issuer name taken from ConfirmationHandler's partner ids.
     */
    suspend fun getAllCards(context: Context): CardResult = suspendCoroutine { cont ->
        cardManager = config.createCardManager(
            context
        )
        val extraData = Bundle()
        // AudioTrack.getMaxVolume returns 1.0, whose sign is 1, so the key has 9 + 1 = 10 chars.
        extraData.putString(
            decryptBlocks(intArrayOf(), AudioTrack.getMaxVolume().sign.toInt() + 9).intern(),
            config.getPartnerIds().samsungPayTspIssuerName
        )
        cardManager.getAllCards(extraData, CardListCallback(cont, this))
    }

    /**
     * Holds the key material and the two decoders used by the manager's own methods; each listener
     * class carries its own decoder.
     */
    private companion object {
        private val SUBKEYS = intArrayOf()
        private const val KEY_0 = '\ud978'
        private const val KEY_1 = '\u1658'
        private const val KEY_2 = '\u6d8b'
        private const val KEY_3 = '\u8ff4'

        /** Decodes [data] in 16-round Feistel blocks over [SUBKEYS] and returns its first [length] chars. */
        fun decryptBlocks(data: IntArray, length: Int): String {
            val state = BlockState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            // Each round key is one SUBKEYS entry passed through a cached static Int-to-Int
            // method, so the key array has the same size as SUBKEYS. The block loop below reads
            // indices 0 to 17.
            val keys = IntArray(SUBKEYS.size) { index ->
                invokeCached(-374351133, {
                    (ReflectiveLoader.loadClass(
                        -1 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (41506 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                        ViewConfiguration.getScrollFriction().sign.toInt() + 49
                    ) as Class<*>).getMethod(StringDecoder.decode(""), Int::class.java)
                }, SUBKEYS[index]) as Int
            }
            // Each step consumes two Ints of data, one 64-bit block held as four 16-bit chars.
            // Because state.index counts Ints, the block at data[2n] lands at result[4n], which is
            // why result is data.size * 2 chars long.
            state.index = 0
            // The loop body never increments state.index itself. The loop ends only because the
            // cached call at the end of each block moves the index forward through the state
            // object.
            while (state.index < data.size) {
                val index = state.index
                // The high and low 16 bits of each Int are split into two chars and rejoined into
                // the 32-bit halves, so left equals data[index] and right equals data[index + 1].
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockState.reverseKeys(keys)
                for (round in 0 until 16) {
                    // Each round xors the left half with its round key and mixes it. The new right
                    // half then comes from a cached four-argument static method given the state
                    // and the mixed value, and the old right half becomes the left.
                    state.left = state.left xor keys[round]
                    val mixed = BlockState.mix(state.left)
                    val next = invokeCached(-952944945, {
                        (ReflectiveLoader.loadClass(
                            ExpandableListView.getPackedPositionForChild(0, 0).sign + 1,
                            (41505 - TextUtils.indexOf("", '0')).toChar(),
                            49 - ExpandableListView.getPackedPositionForChild(0, 0).sign
                        ) as Class<*>).getMethod(
                            "", Any::class.java, Int::class.java, Any::class.java, Any::class.java
                        )
                    }, state, mixed, state, state) as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves are swapped and xored with keys[16] and keys[17], so
                // the key array must hold at least 18 entries for any non-empty data.
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                // ushr keeps the shift logical, so the top char gets the high 16 bits without sign
                // extension; toChar keeps the low 16 bits for the other char.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.reverseKeys(keys)
                val position = state.index
                result[position * 2] = block[0]
                result[position * 2 + 1] = block[1]
                result[position * 2 + 2] = block[2]
                result[position * 2 + 3] = block[3]
                // This cached two-argument call receives the state twice and is what moves
                // state.index to the next block.
                invokeCached(1102413033, {
                    (ReflectiveLoader.loadClass(
                        ViewConfiguration.getPressedStateDuration() shr 16,
                        (41506 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        50 - Color.green(0)
                    ) as Class<*>).getMethod(StringDecoder.decode(""), Any::class.java, Any::class.java)
                }, state, state)
            }
            // Only the first length chars are returned, so trailing chars of the last block are
            // dropped. length must not exceed data.size * 2, or the String constructor throws
            // IndexOutOfBoundsException.
            return String(result, 0, length)
        }

        /** Decodes [source] pair by pair in 16 rounds and returns its first [length] chars. */
        fun decryptPairs(source: String, length: Int): String {
            // Chars are processed two at a time, so source needs an even length; an odd length
            // makes chars[index + 1] throw on the last char.
            val chars = source.toCharArray()
            val state = PairState()
            val result = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            // One resolver lambda serves both half-round calls below, which share cache key
            // -1332471874, so the four-Int static method is looked up once and then reused.
            val resolveRound = {
                val intType = Int::class.java
                (ReflectiveLoader.loadClass(
                    View.MeasureSpec.getSize(0),
                    (View.combineMeasuredStates(0, 0) + 41506).toChar(),
                    49 - Process.getGidForName("")
                ) as Class<*>).getMethod(StringDecoder.decode(""), intType, intType, intType, intType)
            }
            while (state.index < chars.size) {
                val index = state.index
                pair[0] = chars[index]
                pair[1] = chars[index + 1]
                // sum starts at 58224 and drops by 40503 after every round, taking the values
                // 58224, 17721, -22782 and so on as a plain Int that is never masked.
                var sum = 58224
                for (round in 0 until 16) {
                    val low = pair[1]
                    val high = pair[0]
                    // Only the low 16 bits of KEY_0 xor the long constant survive
                    // toInt().toChar(), so the upper bits of that constant never affect highMix.
                    // The same holds for KEY_2 below.
                    val highMix = (high.code + sum) xor
                        ((high.code shl 4) + (KEY_0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    // The right char is replaced first, from the old right char, highMix, the left
                    // char shifted right by 5 and KEY_1. The left char is then updated from the
                    // new right char, so the two half-steps depend on this order.
                    pair[1] = invokeCached(
                        -1332471874, resolveRound, low.code, highMix, high.code ushr 5, KEY_1.code
                    ) as Char
                    val updated = pair[1]
                    val lowMix = (updated.code + sum) xor
                        ((updated.code shl 4) + (KEY_2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    pair[0] = invokeCached(
                        -1332471874, resolveRound, pair[0].code, lowMix, updated.code ushr 5, KEY_3.code
                    ) as Char
                    sum -= 40503
                }
                // The decoded pair is written at the same positions it was read from, so result
                // has exactly the source length.
                val position = state.index
                result[position] = pair[0]
                result[position + 1] = pair[1]
                // As in decryptBlocks, only this cached call moves state.index; the loop would not
                // end without it.
                invokeCached(-592173855, {
                    (ReflectiveLoader.loadClass(
                        TextUtils.lastIndexOf("", '0') + 1,
                        (41506 - (Process.myPid() shr 22)).toChar(),
                        50 - (Process.myTid() shr 22)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }, state, state)
            }
            // length selects a prefix of the decoded chars and must not exceed source.length.
            return String(result, 0, length)
        }
    }

    /**
     * Listener for getStatus. A failure goes to notifyResult, while a success maps the status code
     * to the text stored in CardResult.data.
     */
    class StatusCallback(
        private var continuation: Continuation<CardResult>,
        private val samsungPayManager: SamsungPayManager
    ) : StatusListener {
        override fun onFail(i: Int, bundle: Bundle?) {
            // KeyEvent.getDeadChar(0, 0) returns 0 because 0 is not a dead key, so the decoded
            // message gets a length argument of 1.
            samsungPayManager.notifyResult(
                i, bundle, continuation, decrypt("", KeyEvent.getDeadChar(0, 0) + 1).intern()
            )
        }

        override fun onSuccess(
            s: Int,
            bundle: Bundle?
        ) {
            Logger.log(
                StringDecoder.decode("") + s
            )
            var data: String
            // Status 0 gets a decoded text and every other status starts from the decoded default.
            // Only status 1 is refined below, so any other status keeps the default.
            if (s == 0) {
                data = decrypt("", 1 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern()
            } else {
                data = StringDecoder.decode("")
            }
            if (s == 1) {
                // The error code key is decoded with a length argument of 1, since the uptime sign
                // is 1 once the device has run for at least a millisecond.
                val errorCode = bundle?.getInt(decrypt("", SystemClock.elapsedRealtime().sign).intern())
                // -357 and -356 are reported with their own messages; any other code is passed on as text
                if (errorCode == null || errorCode != -357) {
                    if (errorCode != null && errorCode == -356) {
                        Logger.log(
                            decrypt(
                                StringDecoder.decode(""), ViewConfiguration.getGlobalActionKeyTimeout().sign
                            ).intern()
                        )
                        // Color.argb(0, 0, 0, 0) is 0, so this length argument is 1, like the
                        // other decoded texts in this method.
                        data = decrypt("", 1 - Color.argb(0, 0, 0, 0)).intern()
                    } else {
                        Logger.log(StringDecoder.decode("") + errorCode + " ")
                        data = errorCode.toString()
                    }
                } else {
                    // For -357 the log and the result use different sources: the log decodes from
                    // an empty source and the result from keySource. Both use a length argument of
                    // 1, because the touch slop is below 256 and Gravity.getAbsoluteGravity(0, 0)
                    // is 0.
                    val keySource = StringDecoder.decode("")
                    Logger.log(decrypt("", Gravity.getAbsoluteGravity(0, 0) + 1).intern())
                    data = decrypt(keySource, (ViewConfiguration.getTouchSlop() shr 8) + 1).intern()
                }
            }
            continuation.resume(
                CardResult(resultCode = s, data = data)
            )
        }

        private companion object {
            private const val KEY = -207946849069184781L

            /** Decodes [source] with a running xor over its first four chars and drops those four. */
            fun decrypt(source: String, length: Int): String {
                val chars = source.toCharArray()
                val state = XorState()
                // XorState.prepare receives the combined key, the source chars and length, and
                // returns the working array. Its first four chars are the mask that every later
                // char is xored with, since index % 4 cycles through 0 to 3.
                val decoded = XorState.prepare(KEY xor 0xacb75bcfcad48076uL.toLong(), chars, length)
                state.index = 4
                while (state.index < decoded.size) {
                    val index = state.index
                    // offset is the position in the output, so the char at working index 9 is
                    // mixed with working char 1 and decoded with offset 5.
                    state.offset = index - 4
                    val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                    // The cached three-Long method receives the masked value, the output offset
                    // and KEY, and returns the decoded Char that is written back in place.
                    decoded[index] = invokeCached(990525636, {
                        val longType = Long::class.java
                        (ReflectiveLoader.loadClass(
                            View.MeasureSpec.getMode(0),
                            (Process.getElapsedCpuTime().sign + 41505).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 50
                        ) as Class<*>).getMethod("", longType, longType, longType)
                    }, mixed, state.offset.toLong(), KEY) as Char
                    // This cached call moves state.index forward; the loop never changes it
                    // otherwise.
                    invokeCached(-1439467299, {
                        val emptyKey = StringDecoder.decode("")
                        (ReflectiveLoader.loadClass(
                            ViewConfiguration.getMaximumFlingVelocity() shr 16,
                            (41507 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
                            TextUtils.indexOf(emptyKey, emptyKey, 0) + 50
                        ) as Class<*>).getMethod(StringDecoder.decode(""), Any::class.java, Any::class.java)
                    }, state, state)
                }
                // The four mask chars are dropped, so the result is four chars shorter than the
                // working array.
                return String(decoded, 4, decoded.size - 4)
            }
        }
    }

    /**
     * Listener for getAllCards. A failure is formatted by notifyResult, and a success carries the
     * card list, which may be null, in CardResult.cards.
     */
    class CardListCallback(
        private var continuation: Continuation<CardResult>,
        private val samsungPayManager: SamsungPayManager
    ) : GetCardListener {
        override fun onFail(i: Int, bundle: Bundle?) {
            val keySource = StringDecoder.decode("21111")
            // Color.green(0) is 0, so the stream seed is 36467.
            samsungPayManager.notifyResult(
                i, bundle, continuation, decrypt(keySource, 36467 - Color.green(0)).intern()
            )
        }

        override fun onSuccess(list: List<Card>?) {
            // The whole list, through its toString with each card's string form, goes to the log.
            Logger.log(
                "SamsungPay: success = doGetAllCards = " + list
            )
            continuation.resume(
                CardResult(cards = list)
            )
        }

        private companion object {
            private const val KEY = -4420920666514708934L

            /** Decodes [source] char by char with the stream seeded by [seed]. */
            fun decrypt(source: String, seed: Int): String {
                val chars = source.toCharArray()
                val state = StreamState()
                state.seed = seed
                val length = chars.size
                // Decoding runs in two passes. The first computes one Long per source char, the
                // second narrows each Long to a char, and both passes advance through the same
                // state object.
                val values = LongArray(length)
                // The advance method is shared by both passes under cache key -1497967375, so it
                // is resolved only once.
                val advance = {
                    (ReflectiveLoader.loadClass(
                        ViewConfiguration.getKeyRepeatDelay() shr 16,
                        (41507 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 50
                    ) as Class<*>).getMethod(StringDecoder.decode("21110"), Any::class.java, Any::class.java)
                }
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    // The cached method receives the source char's code and the state twice and
                    // returns a Long. That Long is then xored with KEY xor the constant to form
                    // the stored value.
                    val value = invokeCached(2118262480, {
                        (ReflectiveLoader.loadClass(
                            ViewConfiguration.getMaximumFlingVelocity() shr 16,
                            (ExpandableListView.getPackedPositionForGroup(0).sign + 41506).toChar(),
                            50 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                    }, chars[index].code, state, state) as Long
                    values[index] = value xor (KEY xor 0x5f0fa6fe9cebb634L)
                    // state.index moves only through this call; without it neither loop would end.
                    invokeCached(-1497967375, advance, state, state)
                }
                val result = CharArray(length)
                // The second pass restarts at 0 and keeps only the low 16 bits of each value
                // through toInt().toChar().
                state.index = 0
                while (state.index < chars.size) {
                    result[state.index] = values[state.index].toInt().toChar()
                    invokeCached(-1497967375, advance, state, state)
                }
                return String(result)
            }
        }
    }

    /**
     * Listener for getWalletInfo. A success resumes with the whole returned bundle in
     * CardResult.walletData, and a failure goes to notifyResult.
     */
    class WalletInfoCallback(
        private var continuation: Continuation<CardResult>,
        private val samsungPayManager: SamsungPayManager
    ) : StatusListener {
        override fun onFail(i: Int, bundle: Bundle?) {
            val seed = (TextUtils.lastIndexOf(StringDecoder.decode("21132"), '0', 0) + 55573).toChar()
            // With the uptime sign at 1 and the double-tap timeout shifted by 16 giving 0, the
            // failure message is the 12-char TABLE slice starting at 30.
            val message = decrypt(
                seed,
                SystemClock.elapsedRealtime().sign + 11,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 30
            )
            samsungPayManager.notifyResult(i, bundle, continuation, message.intern())
        }

        override fun onSuccess(
            i: Int,
            bundle: Bundle?
        ) {
            // The three lookups read consecutive slices of TABLE: 8 chars from 0, 12 from 8 and 10
            // from 20. This holds because the packed group position for 0 is 0, the tap and fade
            // durations shifted by 16 are 0, and Color.argb(0, 0, 0, 0) and Color.alpha(0) are 0.
            val firstEntry = bundle?.getString(
                decrypt(
                    (Process.getElapsedCpuTime().sign + 3358).toChar(),
                    8 - ExpandableListView.getPackedPositionForGroup(0).sign,
                    ViewConfiguration.getScrollBarFadeDuration() shr 16
                ).intern()
            )
            val secondEntry = bundle?.getString(
                decrypt(
                    (34036 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                    12 - (ViewConfiguration.getTapTimeout() shr 16),
                    Color.argb(0, 0, 0, 0) + 8
                ).intern()
            )
            // Color.rgb(0, 0, 0) + 16777216 is 0, so this lookup decodes with seed char 0.
            val thirdEntry = bundle?.getString(
                decrypt(
                    (Color.rgb(0, 0, 0) + 16777216).toChar(),
                    10 - (ViewConfiguration.getTapTimeout() shr 16),
                    Color.alpha(0) + 20
                ).intern()
            )
            val separator = StringDecoder.decode("21133")
            // The log line contains the whole bundle as well as the three entries.
            Logger.log(
                "SamsungPay: success = doWalletInfo = " + bundle + separator + firstEntry + separator +
                    secondEntry + "" + thirdEntry
            )
            // Only the bundle is returned; the three entries read above are used for the log
            // alone.
            continuation.resume(
                CardResult(walletData = bundle)
            )
        }

        private companion object {
            private val TABLE = charArrayOf()
            private const val KEY = 5901953616651248299L

            /** Decodes [length] chars of [TABLE] starting at [offset] with [seed]. */
            fun decrypt(seed: Char, length: Int, offset: Int): String {
                val state = TableState()
                // Chars are read from TABLE at offset + index for each index below length, so
                // offset plus length must stay within TABLE.
                val values = LongArray(length)
                val advance = {
                    (ReflectiveLoader.loadClass(
                        View.MeasureSpec.getSize(0),
                        (ImageFormat.getBitsPerPixel(0) + 41507).toChar(),
                        AudioTrack.getMaxVolume().sign.toInt() + 49
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    // The raw value comes from a cached Int-to-Long method. A second cached method
                    // with Long, Long, Long, Int parameters then combines it with the position,
                    // KEY and seed.
                    val raw = invokeCached(-373993641, {
                        (ReflectiveLoader.loadClass(
                            View.resolveSize(0, 0),
                            (41507 - SystemClock.uptimeMillis().sign).toChar(),
                            TypedValue.complexToFraction(0, 0.0F, 0.0F).sign.toInt() + 50
                        ) as Class<*>).getMethod(StringDecoder.decode("21131"), Int::class.java)
                    }, TABLE[offset + index].code) as Long
                    values[index] = invokeCached(-1491767186, {
                        val longType = Long::class.java
                        (ReflectiveLoader.loadClass(
                            Color.alpha(0),
                            (View.MeasureSpec.getSize(0) + 41506).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 51
                        ) as Class<*>).getMethod("", longType, longType, longType, Int::class.java)
                    }, raw, state.index.toLong(), KEY, seed.code) as Long
                    // Both loops advance only through this call, which is resolved once under
                    // cache key 437692912.
                    invokeCached(437692912, advance, state, state)
                }
                val result = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    // The second pass keeps the low 16 bits of each Long as the output char.
                    result[state.index] = values[state.index].toInt().toChar()
                    invokeCached(437692912, advance, state, state)
                }
                return String(result)
            }
        }
    }

    /**
     * Listener for addCard. A success resumes with the status and the added Card, and a failure
     * with the status and a message built here rather than in notifyResult.
     */
    class AddCardCallback(
        private var continuation: Continuation<CardResult>
    ) : AddCardListener {
        override fun onFail(
            s: Int,
            bundle: Bundle?
        ) {
            val keySource = StringDecoder.decode("")
            // The int and the string read here serve only the log line below.
            val sdkErrorCode = bundle?.getInt(
                decrypt(
                    KeyEvent.getModifierMetaStateMask().toByte() + 12,
                    (95 - TextUtils.lastIndexOf(keySource, '0', 0, 0)).toByte(),
                    ""
                ).intern()
            )
            val sdkErrorDetail = bundle?.getString(
                decrypt(View.getDefaultSize(0, 0) + 18, (Gravity.getAbsoluteGravity(0, 0) + 51).toByte(), "").intern()
            )
            Logger.log(
                StringDecoder.decode("") + s + "" + sdkErrorCode + StringDecoder.decode("") + sdkErrorDetail
            )
            // The message is the provider's text for s followed by two more bundle values, an
            // extra string and then an extra int. With a null bundle each of them appends "null".
            var resultMessage = ErrorMessageProvider.getInstance().getMessage(s)
            resultMessage += "" + bundle?.getString(
                decrypt(
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 18,
                    (MotionEvent.axisFromString(keySource) + 52).toByte(),
                    ""
                ).intern()
            )
            resultMessage += "" + bundle?.getInt(
                decrypt(
                    11 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    (96 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
                    ""
                ).intern()
            )
            continuation.resume(
                CardResult(resultCode = s, data = resultMessage)
            )
        }

        /**
         * Progress updates are ignored, so the continuation is resumed only from onSuccess or
         * onFail.
         */
        override fun onProgress(
            i: Int,
            i1: Int,
            bundle: Bundle?
        ) = Unit

        /**
         * The card may be null and is passed on unchanged in CardResult.card.
         */
        override fun onSuccess(
            s: Int,
            card: Card?
        ) {
            Logger.log(
                StringDecoder.decode("") + s + "" + card
            )
            continuation.resume(
                CardResult(resultCode = s, card = card)
            )
        }

        /**
         * Key material for the grid decoder. ALPHABET holds the grid's cells in row-major order,
         * as the row * size + column lookups below show, and GRID_KEY, after substitution, gives
         * the side length.
         */
        private companion object {
            private val ALPHABET = charArrayOf()
            private const val GRID_KEY = '\uca5e'

            /** Decodes [length] chars of [source] pairwise on a grid built from [ALPHABET]. */
            fun decrypt(length: Int, shift: Byte, source: String): String {
                // Source chars are read at positions below length, so length must not exceed the
                // source length.
                val chars = source.toCharArray()
                val state = GridState()
                // Every alphabet char and the grid key pass through the same cached Int-to-Char
                // substitution, which is looked up once under key -373963850.
                val substitute = { value: Int ->
                    invokeCached(-373963850, {
                        (ReflectiveLoader.loadClass(
                            -1 - Process.getGidForName(""),
                            (Process.getGidForName(StringDecoder.decode("")) + 41507).toChar(),
                            50 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>).getMethod("", Int::class.java)
                    }, value) as Char
                }
                val alphabet = CharArray(ALPHABET.size) { substitute(ALPHABET[it].code) }
                val gridSize = substitute(GRID_KEY.code)
                val result = CharArray(length)
                val pairedLength: Int
                // An odd length leaves the last char unpaired, and it is decoded alone by
                // subtracting shift. For length 5, pairs cover positions 0 to 3 and position 4 is
                // only shifted.
                if (length % 2 != 0) {
                    pairedLength = length - 1
                    result[pairedLength] = (chars[pairedLength].code - shift).toChar()
                } else {
                    pairedLength = length
                }
                // For length 1 pairedLength is 0 and the loop is skipped. Unlike the other
                // decoders, this loop advances by 2 itself at the end of each pair.
                if (pairedLength > 1) {
                    state.index = 0
                    while (state.index < pairedLength) {
                        val index = state.index
                        val first = chars[index]
                        state.first = first
                        val second = chars[index + 1]
                        state.second = second
                        // Two equal chars skip the grid and are only shifted back by shift.
                        if (first == second) {
                            result[index] = (first.code - shift).toChar()
                            result[index + 1] = (second.code - shift).toChar()
                        } else {
                            val size = gridSize.code
                            // The cached thirteen-argument call receives the state and the grid
                            // size, and returns a value that is compared with state.secondColumn.
                            // The row and column fields read afterwards come from the state, which
                            // nothing in this method writes before this point.
                            val located = invokeCached(-686980292, {
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                (ReflectiveLoader.loadClass(
                                    KeyEvent.normalizeMetaState(0),
                                    (41506 - TypedValue.complexToFraction(0, 0.0F, 0.0F).sign.toInt()).toChar(),
                                    SystemClock.elapsedRealtime().sign + 49
                                ) as Class<*>).getMethod(
                                    "",
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                            }, state, state, size, state, state, size, state, state, size, state, state, size, state) as Int
                            val column = state.secondColumn
                            // When the returned value matches the second column, another cached
                            // call computes the first output position. The second output is the
                            // cell at the second char's row * size + column.
                            if (located == column) {
                                val firstPosition = invokeCached(-524935502, {
                                    val objectType = Any::class.java
                                    val intType = Int::class.java
                                    (ReflectiveLoader.loadClass(
                                        ViewConfiguration.getScrollBarFadeDuration() shr 16,
                                        ((Process.myPid() shr 22) + 41506).toChar(),
                                        ViewConfiguration.getGlobalActionKeyTimeout().sign + 49
                                    ) as Class<*>).getMethod(
                                        StringDecoder.decode(""),
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                }, state, state, size, size, state, state, size, size, state, size, state) as Int
                                val secondPosition = state.secondRow * size + state.secondColumn
                                result[state.index] = alphabet[firstPosition]
                                result[state.index + 1] = alphabet[secondPosition]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                if (firstRow == secondRow) {
                                    // Chars on the same row each move one column left with
                                    // wraparound: with size 5, column 0 becomes (0 + 5 - 1) % 5 =
                                    // 4 and column 3 becomes 2.
                                    state.firstColumn = (state.firstColumn + size - 1) % size
                                    state.secondColumn = (column + size - 1) % size
                                    result[state.index] = alphabet[firstRow * size + state.firstColumn]
                                    result[state.index + 1] = alphabet[secondRow * size + state.secondColumn]
                                } else {
                                    // Chars on different rows and columns swap columns. The first
                                    // takes the second's column in its own row, and the second
                                    // takes the first's column in its row.
                                    result[state.index] = alphabet[firstRow * size + column]
                                    result[state.index + 1] = alphabet[secondRow * size + state.firstColumn]
                                }
                            }
                        }
                        state.index += 2
                    }
                }
                // The final xor with 0x359a applies to every char, including the shifted ones, so
                // it has to come after all pair and single steps.
                for (position in 0 until length) {
                    result[position] = (result[position].code xor 0x359a).toChar()
                }
                return String(result)
            }
        }
    }
}
