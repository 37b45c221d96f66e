/*
 * Bridges a card's wallet provisioning to coroutines by delegating every wallet action to a
 * WalletProvisioner and turning its callbacks into suspend results. Status queries run in two
 * steps: fetchCardToken first resolves the active wallet id, then a resolve helper lists the
 * wallet's tokens and hands them to one of the callback classes below. Each callback looks for the
 * token whose last four digits and brand match the card, then resumes its continuation with a
 * status, result or issuer token id. The companion objects hold shared counters, masked key tables
 * and decoding routines that resolve helper methods reflectively and keep them in
 * ReflectiveLoader.methodCache under fixed ids.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState4
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState5
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringUtil2
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import androidx.annotation.VisibleForTesting
import app.strings.StringDecoder
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.provider.ConfirmationHandler
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockCipher
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionFlow
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Implements ProvisionFlow for one card; the card supplies the last four digits and brand used for
 * token matching, and provisioningClient defaults to a WalletProvisioner built from the same
 * context.
 */
class CardProvisioner(
    var context: Context,
    private val card: CardModel.CardDetails,
    private val tokenRepository: ConfirmationHandler,
    private val provisioningClient: WalletProvisioner = WalletProvisioner(context)
) : ProvisionFlow {
    /**
     * Returns "" at once when no wallet id is known; otherwise lists tokens, and
     * IssuerTokenIdCallback resumes with the matching token's issuer token id. The source value
     * only decides whether the listing happens and is not passed on.
     */
    private suspend fun resolveValue(source: String?): String? {
        return suspendCoroutine { continuation ->
            if (source.isNullOrEmpty()) {
                // suspendCoroutine needs exactly one resume per call, so each branch either
                // resumes here or hands the continuation to a callback that resumes it.
                continuation.resume("")
            } else {
                provisioningClient.listTokens(IssuerTokenIdCallback(continuation, this))
            }
        }
    }
    /**
     * With no wallet id the card counts as ready to provision, so no token listing is needed;
     * otherwise the wallet id travels into ProvisionCodeCallback.
     */
    private suspend fun resolveProvisionStatus(source: String?): CardModel.DeviceResult {
        return suspendCoroutine {continuation ->
            if (source.isNullOrEmpty()) {
                continuation.resume(
                    CardModel.DeviceResult(
                        status = VPProvisionStatus.ReadyToProvision,
                        message = StringDecoder.decodeStringSecure("20488")
                    )
                )
            } else {
                provisioningClient.listTokens(ProvisionCodeCallback(continuation, this, source))
            }
        }
    }
    /**
     * UNKNOWN stands for "no wallet id"; otherwise TokenStatusCallback reports the state of the
     * matching token.
     */
    private suspend fun resolveTokenStatus(source: String?): VPDeviceTokenStatus {
        return suspendCoroutine { continuation ->
            if (source.isNullOrEmpty()) {
                continuation.resume(VPDeviceTokenStatus.UNKNOWN)
            } else {
                provisioningClient.listTokens(TokenStatusCallback(continuation, this))
            }
        }
    }

    /**
     * Delegates directly to the provisioner's stable hardware id lookup.
     */
    override suspend fun fetchDeviceData(): String? =
        provisioningClient.getStableHardwareId()

    override fun startProvisioning(
        activity: Activity,
        totalCardCount: Int,
        opcClientId: String,
        cardBrand: CardModel.CardBrand,
        userEmail: String
    ) {
        // Arguments are forwarded unchanged; the outcome arrives through the wallet flow, not
        // through a return value.
        provisioningClient.tokenize(activity, totalCardCount,opcClientId, cardBrand, userEmail)
    }

    /**
     * The Ref is shared with the callback, which writes the wallet id into it before resuming, so
     * the returned value and the holder always agree; the value is null when the wallet state is
     * not Success.
     */
    override suspend fun fetchCardToken(): String? {
        val deviceWallet = Ref.ObjectRef<String?>()
        return suspendCoroutine {continuation ->
            provisioningClient.fetchActiveWalletId(FetchCardTokenCallback(continuation, deviceWallet))
        }
    }

    /**
     * Runs two suspensions in order: the wallet id lookup must finish first, because a null or
     * empty id short-circuits the token listing.
     */
    override suspend fun fetchProvisionStatus(): CardModel.DeviceResult {
        val cardToken = fetchCardToken()
        return resolveProvisionStatus(cardToken)
    }

    /**
     * Same two-step order as fetchProvisionStatus, ending in a token state instead of a
     * DeviceResult.
     */
    override suspend fun fetchTokenStatus(): VPDeviceTokenStatus {
        val cardToken = fetchCardToken()
        return resolveTokenStatus(cardToken)
    }

    override fun showCardInWallet(
        activity: Activity,
        cardToken: String,
        cardBrand: CardModel.CardBrand,
        totalCards: Int
    ){
      // Forwards to requestSelectToken so that the wallet can open the card's token.
      provisioningClient.requestSelectToken(activity, cardToken, cardBrand, totalCards)
    }
    override fun openWalletPage(activity: Activity, requestCode: Int) {
        // requestCode is passed through so that the activity can recognise the wallet-creation
        // result.
        provisioningClient.createWallet(activity, requestCode)
    }

    /**
     * Despite the name, the value comes from resolveValue, so it is the matching token's issuer
     * token id, or "" when there is no wallet id or no match.
     */
    override suspend fun fetchEncryptedPayloadResult(): String? {
        val cardToken = fetchCardToken()
        return resolveValue(cardToken)
    }

    private fun toUserAddress(address: CardModel.AddressInfo): UserAddress {
        // A single fallback string replaces every null address field, so a partly filled address
        // still builds a complete UserAddress.
        val fallback = StringDecoder.decodeStringSecure("20487")
        return UserAddress.newBuilder()
            .setAddress1(address.addressLine1 ?: fallback)
            .setAddress2(address.addressLine2 ?: fallback)
            .setAdministrativeArea(address.stateProvinceCode ?: fallback)
            .setLocality(address.city ?: fallback)
            .setPhoneNumber(address.phoneNumber ?: fallback)
            .setPostalCode(address.postalCode ?: fallback)
            .setCountryCode(address.countryCode ?: fallback)
            .build()
    }

    override fun startEncryptedProvisioning(
        activity: Activity,
        requestCode: Int,
        encryptedPayload: ByteArray,
        address: CardModel.AddressInfo,
        publicKeyFingerprint: String,
        cardBrand: CardModel.CardBrand
    ){
        // The address is converted before the call; the payload and fingerprint go to pushTokenize
        // untouched.
        provisioningClient.pushTokenize(activity, requestCode, encryptedPayload, toUserAddress(address), publicKeyFingerprint, cardBrand)
    }

    /**
     * Maps a token service provider id to a CardBrand name: 3 gives MASTER_CARD, 4 gives VISA, and
     * every other id also gives VISA.
     */
    private fun brandName(id: Int): String =
        when (id) {
            3 -> CardModel.CardBrand.MASTER_CARD.name
            4 -> CardModel.CardBrand.VISA.name

            else -> CardModel.CardBrand.VISA.name
        }

    /**
     * A token matches only when both the last four digits and the brand name agree. For example, a
     * VISA card ending 1234 matches a token with fpanLastFour 1234 whose provider maps to VISA,
     * including any provider id other than 3.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun matchesCard(tokenInfo: TokenInfo): Boolean =
        card.last4digits == tokenInfo.fpanLastFour &&
        card.cardBrand.name == brandName(tokenInfo.tokenServiceProvider)

    /**
     * Chooses the provision status from the mapped token state; the message is always empty and
     * deviceName is the device model.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildProvisionResult(
        tokenInfo: TokenInfo,
        cardNumber: String?,
        cardExpiry: String?
    ): CardModel.DeviceResult {
        return when (TokenStatusMapper.fromTokenState(tokenInfo.tokenState)) {
            // Active and suspended tokens both count as already provisioned; isDefaultToken only
            // decides whether the "set as default" variant is reported.
            VPDeviceTokenStatus.TOKEN_STATE_ACTIVE,
                VPDeviceTokenStatus.TOKEN_STATE_SUSPENDED -> {
                    CardModel.DeviceResult(
                        status = if (tokenInfo.isDefaultToken){ VPProvisionStatus.AlreadyProvisionedAndSetAsDefault} else{VPProvisionStatus.AlreadyProvisioned},
                        message = "",
                        supportedDevice = VPSupportedDevice(
                            deviceStatus = if (tokenInfo.isDefaultToken) VPDeviceStatus.AlreadyProvisionedAndSetAsDefault else VPDeviceStatus.AlreadyProvisioned,
                            deviceTokenStatus = TokenStatusMapper.fromTokenState(tokenInfo.tokenState),
                            deviceName = Build.MODEL
                        )
                    )
                }

                // A token awaiting identity verification is reported as provisioned without a
                // default flag, whatever isDefaultToken says.
                VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION -> {
                    CardModel.DeviceResult(
                        status = VPProvisionStatus.AlreadyProvisioned,
                        message = "",
                        supportedDevice = VPSupportedDevice(
                            deviceStatus = VPDeviceStatus.AlreadyProvisioned,
                            deviceTokenStatus = VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION,
                            deviceName = Build.MODEL
                        )
                    )
                }

                else -> {
                    // Every remaining state, such as an inactive or unknown token, lets the card
                    // be provisioned again.
                    CardModel.DeviceResult(
                        status = VPProvisionStatus.ReadyToProvision,
                        message = "",
                        supportedDevice = VPSupportedDevice(
                            deviceStatus = VPDeviceStatus.ReadyToProvision,
                            deviceTokenStatus = TokenStatusMapper.fromTokenState(tokenInfo.tokenState),
                            deviceName = Build.MODEL
                        )
                    )
                }
            }
    }

    /**
     * State shared by all CardProvisioner instances; keyTable must be filled before decodeString
     * runs.
     */
    companion object {
        private var keyTable: IntArray? = null

        init {
            // Runs once during class initialization, so keyTable is set before any companion
            // function can read it.
            initKeyTable()
            TextUtils.lastIndexOf(StringDecoder.decodeStringSecure("20486"), '0', 0)
        }

        internal fun initKeyTable() {
            // Holds 18 masked entries, one for each of the 16 rounds plus the two final whitening
            // keys (indices 16 and 17) used in decodeString; each entry is unmasked through a
            // reflective helper before use.
            keyTable = intArrayOf(
                99603827,
                996997380,
                -1170487193,
                -2076921200,
                1135517620,
                581575087,
                -860507745,
                589100398,
                1946596890,
                -1812052141,
                233737255,
                -729910844,
                253660871,
                -100166117,
                3410743,
                1961911660,
                -937147733,
                1525349425
            )
        }

        // Decrypts an encoded string with the key table, whose entries are unmasked by a reflectively loaded helper.
        private fun decodeString(src: IntArray, actualLength: Int, result: Array<Any?>) {
            // Each input block is two ints, and each int carries two 16-bit chars, so one block
            // yields four output chars and output is sized at twice the input length. For example,
            // four ints give two blocks and eight chars, which are later cut to actualLength.
            val input = src
            val b = BlockCipher()
            val tempBuffer = CharArray(4)
            val output = CharArray(input.size * 2)
            // The first unmasking pass only supplies the schedule length below; the helper method
            // "f" is looked up once and then reused from the cache.
            var unmaskedTable = keyTable
            if (unmaskedTable != null) {
                val transformed = IntArray(unmaskedTable.size)
                for (index in unmaskedTable.indices) {
                    val masked = unmaskedTable[index]
                    val unmasked: Int = try {
                        val args = arrayOf<Any?>(masked)
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-374351133]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41506).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 50
                            ) as Class<*>).getMethod("f", Int::class.java)
                            cache[-374351133] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the reflection wrapper so that callers see the helper's own
                        // exception rather than InvocationTargetException.
                        throw e.cause ?: e
                    }
                    transformed[index] = unmasked
                }
                unmaskedTable = transformed
            }
            val length = unmaskedTable!!.size
            val schedule = IntArray(length)
            // The second pass produces the unmasked values that actually fill the schedule.
            var sourceTable = keyTable
            if (sourceTable != null) {
                val transformed = IntArray(sourceTable.size)
                var index = 0
                while (index < sourceTable.size) {
                    val masked = sourceTable[index]
                    val unmasked: Int = try {
                        val args = arrayOf<Any?>(masked)
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-374351133]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectiveLoader.loadClass(
                                1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                                (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 50
                            ) as Class<*>).getMethod("f", Int::class.java)
                            cache[-374351133] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = unmasked
                    index++
                }
                sourceTable = transformed
            }
            // Copies into a separate schedule array, so permuteKeys works on that copy and the
            // stored keyTable stays as it is.
            System.arraycopy(sourceTable!!, 0, schedule, 0, length)
            // b.index is not advanced in this function; the loop ends only through the reflective
            // call made at the end of each block with b as its arguments.
            b.index = 0
            while (b.index < input.size) {
                val position = b.index
                // Splitting into chars and recombining gives back the original ints. For example,
                // 0x12345678 becomes chars 0x1234 and 0x5678, and left becomes 0x12345678 again.
                tempBuffer[0] = (input[position] shr 16).toChar()
                tempBuffer[1] = (input[position]).toChar()
                tempBuffer[2] = (input[position + 1] shr 16).toChar()
                tempBuffer[3] = (input[position + 1]).toChar()
                b.left = (tempBuffer[0].code shl 16) + tempBuffer[1].code
                b.right = (tempBuffer[2].code shl 16) + tempBuffer[3].code
                // The schedule is permuted before and after every block, so each block sees a
                // different key order.
                BlockCipher.permuteKeys(schedule)
                // Sixteen Feistel-style rounds: left is mixed with the round key, and the helper's
                // result becomes the new right half while the old right becomes the new left.
                for (i in 0 until 16) {
                    b.left = b.left xor schedule[i]
                    val mixed = BlockCipher.roundFunction(b.left)
                    val roundResult: Int = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = b
                        args[2] = b
                        args[1] = mixed
                        args[0] = b
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-952944945]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                ViewConfiguration.getMinimumFlingVelocity() shr 16,
                                (41506 - Color.green(0)).toChar(),
                                50 - View.MeasureSpec.getSize(0)
                            ) as Class<*>).getMethod(
                                StringDecoder.decodeStringSecure("20489"),
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-952944945] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    b.left = b.right
                    b.right = roundResult
                }
                val left = b.left
                val right = b.right
                // The final step swaps the halves and xors them with schedule entries 16 and 17,
                // which completes the use of all 18 keys.
                val newRight = left xor schedule[16]
                b.right = newRight
                val newLeft = right xor schedule[17]
                b.left = newLeft
                // ushr keeps the high half free of sign bits before the conversion to a char.
                tempBuffer[0] = (newLeft ushr 16).toChar()
                tempBuffer[1] = newLeft.toChar()
                tempBuffer[2] = (newRight ushr 16).toChar()
                tempBuffer[3] = newRight.toChar()
                BlockCipher.permuteKeys(schedule)
                // Writes the four chars at twice the block's int index, matching the output array
                // sized at twice the input length.
                output[b.index * 2]     = tempBuffer[0]
                output[b.index * 2 + 1] = tempBuffer[1]
                output[b.index * 2 + 2] = tempBuffer[2]
                output[b.index * 2 + 3] = tempBuffer[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = b
                    args[0] = b
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[1102413033]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0),
                            (41554 - AndroidCharacter.getMirror('0').code).toChar(),
                            android.os.Process.getGidForName("") + 51
                        ) as Class<*>).getMethod(
                            StringDecoder.decodeStringSecure("20490"),
                            Any::class.java,
                            Any::class.java
                        )
                        cache[1102413033] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Trims the padding from the last block; actualLength above output.size makes
            // concatToString throw IndexOutOfBoundsException.
            result[0] = output.concatToString(startIndex = 0, endIndex = actualLength)
        }
    }
}

