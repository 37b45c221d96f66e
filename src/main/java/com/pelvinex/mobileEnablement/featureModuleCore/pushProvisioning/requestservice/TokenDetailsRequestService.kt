/*
 * Handles a token-details request for a push-provisioned card. It finds a token-operations
 * service, accepts only the Google Pay and Samsung Pay push-provisioning wallets, and fetches
 * provisioning details from the matching wallet provisioner. It then asks the service to list
 * token details. Each early failure is sent to the request's listener on Dispatchers.Main and ends
 * the call. The final listing result arrives later through a callback bound to that listener.
 * State is shared through WalletSessionHolder and the two lateinit fields. The service key and
 * analytics names are built at run time by decodeString from the companion's key tables.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.os.Process
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecoderState
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ScopeLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.items.TokenDetailsItem
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayManager as SamsungPayHelper
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.locator.ServiceLocator
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenMetaData
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TokenDetailList
import com.pelvinex.mobileEnablement.pushProvisioning.operations.TokenOperations as TlcmService
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenDetailsCallback
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionDetailsResponse
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.strings.StringDecoder

/**
 * One instance serves every request, so the fields below always hold the most recently accepted
 * request, while each pending callback keeps its own listener.
 */
class TokenDetailsRequestService : ProvisioningRequestHandler<TokenDetailsListener, TokenDetailsItem> {
    /**
     * Both fields are lateinit and are set only after a request passes the service and wallet
     * checks, so reading them directly before that throws; the getters guard against this.
     */
    internal lateinit var tokenListener: TokenDetailsListener
    internal lateinit var walletCode: VPSupportedWalletCode

    /** The wallet code of the last accepted request, or null before one. */
    fun getWalletCode(): VPSupportedWalletCode? = if (::walletCode.isInitialized) walletCode else null

    /** The listener of the last accepted request, or null before one. */
    fun getTokenListener(): TokenDetailsListener? = if (::tokenListener.isInitialized) tokenListener else null

    /**
     * Both callbacks report to the listener of the request they were made for, so a later request
     * does not take over an earlier one's result.
     */
    private fun tokenDetailsCallback(listener: TokenDetailsListener) = object : TokenDetailsCallback() {

        // Called by the token service on success. ScopeLauncher.launch receives the same listener
        // and runs deliverTokenDetails inside its scope.
        override fun getTokenDetailsSuccess(tokenDetailList: TokenDetailList) {
            ScopeLauncher.launch(listener) {
                deliverTokenDetails(listener, tokenDetailList)
            }
        }

        // Service errors are mapped with fromTlcmError, while the failures raised inside this
        // class use fromVICError.
        override fun getTokenDetailsFailure(error: TLCMPlugError) {
            ScopeLauncher.launch(listener) {
                listener.getTokenDetailsFailure(ErrorMapper.fromTlcmError(error))
            }
        }
    }

    /**
     * Steps run in a fixed order: service lookup, wallet check, session update, detail fetch,
     * Samsung status check, success event, then the asynchronous listing. Each failing step
     * reports once and returns.
     */
    override suspend fun handleRequest(request: TokenDetailsItem) {
        // seedText only feeds the platform calls that compute decodeString's key and shift
        // arguments further down.
        val seedText = StringDecoder.decode("18610")
        Logger.log("getTokenDetails : $request")
        // The service name is rebuilt by decodeString. A null lookup reports TLCMTokenNotFound,
        // and a non-null object of another type would make the cast throw.
        val tlcmService = ServiceLocator.getService(
            decodeString(0, -80, -1149892677, -1328605183, 0)
        ) as TlcmService?
        if (tlcmService == null) {
            // Early failures switch to Dispatchers.Main before the listener is called.
            withContext(Dispatchers.Main) {
                request.provider().getTokenDetailsFailure(
                    ErrorMapper.fromVICError(VPErrorType.TLCMTokenNotFound)
                )
            }
            // Returning here leaves walletCode and tokenListener as an earlier request set them.
            return
        }

        // Any wallet code other than the two push-provisioning codes stops here.
        if (!isSupportedWallet(request.request.walletCode)) {
            val unsupportedType = VPErrorType.TLCMUnsupportedWallet
            // Unsupported wallets are tracked as a warning rather than an error. The wallet code
            // is passed through decodeWalletCode for the report.
            AnalyticsReporter.trackWarning(
                decodeString(0, -92, -1149892648, -1328605191, 0),
                unsupportedType.code,
                unsupportedType.description,
                ProvisionStatusChecker.decodeWalletCode(request.request.walletCode)
            )
            withContext(Dispatchers.Main) {
                request.provider().getTokenDetailsFailure(
                    ErrorMapper.fromVICError(VPErrorType.TLCMUnsupportedWallet)
                )
            }
            return
        }

        // These assignments record the last accepted request for getWalletCode and
        // getTokenListener.
        walletCode = request.request.walletCode
        tokenListener = request.provider()
        // The holder gets the wallet code before fetchTokenDetails, which reads the device and
        // configService from the same holder.
        WalletSessionHolder.setWalletCode(walletCode)
        // Null means there was no device in the holder, the provisioner gave no result, or the
        // Samsung status was unusable.
        val tokenDetails = fetchTokenDetails(request.request.walletCode)
        if (tokenDetails == null) {
            val notFoundType = VPErrorType.TLCMDetailsNotFoundInPaySdk
            // The event name's key and shift come from TextUtils and Process calls on seedText, so
            // the name depends on what those calls return on the device.
            AnalyticsReporter.trackError(
                decodeString(
                    TextUtils.indexOf(seedText, seedText, 0, 0).toByte(),
                    -88,
                    -1149892631,
                    -1328605196,
                    (-1 - Process.getGidForName(seedText)).toShort()
                ),
                notFoundType.code,
                notFoundType.description,
                ProvisionStatusChecker.decodeWalletCode(request.request.walletCode)
            )
            withContext(Dispatchers.Main) {
                request.provider().getTokenDetailsFailure(
                    ErrorMapper.fromVICError(VPErrorType.TLCMDetailsNotFoundInPaySdk)
                )
            }
            return
        }

        // Status -21 is checked whether or not a message came back. fetchTokenDetails keeps a
        // message-less Samsung response only for this status, so that it can be reported as a
        // network failure here.
        if (request.request.walletCode == VPSupportedWalletCode.SamsungPayPushProvision && tokenDetails.status == -21) {
            val networkType = VPErrorType.NetworkFailure
            AnalyticsReporter.trackError(
                decodeString(
                    TextUtils.indexOf(seedText, seedText, 0, 0).toByte(),
                    -88,
                    -1149892631,
                    -1328605196,
                    (TextUtils.lastIndexOf(seedText, '0') + 1).toShort()
                ),
                networkType.code,
                networkType.description,
                ProvisionStatusChecker.decodeWalletCode(request.request.walletCode)
            )
            withContext(Dispatchers.Main) {
                request.provider().getTokenDetailsFailure(
                    ErrorMapper.fromVICError(VPErrorType.NetworkFailure)
                )
            }
            return
        }

        // The success event is tracked before the listing call, so it is recorded even if the
        // later listing fails.
        AnalyticsReporter.trackEvent(
            decodeString(0, TextUtils.getCapsMode(seedText, 0, 0) - 88, -1149892631, -1328605196, 0),
            ProvisionStatusChecker.decodeWalletCode(request.request.walletCode)
        )

        // The session id is whatever the holder holds at this moment; this method does not set it.
        val sessionId = WalletSessionHolder.sessionId

        // fetchTokenDetails fills only clientWalletAccountId for Google Pay and only tokenLast4
        // and status for Samsung Pay. For each wallet, the other metadata field is the response's
        // default.
        val tlcmTokenMetadata = TLCMPlugTokenMetaData(
            tokenDetails.clientWalletAccountId,
            tokenDetails.tokenLast4
        )

        // The result arrives later through tokenDetailsCallback, bound to this request's
        // listener. This method returns without waiting for it.
        tlcmService.listTokenDetails(
            TLCMPlugTokenDetailsRequest(sessionId, tlcmTokenMetadata),
            tokenDetailsCallback(tokenListener)
        )
    }