// Reports the status of the card's token among the tokens listed by the GMS SDK
class TokenStatusCallback internal constructor(
    private val continuation: Continuation<VPDeviceTokenStatus>,
    private val tokenFilter: CardProvisioner
) : TokenCallback {
    /**
     * Logs a decoded message and resumes with UNKNOWN. With the initial counters (A=0, B=1), the
     * first call sets A to 92 and B to 119, and since 119 is odd the branch below is skipped.
     */
    override fun onError() {
        var step = callCounterB + 91
        callCounterA = step % 128
        val minVolume = AudioTrack.getMinVolume()
        // The seed is 127 minus the sign of the minimum volume, and it is used as the decoding
        // offset.
        val seed = 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        Logger.log(decodeString(null, seed, null, StringUtil2.decodeStringSecure("20281")).intern())
        continuation.resume(VPDeviceTokenStatus.UNKNOWN)
        step = callCounterA + 27
        callCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Starting from callCounterA = 0, step is 39, which is odd, so processing continues to the
     * empty check.
     */
    override fun onTokensLoaded(tokenList: List<TokenInfo>) {
        var step = callCounterA + 39
        callCounterB = step % 128
        if (step % 2 == 0) {
            tokenList.isEmpty()
            throw NullPointerException()
        }
        // The iterator is created before the empty check but is used only once the list is known
        // to be non-empty.
        val tokenListIterator = tokenList.iterator()
        var matchingToken: TokenInfo? = null
        if (tokenList.isEmpty()) {
            // An empty list means the card has no token in the wallet, so the status is UNKNOWN.
            continuation.resume(VPDeviceTokenStatus.UNKNOWN)
            step = callCounterA + 105
            callCounterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return
        }
        // Stops at the first token that matchesCard accepts; any later duplicate match is ignored.
        while (tokenListIterator.hasNext()) {
            step = callCounterA + 125
            callCounterB = step % 128
            val currentToken = tokenListIterator.next()
            if (tokenFilter.matchesCard(currentToken)) {
                matchingToken = currentToken
                break
            }
        }

        // Each path resumes the continuation exactly once, either with UNKNOWN or with the mapped
        // state.
        if (matchingToken == null) {
            Logger.log(decodeString(null, 126 - MotionEvent.axisFromString(""), null, StringUtil2.decodeStringSecure("20282")).intern())
            continuation.resume(VPDeviceTokenStatus.UNKNOWN)
        } else {
            Logger.log("Google Pay tokenStatus: " + matchingToken.tokenState)
            // Uses toProviderCode here, whereas buildProvisionResult maps states with
            // fromTokenState.
            continuation.resume(TokenStatusMapper.toProviderCode(matchingToken.tokenState))
        }
    }

    /**
     * Every instance shares these counters and flags; each decode and callback call updates the
     * counters modulo 128.
     */
    companion object {
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var reverseFlag = true
        private var decryptionConst = 2063073210
        private var callCounterA = 0
        private var callCounterB = 1
        private var forwardFlag = true
        /**
         * The per-entry decoding pass below runs once for each char in keyChars and builds a fresh
         * table, leaving keyChars itself unchanged.
         */
        private var keyChars: CharArray? = CharArray(0)

        // Decodes an obfuscated string; the helper methods are resolved reflectively and cached by id
        private fun decodeString(codes: IntArray?, offset: Int, charSource: String?, byteSource: String?): String {
            // The step parity drives the branches; from the initial state the first call gets 17,
            // which is odd.
            var step = decodeCounterA + 17
            decodeCounterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            var bytes: ByteArray? = null
            if (byteSource != null) {
                // ISO-8859-1 maps each char to a single byte, so the byte count equals the string
                // length.
                bytes = byteSource.toByteArray(Charsets.ISO_8859_1)
                step = decodeCounterB + 117
                decodeCounterA = step % 128
            }
            var chars: CharArray? = null
            if (charSource != null) {
                step = decodeCounterB + 49
                decodeCounterA = step % 128
                chars = charSource.toCharArray()
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            // stateHolder carries the index and length that the reflective helpers read and
            // advance.
            val stateHolder = DecodeState4()
            var table = keyChars
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                var position = 0
                while (position < length) {
                    step = decodeCounterA + 61
                    decodeCounterB = step % 128
                    val methodName = StringUtil2.decodeStringSecure("20279")
                    if (step % 2 == 0) {
                        val encoded = table[position]
                        decodedTable[position] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-373755313]
                            if (method == null) {
                                method = (ReflectiveLoader.loadClass(
                                    ViewConfiguration.getTapTimeout() shr 16,
                                    ((KeyEvent.getMaxKeyCode() shr 16) + 41506).toChar(),
                                    50 - View.getDefaultSize(0, 0)
                                ) as Class<*>).getMethod(methodName, Int::class.java)
                                cache[-373755313] = method
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        position--
                        continue
                    }
                    // Each table char is passed through the helper named by the decoded method
                    // name, and its result is stored at the same position.
                    val encoded = table[position]
                    decodedTable[position] = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-373755313]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                ViewConfiguration.getMaximumFlingVelocity() shr 16,
                                (41506 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                50 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>).getMethod(methodName, Int::class.java)
                            cache[-373755313] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    position++
                }
                table = decodedTable
            }
            // The mask comes from decryptionConst through a helper and is subtracted from every
            // decoded char.
            val constant = decryptionConst
            val mask = try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-375453400]
                if (method == null) {
                    val threadShift = android.os.Process.myTid() shr 22
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ReflectiveLoader.loadClass(
                        threadShift,
                        (41507 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 50
                    ) as Class<*>).getMethod(StringUtil2.decodeStringSecure("20280"), Int::class.java)
                    cache[-375453400] = method
                }
                (method as Method).invoke(null, constant) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Three paths are chosen by the flags: forwardFlag true uses byteSource, false with
            // reverseFlag uses charSource, and false without it uses codes. Both callers supply
            // only byteSource, which matches forwardFlag's initial true.
            if (!forwardFlag) {
                if (reverseFlag) {
                    val source = chars!!
                    stateHolder.length = source.size
                    val out = CharArray(stateHolder.length)
                    stateHolder.index = 0
                    while (stateHolder.index < stateHolder.length) {
                        val position = stateHolder.index
                        // Source chars are read back to front, so position 0 takes the last char;
                        // the offset is subtracted to index the table, then the mask is
                        // subtracted.
                        out[position] = (table!![source[stateHolder.length - 1 - position].code - offset].code - mask).toChar()
                        try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-292600380]
                            if (method == null) {
                                val deadChar = KeyEvent.getDeadChar(0, 0)
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (ReflectiveLoader.loadClass(
                                    deadChar,
                                    (uptimeMillis.compareTo(0L) + 41505).toChar(),
                                    globalActionKeyTimeout.compareTo(0L) + 49
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[-292600380] = method
                            }
                            (method as Method).invoke(null, stateHolder, stateHolder)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    return String(out)
                }
                val source = codes!!
                stateHolder.length = source.size
                val out = CharArray(stateHolder.length)
                stateHolder.index = 0
                while (stateHolder.index < stateHolder.length) {
                    val position = stateHolder.index
                    // This path advances the index itself instead of relying on a helper.
                    out[position] = (table!![source[stateHolder.length - 1 - position] - offset].code - mask).toChar()
                    stateHolder.index = position + 1
                }
                val result = String(out)
                step = decodeCounterA + 115
                decodeCounterB = step % 128
                if (step % 2 != 0) {
                    return result
                }
                throw ArithmeticException("/ by zero")
            }

            // Kotlin bytes are signed, so a byte of 0xC8 reads as -56 and with offset 127 indexes
            // entry 71, while a byte of 5 indexes entry 132.
            val source = bytes!!
            stateHolder.length = source.size
            val out = CharArray(stateHolder.length)
            stateHolder.index = 0
            step = decodeCounterB + 73
            decodeCounterA = step % 128
            // Only the helper call inside the loop moves stateHolder.index forward.
            while (stateHolder.index < stateHolder.length) {
                val position = stateHolder.index
                out[position] = (table!![source[stateHolder.length - 1 - position] + offset].code - mask).toChar()
                try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-292600380]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            TextUtils.lastIndexOf("", '0') + 1,
                            (TextUtils.getCapsMode("", 0, 0) + 41506).toChar(),
                            49 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-292600380] = method
                    }
                    (method as Method).invoke(null, stateHolder, stateHolder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out)
        }
    }
}

// Reports the issuer token id of the card among the tokens listed by the GMS SDK
class IssuerTokenIdCallback internal constructor(
    private val continuation: Continuation<String?>,
    private val tokenFilter: CardProvisioner
) : TokenCallback {
    /**
     * emptyResult is the value resumed on both the no-token and no-match paths.
     */
    override fun onTokensLoaded(tokenList: List<TokenInfo>) {
        var step = callCounterA + 5
        callCounterB = step % 128
        val emptyResult = StringUtil2.decodeStringSecure("")
        val tokenListIterator = tokenList.iterator()
        var matchingToken: TokenInfo? = null
        // An empty list resumes at once and returns, so the continuation is never resumed twice.
        if (tokenList.isEmpty()) {
            step = callCounterA + 55
            callCounterB = step % 128
            continuation.resume(emptyResult)
            return
        }
        // The first token accepted by matchesCard wins.
        while (tokenListIterator.hasNext()) {
            val currentToken = tokenListIterator.next()
            if (tokenFilter.matchesCard(currentToken)) {
                matchingToken = currentToken
                break
            }
        }
        // With no match the decoded message is logged and the same emptyResult is resumed.
        if (null == matchingToken) {
            val seed = View.resolveSize(0, 0)
            val xorChar = View.MeasureSpec.getSize(0).toChar()
            Logger.log(decodeString(seed, "", StringUtil2.decodeStringSecure(""), "\u0000\u0000\u0000\u0000", xorChar).intern())
            continuation.resume(emptyResult)
            return
        }
        step = callCounterA + 1
        callCounterB = step % 128
        Logger.log(StringUtil2.decodeStringSecure("") + matchingToken.issuerTokenId)
        // The issuer token id of the matched token becomes the result of resolveValue.
        continuation.resume(matchingToken.issuerTokenId)
        step = callCounterB + 19
        callCounterA = step % 128
    }

    /**
     * Resumes with a literal "" on error. From the initial counters, callCounterB becomes 27 and
     * then callCounterA 30, which is even, so the branch below is skipped.
     */
    override fun onError() {
        var step = callCounterA + 27
        callCounterB = step % 128
        val seed = 1224905170 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val xorChar = (13480 - (android.os.Process.myPid() shr 22)).toChar()
        Logger.log(decodeString(seed, StringUtil2.decodeStringSecure(""), "", StringUtil2.decodeStringSecure(""), xorChar).intern())
        continuation.resume("")
        step = callCounterB + 3
        callCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The masks are stored xored with a shared 64-bit constant and are xored with it again when
     * used.
     */
    companion object {
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var intMask = 1131839486
        private var charMask = '\u43b4'
        private var longMask = 7726473947037204478L
        private var callCounterA = 0
        private var callCounterB = 1

        // Decodes an obfuscated string; the helper methods are resolved reflectively and cached by id
        private fun decodeString(seed: Int, keySeed: String?, ciphertext: String?, tableSeed: String?, xorChar: Char): String {
            // Counter updates only track call parity; the decoded result does not depend on them.
            var step = decodeCounterB + 101
            decodeCounterA = step % 128
            val tableSource = tableSeed?.toCharArray()
            if (tableSeed != null) {
                step = decodeCounterA + 103
                decodeCounterB = step % 128
            }
            val cipherChars = ciphertext?.toCharArray()
            if (keySeed != null) {
                step = decodeCounterA + 67
                decodeCounterB = step % 128
            }
            val keySource = keySeed?.toCharArray()
            val stateHolder = DecodeState5()
            // Working on copies keeps the mutations below out of the caller's arrays; keySeed,
            // tableSeed and ciphertext must all be non-null.
            val key = keySource!!.copyOf()
            val table = tableSource!!.copyOf()
            // Only key[0] and table[2] are adjusted, so the key needs at least one char and the
            // table at least three; Char plus Int wraps within 16 bits through toChar.
            key[0] = (key[0].code xor xorChar.code).toChar()
            table[2] = (table[2].code + seed).toChar()
            val cipher = cipherChars!!
            val out = CharArray(cipher.size)
            stateHolder.index = 0
            // For each cipher char, two helpers derive indices from stateHolder, two more update
            // the state and the table, and the resulting state char is xored into the output.
            while (stateHolder.index < cipher.size) {
                step = decodeCounterA + 73
                decodeCounterB = step % 128
                val cache = ReflectiveLoader.methodCache
                val first = try {
                    var method = cache[304829431]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getFadingEdgeLength() shr 16,
                            (41506 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            50 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[304829431] = method
                    }
                    (method as Method).invoke(null, stateHolder) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val second = try {
                    var method = cache[938882170]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getTouchSlop() shr 8,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41506).toChar(),
                            49 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Any::class.java)
                        cache[938882170] = method
                    }
                    (method as Method).invoke(null, stateHolder) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key index cycles modulo 4, so the key needs at least four chars; for
                // example, index 5 uses key[1]. The key char is multiplied by 32718 before it goes
                // to the helper.
                val keyProduct = key[stateHolder.index % 4].code * 32718
                val tableChar = table[first]
                try {
                    var method = cache[892040091]
                    if (method == null) {
                        val absoluteGravity = Gravity.getAbsoluteGravity(0, 0)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectiveLoader.loadClass(
                            absoluteGravity,
                            (elapsedCpuTime.compareTo(0L) + 41505).toChar(),
                            packedPosition.compareTo(0L) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Int::class.java, Int::class.java)
                        cache[892040091] = method
                    }
                    (method as Method).invoke(null, stateHolder, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = key[second].code * 32718
                val secondTableChar = table[first]
                val swapped = try {
                    var method = cache[-1530874648]
                    if (method == null) {
                        val indexOffset = TextUtils.indexOf(StringUtil2.decodeStringSecure(""), '0') + 1
                        val charArg = (KeyEvent.getModifierMetaStateMask().toByte() + 41507).toChar()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectiveLoader.loadClass(
                            indexOffset,
                            charArg,
                            51 - elapsedCpuTime.compareTo(0L)
                        ) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                        cache[-1530874648] = method
                    }
                    (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The helper's char replaces table[second], so later iterations see the updated
                // table.
                table[second] = swapped
                // currentChar is read after the helper calls, which receive stateHolder, and it is
                // then written back into the key.
                val current = stateHolder.currentChar
                key[second] = current
                val position = stateHolder.index
                // Each stored mask is unmasked with the same constant, and only the low 16 bits of
                // the combined xor become the output char.
                val mixed = (current.code xor cipher[position].code).toLong() xor (longMask xor 0x6b39f31e43767ffeL)
                out[position] = ((intMask.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong() xor mixed xor
                        (charMask.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()).toInt().toChar()
                stateHolder.index = position + 1
            }
            return String(out)
        }
    }
}

// Reports the active wallet's id, which stands for the card token of this device's wallet
class FetchCardTokenCallback internal constructor(
    private val continuation: Continuation<String?>,
    private val walletId: Ref.ObjectRef<String?>
) : ProvisionCallback {
    /**
     * Any state other than Success yields null. The id is stored in the shared Ref before the
     * single resume, so fetchCardToken's holder and its result match.
     */
    override fun onWalletState(state: WalletState) {
        walletId.element = (state as? WalletState.Success)?.walletId
        continuation.resume(walletId.element)
    }
}

// Reports where the card stands in the wallet, from the token among the wallet's tokens that matches it
class ProvisionCodeCallback internal constructor(
    private val continuation: Continuation<CardModel.DeviceResult>,
    private val tokenFilter: CardProvisioner,
    private val walletId: String
) : TokenCallback {
    /**
     * Only the first matching token is used; the wallet id is passed as buildProvisionResult's
     * card number argument, and the expiry is null.
     */
    override fun onTokensLoaded(tokenList: List<TokenInfo>) {
        val matchingToken = tokenList.firstOrNull { tokenFilter.matchesCard(it) }
        continuation.resume(
            if (matchingToken == null) CardModel.DeviceResult(VPProvisionStatus.ReadyToProvision, "")
            else tokenFilter.buildProvisionResult(matchingToken, walletId, null)
        )
    }

    override fun onError() {
        // An error gives the same ReadyToProvision result as "no matching token", so callers
        // cannot tell the two apart.
        continuation.resume(CardModel.DeviceResult(VPProvisionStatus.ReadyToProvision, ""))
    }
}