    /**
     * Runs inside the scope started by the success callback. An empty list reports
     * TLCMTokenNotFound. Otherwise only the first element is used, and it must be a
     * TLCMPlugTokenRequest or the cast throws.
     */
    fun deliverTokenDetails(
        listener: TokenDetailsListener,
        result: TokenDetailList
    ) {
        if (result.isEmpty()) {
            listener.getTokenDetailsFailure(
                ErrorMapper.fromVICError(VPErrorType.TLCMTokenNotFound)
            )
            return
        }
        val response = result[0] as TLCMPlugTokenRequest

        // The holder is updated before the listener hears of success.
        WalletSessionHolder.setWalletCallback(response)

        listener.getTokenDetailsSuccess(
            VPTokenDetailsResponse(response.tokenRequestorId)
        )
    }

    /**
     * Kept in step with the branches of fetchTokenDetails, which returns null for any other code.
     */
    private fun isSupportedWallet(walletCode: VPSupportedWalletCode): Boolean =
        walletCode == VPSupportedWalletCode.GooglePayPushProvision || walletCode == VPSupportedWalletCode.SamsungPayPushProvision

    /**
     * Public for tests, so callers can drive each wallet branch without going through
     * handleRequest.
     */
    @VisibleForTesting
    suspend fun fetchTokenDetails(
        walletCode: VPSupportedWalletCode
    ): ProvisionDetailsResponse? {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                // A missing device ends the Google Pay branch with null, which handleRequest
                // reports as TLCMDetailsNotFoundInPaySdk.
                val device = WalletSessionHolder.device ?: return null
                val googlePayProvisioner = CardProvisioner(
                    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext(),
                    device,
                    WalletSessionHolder.configService
                )
                // The provisioner's payload result becomes the clientWalletAccountId of the
                // response.
                val clientWalletAccountId = googlePayProvisioner.fetchEncryptedPayloadResult() ?: return null
                return ProvisionDetailsResponse(clientWalletAccountId)
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val device = WalletSessionHolder.device ?: return null
                val context = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext()
                // Partner ids and a SamsungPayHelper are both built from the same configService
                // before the provisioner is created.
                val configDevice = WalletSessionHolder.configService.getPartnerIds()
                val samsungPayHelper = SamsungPayHelper(WalletSessionHolder.configService)
                val samsungPayManager = SamsungPayProvisioner(context, device, configDevice, samsungPayHelper)
                val statusInfo = samsungPayManager.fetchTokenStatus() ?: return null
                val message = statusInfo.message
                // A non-null message becomes tokenLast4 whatever the status is, so a message with
                // status -21 still reaches the network-failure check.
                if (message != null) {
                    return ProvisionDetailsResponse(
                        tokenLast4 = message,
                        status = statusInfo.status
                    )
                }
                // Without a message, only -21 survives. For example, status 0 with a null message
                // gives null (not found), while status -21 gives a response with a null
                // tokenLast4.
                if (statusInfo.status != -21) {
                    return null
                }
                return ProvisionDetailsResponse(
                    tokenLast4 = null,
                    status = statusInfo.status
                )
            }
            else -> return null
        }
    }

    companion object {
        /**
         * Every key value is combined with MASK by xor and then cut to Int, so only its low 32
         * bits affect the result.
         */
        private const val MASK = 0x3eba2021e8f9349bL
        private var seedD = -1401893666
        private var seedE = -386321163
        private var shortKeys: ShortArray? = null
        private var intKey = -1479942968
        private val byteKeys: ByteArray? = byteArrayOf(98, -98, 96, 100, -99, 109, -111, 104, -100, 102, -71, 123, -112, -125, 115, 104, 102, -102, -120, 103, -124, 68, 105, -110, -121, -104, -111, 108, 99, -100, -104, -109, 118, -108, -102, -33, 41, -110, 97, 103, 96, -49, 55, -102, -111, -122, 101, -102, -120, 118, -102, -56, 41, -110, 97, 103, 96, -49, 47, -112, 101, 111, -104, -41, 55, -108, -123, 108, -98, 110, 100, -99, 102, -104, -105, -40, 35, 111, -112, 105, -52, 98, 89, 97, 103, 98, -109, -98, -39, -100, 32, 104, -104, -110, -102, -104, -39, 98, 89, 99, 99, -103, -107, 104, -48, -100, 42, 96, -49, 47, -101, -112, 101, -101, -101, -101, -101)

        // Rebuilds a protected string from the key tables; the helper methods are resolved by reflection.
        private fun decodeString(key: Byte, lengthIndex: Int, tableIndex: Int, seed: Int, shift: Short): String {
            // The resulting string is built in stringBuilder. The state object carries the read
            // position, the current and previous characters and the loop index between the helper
            // call and the loop.
            val state = DecoderState()
            val stringBuilder = StringBuilder()
            val intType = Int::class.javaPrimitiveType!!
            val lookupName = StringDecoder.decode("18608")
            // The helper maps lengthIndex and seedE to a length. A result of -1 means the length
            // must instead be read from the key table.
            var length = invokeHelper(529234932, lookupName, arrayOf(intType, intType), lengthIndex, seedE) as Int
            val fromTable = length == -1
            if (fromTable) {
                var table = byteKeys
                if (table != null) {
                    val transformed = ByteArray(table.size)
                    if (table.isNotEmpty()) {
                        val byteMethodName = StringDecoder.decode("18609")
                        for (index in table.indices) {
                            transformed[index] = invokeHelper(-373874477, byteMethodName, arrayOf(intType), table[index].toInt()) as Byte
                        }
                    }
                    table = transformed
                }
                // When reading from the table, the helper first gives an index into byteKeys. The
                // byte there is unmasked, added to the unmasked seedE and cut to a byte, which
                // gives the length.
                length = if (table != null) {
                    val keyIndex = invokeHelper(529234932, lookupName, arrayOf(intType, intType), tableIndex, seedD) as Int
                    ((byteKeys!![keyIndex].toLong() xor MASK).toInt().toByte() + (seedE.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    ((shortKeys!![tableIndex + (seedD.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() + (seedE.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding and returns an empty string.
            if (length > 0) {
                // position points at the end of this string's span in the table, and the loop
                // reads backwards from it.
                state.position = tableIndex + length - 2 + (seedD.toLong() xor MASK).toInt() + (if (fromTable) 1 else 0)
                // The helper named "B" gets the state, seed, intKey and builder. state.current is
                // appended to the builder it returns and becomes the base for the next character.
                val output = invokeHelper(
                    -1129032930,
                    "B",
                    arrayOf(Any::class.java, intType, intType, Any::class.java),
                    state, seed, intKey, stringBuilder
                ) as StringBuilder
                output.append(state.current)
                state.previous = state.current
                var table = byteKeys
                if (table != null) {
                    val transformed = ByteArray(table.size)
                    for (index in table.indices) {
                        transformed[index] = (table[index].toLong() xor MASK).toInt().toByte()
                    }
                    table = transformed
                }
                val hasTable = table != null
                state.index = 1
                // Each next character adds a delta to the previous character's code. The delta is
                // the unmasked table value plus shift, cut to a byte or short, then xored with
                // key. For example, previous 'a' (97) with value 3, shift 0 and key 0 gives 100,
                // 'd'.
                while (state.index < length) {
                    if (hasTable) {
                        val value = (byteKeys!![state.position--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (shortKeys!![state.position--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    stringBuilder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            // Interning makes equal decoded names share one instance.
            return stringBuilder.toString().intern()
        }

        // Resolves a cached static helper method and invokes it, rethrowing the underlying cause on failure.
        private fun invokeHelper(cacheKey: Int, methodName: String, parameterTypes: Array<Class<*>>, vararg args: Any?): Any? {
            // Methods are cached under cacheKey, so the class load and getMethod happen only on
            // the first call for each key. The method is invoked statically with a null receiver.
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[cacheKey]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>)
                        .getMethod(methodName, *parameterTypes)
                    cache[cacheKey] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // A reflective call wraps the helper's exception, so the cause is rethrown; the
                // caught Throwable itself is rethrown when it has no cause.
                throw e.cause ?: e
            }
        }
    }
}
