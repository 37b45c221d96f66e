/*
 * Handles a supported-wallet request end to end: it keeps the request's encrypted payload, checks
 * it with a payload-validation orchestrator, records the returned card details, builds per-wallet
 * bundles and hands them to walletListFetcher for the final list. Successes and failures reach the
 * SupportedWalletListener taken from the request item, always on the Main dispatcher, with the
 * optional WalletRequestCallback told in the same step. State is shared through the CommonUtils
 * holder (encPayload, cachedToken, cardDetails, cardsStore, supportedWallets) and through the
 * walletHandler and walletService fields, so handleRequest has to run first and set them before
 * the later steps read them. Labels sent to analytics and logs are built at runtime by the
 * companion's decodeChars and decodeBytes. These read the companion's tables through helper
 * methods that are loaded by reflection and cached in ReflectiveLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.VisibleForTesting
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder as CommonUtils
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.SupportedWalletFetcher as WalletListFetcherImpl
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CharCursor
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.SupportedWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletRequestItem
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner as CardProvisioningService
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayManager as SamsungPayStoreAdapter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter as VPAutoFillAnalytics
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker as WalletStatusValidator
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper as VPErrorUtils
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.Analytics as WalletListFetcher
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.WalletRequestCallback
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardBrand
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardDetails
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardDetails2
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.PaymentProvider
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.SamsungPayBundle
import com.pelvinex.mobileEnablement.validatePayloadService.data.ValidatePayloadState
import com.pelvinex.mobileEnablement.validatePayloadService.model.SupportedFeature
import com.pelvinex.mobileEnablement.validatePayloadService.model.SupportedProperty
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadResponse
import com.pelvinex.mobileEnablement.validatePayloadService.orchestrator.ValidatePayloadOrchestratorFactory
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Method

/**
 * Each call to handleRequest overwrites the mutable fields below. Overlapping requests on one
 * instance would therefore share the same listener, request and provisioners.
 */
class WalletProvisioningHandler
  : ProvisioningRequestHandler<SupportedWalletListener, SupportedWalletRequestItem> {

  // Builds the final wallet list from the bundles made by resolveWalletList. It also receives the
  // current walletHandler and walletService.
  private var walletListFetcher: WalletListFetcher = WalletListFetcherImpl()
  // Reassigned only when resolveWalletList finds its first feature code. Otherwise it keeps
  // whatever an earlier request left, and it is still passed to the fetcher.
  private var walletHandler: CardProvisioner? = null
  // Reassigned only after resolveWalletList passes its second feature check. Like walletHandler,
  // it can otherwise still hold a previous request's instance.
  private var walletService: CardProvisioningService? = null
  private var walletSession: SupportedWalletListener? = null
  // Read-only view of the listener, so callers outside the class cannot replace walletSession.
  internal val walletListener: SupportedWalletListener? get() = walletSession
  // Kept so storeSamsungPayConfig can read the client's otherInfo map without taking the request
  // as a parameter.
  private var currentRequest: VPSupportedWalletRequest? = null
  private var lastEncPayload = ""

  // Stores the listener and payload before processing, because every failure path in
  // processRequest reports through walletSession and would notify nobody if it were still unset.
  override suspend fun handleRequest(item: SupportedWalletRequestItem) {
    walletSession = item.provider()
    lastEncPayload = item.request.encPayload
    CommonUtils.encPayload = lastEncPayload
    Logger.log(StringDecoder.decode("19637") + item)
    currentRequest = item.request
    processRequest(item.request)
  }

  private suspend fun processRequest(
    request: VPSupportedWalletRequest,
    callback: WalletRequestCallback? = null
  ) {

    // An empty payload fails at once with EmptyEncryptedPayload. In that case no validation call
    // is made and CommonUtils.cachedToken is left as it was.
    if (request.encPayload.isEmpty()) {
      callback?.onError()
      val err = VPErrorUtils.createError(VPErrorType.EmptyEncryptedPayload)
      val seed = StringDecoder.decode("19631")
      // The arguments are two decoded labels, the error description, a third decoded label and the
      // error code, in the order logError expects.
      VPAutoFillAnalytics.logError(
        decodeChars(
          (33060 - TextUtils.indexOf(seed, seed)).toChar(),
          19 - (ViewConfiguration.getTapTimeout() shr 16),
          ExpandableListView.getPackedPositionGroup(0L)
        ).intern(),
        decodeChars(
          (signOf(ViewConfiguration.getScrollFriction()) - 1).toChar(),
          ImageFormat.getBitsPerPixel(0) + 22,
          (ViewConfiguration.getLongPressTimeout() shr 16) + 19
        ).intern(),
        err.type.description,
        decodeChars(
          (19280 - View.MeasureSpec.getSize(0)).toChar(),
          57 - AndroidCharacter.getMirror('0').code,
          signOf(ViewConfiguration.getScrollFriction()) + 39
        ).intern(),
        err.type.code
      )

      // Listener callbacks are moved to the Main dispatcher, matching every other notification
      // path in this class.
      withContext(Dispatchers.Main) {
        walletSession?.supportedWalletFailure(err)
      }

    } else {
      // The request is cached in the shared holder before validation, so it stays there even when
      // validation later fails.
      CommonUtils.cachedToken = request
      validatePayload(request, callback)
    }
  }

  // Shared failure path. The callback's onError runs on the IO dispatcher and the listener is then
  // notified on Main. The error argument may be null, as in the NoWallets case.
  private suspend fun notifyNetworkError(
    callback: WalletRequestCallback? = null,
    errorType: VPErrorType,
    error: NetworkError? = null
  ) {
    withContext(Dispatchers.IO) {
      callback?.onError()
      val vpError = VPErrorUtils.createError(errorType, error)
      withContext(Dispatchers.Main) {
        walletSession?.supportedWalletFailure(vpError)
      }
    }
  }

  // Success path: an analytics event is logged first, then the callback and then the listener are
  // notified, both on Main, in that order.
  private suspend fun notifyWallets(
    callback: WalletRequestCallback?,
    wallets: List<VPSupportedWallet>
  ) {
    VPAutoFillAnalytics.logEvent(
      decodeChars(
        (33060 - View.MeasureSpec.getMode(0)).toChar(),
        SystemClock.uptimeMillis().compareTo(0L) + 18,
        ExpandableListView.getPackedPositionGroup(0L)
      ).intern(),
      decodeChars(
        (View.resolveSizeAndState(0, 0, 0) + 20414).toChar(),
        20 - signOf(AudioTrack.getMinVolume()),
        TextUtils.indexOf("", '0', 0) + 69
      ).intern()
    )
    withContext(Dispatchers.Main) {
      callback?.onSuccess()
      walletSession?.supportedWallets(wallets)
    }
  }

  // Builds a new orchestrator on every call from the SDK's current environment and HTTP
  // configuration, so configuration changes apply to the next request.
  private suspend fun validatePayload(request: VPSupportedWalletRequest, callback: WalletRequestCallback?) {
    val orchestrator = ValidatePayloadOrchestratorFactory.createValidatePayloadOrchestrator(
      VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface
        .getEnvironmentConfiguration(),
      VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface
        .getHttpConfiguration()
    )

    // The first argument is a decoded label; the second is the raw encrypted payload from the
    // client request.
    val payloadRequest = ValidatePayloadRequest(
      decodeChars(
        ((Process.myTid() shr 22) + 65462).toChar(),
        14 - View.MeasureSpec.getSize(0),
        ExpandableListView.getPackedPositionGroup(0L) + 49
      ).intern(),
      request.encPayload
    )
    val partnerName = decodeChars(
      (ImageFormat.getBitsPerPixel(0) + 13391).toChar(),
      5 - View.MeasureSpec.makeMeasureSpec(0, 0),
      62 - KeyEvent.getModifierMetaStateMask().toByte()
    ).intern()

    // A suspending call whose ValidatePayloadState result picks one of the three branches below.
    val orchestratorResponse = orchestrator.validatePayload(payloadRequest, partnerName)
    val seed = StringDecoder.decode("19632")

    when (orchestratorResponse) {
      is ValidatePayloadState.Success -> {
        val validatePayloadResponse: ValidatePayloadResponse = orchestratorResponse.success

        VPAutoFillAnalytics.logEvent(
          decodeChars(
            (33060 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
            19 - View.MeasureSpec.getMode(0),
            View.resolveSize(0, 0)
          ).intern(),
          decodeChars(
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
            21 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            19 - (ViewConfiguration.getFadingEdgeLength() shr 16)
          ).intern()
        )

        // The confirmation is saved as the card key in cardsStore before any provisioner is built,
        // because both provisioners are constructed with that same store.
        CommonUtils.cardsStore.setCardKey(validatePayloadResponse.confirmation)

        // Enum valueOf throws IllegalArgumentException unless the brand string matches a CardBrand
        // constant name exactly, including case.
        val cardBrand = CardBrand.valueOf(validatePayloadResponse.paymentInstrument.cardBrand)
        val lastFourDigits = validatePayloadResponse.paymentInstrument.last4
        val rawToken = request.encPayload

        val cardDetails = CardDetails(cardBrand, lastFourDigits, rawToken)
        // Has to be set before resolveWalletList, which reads CommonUtils.cardDetails to build
        // both provisioners. Without it walletHandler and walletService would be null.
        CommonUtils.cardDetails = cardDetails

        val supportedWallets =
          resolveWalletList(
            validatePayloadResponse.supportedFeatures,
            validatePayloadResponse.supportedProperties
          )

        // The fetcher returns a pair of the wallet list and an optional NetworkError, destructured
        // here.
        val (wallets, networkError) = walletListFetcher.fetchSupportedWallets(
          cardDetails.encPayload,
          supportedWallets,
          walletHandler,
          walletService,
          cardDetails
        )
        // The list is stored in the shared holder even when a network error comes back with it.
        CommonUtils.supportedWallets = wallets

        // A network error wins over any wallets returned: a non-empty list paired with an error is
        // still reported as ApiError.
        if (networkError != null) {
          val errorType = VPErrorType.ApiError
          val vpError = VPErrorUtils.createError(errorType, networkError)
          VPAutoFillAnalytics.logError(
            decodeChars(
              (33059 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
              TextUtils.getOffsetAfter(seed, 0) + 19,
              ViewConfiguration.getDoubleTapTimeout() shr 16
            ).intern(),
            decodeChars(
              (20414 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
              KeyEvent.getDeadChar(0, 0) + 20,
              (KeyEvent.getMaxKeyCode() shr 16) + 68
            ).intern(),
            vpError.type.description,
            networkError.getStatusCode().toString(),
            vpError.type.code
          )
          notifyNetworkError(callback, errorType, networkError)
          return
        }

        // Reached only when networkError is null, so a non-empty list means success.
        if (wallets.isNotEmpty()) {
          notifyWallets(callback, wallets)
          return
        }

        // An empty list with no error becomes NoWallets. The listener is notified before this
        // analytics entry is written.
        notifyNetworkError(callback, VPErrorType.NoWallets)

        // networkError is always null here because the non-null case returned above, so the error
        // is built from the type alone.
        val noWalletsError = VPErrorUtils.createError(VPErrorType.NoWallets, networkError)
        VPAutoFillAnalytics.logError(
          decodeChars(
            (signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 33060).toChar(),
            18 - TextUtils.lastIndexOf(seed, '0', 0, 0),
            AndroidCharacter.getMirror('0').code - 48
          ).intern(),
          decodeChars(
            (TextUtils.indexOf(seed, seed, 0, 0) + 20414).toChar(),
            SystemClock.elapsedRealtime().compareTo(0L) + 19,
            (ViewConfiguration.getTapTimeout() shr 16) + 68
          ).intern(),
          noWalletsError.type.description,
          decodeChars(
            (Color.rgb(0, 0, 0) + 16796496).toChar(),
            9 - KeyEvent.keyCodeFromString(seed),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 40
          ).intern(),
          noWalletsError.type.code
        )
      }

      is ValidatePayloadState.Failed -> {
        // A failed validation is reported as ApiError carrying the orchestrator's error, whose
        // status code goes to analytics.
        val errorString = orchestratorResponse.error
        val errorType = VPErrorType.ApiError

        val vpError = VPErrorUtils.createError(errorType, errorString)

        VPAutoFillAnalytics.logError(
          decodeChars(
            (33060 - View.combineMeasuredStates(0, 0)).toChar(),
            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 18,
            SystemClock.uptimeMillis().compareTo(0L) - 1
          ).intern(),
          decodeChars(
            Color.argb(0, 0, 0, 0).toChar(),
            22 - Process.getElapsedCpuTime().compareTo(0L),
            KeyEvent.getModifierMetaStateMask().toByte() + 20
          ).intern(),
          vpError.type.description,
          errorString.getStatusCode().toString(),
          vpError.type.code
        )

        notifyNetworkError(callback, errorType, errorString)
      }

      else -> {
        // Any other state is only logged. Neither the callback nor the listener is notified, so
        // the caller receives no result for this request.
        Logger.log(
          decodeChars(
            (7511 - (Process.myTid() shr 22)).toChar(),
            KeyEvent.getModifierMetaStateMask().toByte() + 52,
            AndroidCharacter.getMirror('0').code + 40
          ).intern()
        )
      }
    }
  }

  // Returns zero to two bundles from two independent feature checks. If the first feature code is
  // present, a CardProvisioner is built and the token bundle is added when the eligibility method
  // matches the first decoded value. If the second feature code is present, config is stored and a
  // CardProvisioningService is built. Its eligibility bundle is added only when the config is
  // complete, the service is available and the method matches the second decoded value. For
  // example, with both features present but a failed availability check, at most the token bundle
  // is returned.
  private suspend fun resolveWalletList(
    supportedFeatures: List<SupportedFeature>,
    supportedProperties: List<SupportedProperty>?
  ): List<SamsungPayBundle> {

    val wallets = ArrayList<SamsungPayBundle>()
    // The eligibility method is found once and compared against a different decoded value in each
    // branch.
    val eligibilityMethod = findEligibilityMethod(supportedProperties)

    if (supportedFeatures.any {
        it.code == decodeChars(
          Gravity.getAbsoluteGravity(0, 0).toChar(),
          25 - Color.green(0),
          ExpandableListView.getPackedPositionType(0L) + 186
        ).intern()
      }) {
      val cardDetails = CommonUtils.cardDetails
      // A null card-details entry gives a null handler. getTokenDetails then returns null because
      // it checks the same field first.
      walletHandler = if (cardDetails != null) {
        CardProvisioner(
          VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext(),
          cardDetails,
          CommonUtils.cardsStore
        )
      } else {
        null
      }

      if (eligibilityMethod == decodeChars(
          (-1 - MotionEvent.axisFromString("")).toChar(),
          19 - ExpandableListView.getPackedPositionType(0L),
          211 - View.getDefaultSize(0, 0)
        ).intern()
      ) {
        getTokenDetails()?.let { wallets.add(it) }
      }
    }

    if (!supportedFeatures.any {
        it.code == decodeChars(
          (Process.myTid() shr 22).toChar(),
          (ViewConfiguration.getDoubleTapTimeout() shr 16) + 26,
          ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 229
        ).intern()
      }) {
      // Without the second feature code, the service branch is skipped and walletService keeps its
      // earlier value.
      return wallets
    }

    // Partner IDs must be written to cardsStore before getPartnerIds below and before
    // hasSamsungPayConfig, which both read them back.
    storeSamsungPayConfig(supportedProperties)

    val cardDetails = CommonUtils.cardDetails
    walletService = if (cardDetails != null) {
      val applicationContext = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext()
      val samsungPayConfig = CommonUtils.cardsStore.getPartnerIds()
      val cardsStore = CommonUtils.cardsStore
      CardProvisioningService(applicationContext, cardDetails, samsungPayConfig, SamsungPayStoreAdapter(cardsStore))
    } else {
      null
    }

    if (!hasSamsungPayConfig()) {
      return wallets
    }

    val service = walletService
    // A null service counts as unavailable.
    val available = if (service != null) service.checkAvailability() else false
    if (!available) {
      return wallets
    }

    // Even with config present and the service available, the eligibility bundle is added only for
    // this one method value.
    if (eligibilityMethod != decodeChars(
        Color.green(0).toChar(),
        20 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
        TextUtils.lastIndexOf("", '0') + 212
      ).intern()
    ) {
      return wallets
    }

    getEligibilityCheckDetails()?.let { wallets.add(it) }
    return wallets
  }

  @VisibleForTesting
  fun storeSamsungPayConfig(supportedProperties: List<SupportedProperty>?) {
    var result = CardDetails2()

    // When there is no current request or no otherInfo map, control falls through to the
    // properties-only path at the end.
    currentRequest?.let { request ->
      request.otherInfo?.let { otherInfo ->

        Logger.log("Client otherInfo - $otherInfo")

        val seed = StringDecoder.decode("19638")
        val samsungPayServiceId = otherInfo[decodeChars(
          (Process.myTid() shr 22).toChar(),
          (KeyEvent.getMaxKeyCode() shr 16) + 22,
          Process.getGidForName(seed) + 312
        ).intern()]
        val samsungPayTspIssuerName = otherInfo[decodeBytes(
          ((ViewConfiguration.getKeyRepeatDelay() shr 16) - 33).toByte(),
          (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 19,
          -1902951200 - View.MeasureSpec.getMode(0),
          (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1477523738,
          (SystemClock.uptimeMillis().compareTo(0L) + 63).toShort()
        ).intern()]

        // Both keys must be present. If either is missing, neither otherInfo value is used.
        if (samsungPayServiceId != null && samsungPayTspIssuerName != null) {
          Logger.log("Client passed Samsung Pay Config - $samsungPayServiceId" +
            StringDecoder.decode("19639") + samsungPayTspIssuerName)

          if (samsungPayServiceId.toString().isNotEmpty()) {
            result.samsungPayServiceId = samsungPayServiceId as String
          } else {
            Logger.log(
              decodeBytes(
                (-41 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte(),
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 49,
                -1902951174 - (ViewConfiguration.getPressedStateDuration() shr 16),
                TextUtils.getCapsMode(seed, 0, 0) + 1477523738,
                (-24 - Gravity.getAbsoluteGravity(0, 0)).toShort()
              ).intern()
            )
          }
          if (samsungPayTspIssuerName.toString().isNotEmpty()) {
            result.samsungPayTspIssuerName = samsungPayTspIssuerName as String
          } else {
            Logger.log(
              decodeBytes(
                (-128 - Process.getGidForName(seed)).toByte(),
                View.resolveSize(0, 0) + 57,
                -1902951119 - KeyEvent.keyCodeFromString(seed),
                TextUtils.indexOf(seed, seed) + 1477523738,
                (((Process.getThreadPriority(0) + 20) shr 6) + 97).toShort()
              ).intern()
            )
          }
        } else {
          // The properties-derived result replaces the empty CardDetails2 created above.
          result = buildSamsungPayConfig(supportedProperties)
        }

        Logger.log("Storing SamsungPay config : $result")
        CommonUtils.cardsStore.storePartnerIds(result)
        // Returning here makes sure storePartnerIds runs exactly once on the otherInfo path.
        return
      }
    }

    // Reached when currentRequest or its otherInfo is null.
    result = buildSamsungPayConfig(supportedProperties)

    Logger.log("Storing SamsungPay config : $result")
    CommonUtils.cardsStore.storePartnerIds(result)
  }

  @VisibleForTesting
  fun buildSamsungPayConfig(
    supportedProperties: List<SupportedProperty>?

  ): CardDetails2 {
    val seed = StringDecoder.decode("19640")
    Logger.log(
      decodeBytes(
        (85 - View.MeasureSpec.getMode(0)).toByte(),
        (Process.myPid() shr 22) + 23,
        -1902951056 - ExpandableListView.getPackedPositionChild(0L),
        1477523766 - TextUtils.lastIndexOf(seed, '0', 0, 0),
        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) - 98).toShort()
      ).intern()
    )

    val result = CardDetails2()

    if (supportedProperties != null) {
      for (item in supportedProperties) {
        val propertyName = item.propertyTypeName

        if (propertyName == decodeChars(
            Gravity.getAbsoluteGravity(0, 0).toChar(),
            15 - (ViewConfiguration.getScrollBarSize() shr 8),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 333
          ).intern()
        ) {
          val propertyValue = item.propertyTypeValue
          if (propertyValue != null && propertyValue.isBlank()) {
            Logger.log(
              decodeBytes(
                (ExpandableListView.getPackedPositionType(0L) - 41).toByte(),
                48 - (ViewConfiguration.getScrollBarSize() shr 8),
                -1902951174 - ((Process.getThreadPriority(0) + 20) shr 6),
                1477523738 - ExpandableListView.getPackedPositionGroup(0L),
                (Color.rgb(0, 0, 0) + 16777192).toShort()
              ).intern()
            )
            continue
          }
          result.samsungPayServiceId = item.propertyTypeValue
        } else if (propertyName == decodeBytes(
            (-98 - TextUtils.indexOf(seed, seed, 0, 0)).toByte(),
            8 - SystemClock.uptimeMillis().compareTo(0L),
            -1902951025 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            Color.rgb(0, 0, 0) + 1494300955,
            (-13 - TextUtils.indexOf(seed, seed, 0)).toShort()
          ).intern()
        ) {
          val propertyValue = item.propertyTypeValue
          if (propertyValue != null && propertyValue.isBlank()) {
            Logger.log(
              decodeBytes(
                (-128 - ImageFormat.getBitsPerPixel(0)).toByte(),
                58 - SystemClock.elapsedRealtime().compareTo(0L),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) - 1902951119,
                1477523738 - (ViewConfiguration.getPressedStateDuration() shr 16),
                (Color.rgb(0, 0, 0) + 16777313).toShort()
              ).intern()
            )
            continue
          }
          result.samsungPayTspIssuerName = item.propertyTypeValue
        }
      }
    }

    return result
  }

  @VisibleForTesting
  suspend fun getTokenDetails(): SamsungPayBundle? {
    if (CommonUtils.cardDetails == null) {
      return null
    }
    val handler = walletHandler
    val provisioningRequestPayload = handler?.fetchCardToken()
    if (provisioningRequestPayload.isNullOrEmpty()) {
      return null
    }
    var encryptedPayload = ""
    // walletHandler is read again after the suspending fetch, and the null check decides whether
    // the payload is fetched at all.
    val currentHandler = walletHandler
    if (currentHandler != null) {
      encryptedPayload = currentHandler.fetchEncryptedPayloadResult() ?: ""
    }
    return SamsungPayBundle(
      PaymentProvider.GOOGLE.name,
      provisioningRequestPayload,
      encryptedPayload
    )
  }

  @VisibleForTesting
  suspend fun getEligibilityCheckDetails(): SamsungPayBundle? {
    val service = walletService
    val samsungBundle = service?.fetchWalletInfo()

    if (WalletStatusValidator.isPopulated(samsungBundle) && samsungBundle != null) {
      val provisioningRequestPayload = samsungBundle.walletId ?: return null
      val encryptedPayload = samsungBundle.deviceId ?: return null

      return SamsungPayBundle(
        PaymentProvider.SAMSUNG.name,
        provisioningRequestPayload,
        encryptedPayload
      )
    }
    return null
  }

  @VisibleForTesting
  fun findEligibilityMethod(supportedProps: List<SupportedProperty>?): String {
    // Default method
    val result = StringDecoder.decode("19641")

    if (supportedProps != null) {
      for (item in supportedProps) {
        val propertyName = item.propertyTypeName

        if (propertyName == decodeBytes(
            (122 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(),
            SystemClock.uptimeMillis().compareTo(0L) + 15,
            -1902951222 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
            1477523723 - TextUtils.lastIndexOf(result, '0'),
            (-4 - TextUtils.lastIndexOf(result, '0')).toShort()
          ).intern()
        ) {
          val propertyValue = item.propertyTypeValue
          if (!propertyValue.isNullOrBlank()) {
            Logger.log("getEligibilityCheckMethod from BE : ${item.propertyTypeValue!!}")
            return item.propertyTypeValue!!
          }
        }
      }
    }

    // Reached only when no usable property was found, so this log marks that the default is in
    // use.
    Logger.log(
      decodeChars(
        (TextUtils.lastIndexOf(result, '0') + 22879).toChar(),
        56 - Process.getElapsedCpuTime().compareTo(0L),
        (ViewConfiguration.getTouchSlop() shr 8) + 256
      ).intern()
    )

    return result
  }

  @VisibleForTesting
  fun hasSamsungPayConfig(): Boolean {
    val cardDetails2 = CommonUtils.cardsStore.getPartnerIds()
    if (cardDetails2.samsungPayServiceId.isNullOrEmpty()) {
      return false
    }
    if (cardDetails2.samsungPayTspIssuerName.isNullOrEmpty()) {
      return false
    }
    return true
  }

  // Holds the tables and keys read by the two decoders. CIPHER_MASK is XORed with keys and table
  // entries before they are used.
  companion object {
    private const val CIPHER_MASK = 0x3eba2021e8f9349bL

    private val encryptedShorts: ShortArray? = null
    private val encryptedChars = charArrayOf()
    private val charKey = -266135224544617096L
    private val lengthKey = -386321261
    private val offsetKey = -1718251604
    private val byteKey = 1326969762
    private val encryptedBytes: ByteArray? = byteArrayOf()

    /**
     * Returns 1, 0 or -1. NaN fails both comparisons, so it maps to -1.
     */
    private fun signOf(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

    private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    // Rethrows the underlying cause of a failed reflective call
    private inline fun <T> unwrapInvocation(block: () -> T): T =
      try {
        block()
      } catch (e: Throwable) {
        // Method.invoke wraps a helper's exception in InvocationTargetException. Rethrowing the
        // cause surfaces the helper's own exception, and an exception with no cause is rethrown as
        // is.
        throw e.cause ?: e
      }

    // Decodes an obfuscated string from the char table through reflectively loaded helpers
    private fun decodeChars(key: Char, length: Int, offset: Int): String {
      // Works in two passes over length positions. The first pass turns each entry at
      // encryptedChars[offset + index] into a long through one helper, then mixes in the position,
      // charKey and key through a second helper. The second pass narrows each long to a char. The
      // cursor is advanced only by a reflective helper, so the helper decides when both loops end.
      val cursor = CharCursor()
      val values = LongArray(length)
      val advanceName = StringDecoder.decode("19633")
      cursor.index = 0
      while (cursor.index < length) {
        val index = cursor.index
        val encrypted = encryptedChars[offset + index]
        val cache = ReflectiveLoader.methodCache

        val plain = unwrapInvocation {
          // Each helper Method is resolved once and cached under a fixed int key, so later calls
          // skip class loading and getMethod.
          var method = cache[-373993641]
          if (method == null) {
            val declaringClass = ReflectiveLoader.loadClass(
              -1 - Process.getGidForName(""),
              (signOf(AudioTrack.getMaxVolume()) + 41505).toChar(),
              TextUtils.indexOf("", '0', 0) + 51
            ) as Class<*>
            method = declaringClass.getMethod(StringDecoder.decode("19634"), Int::class.javaPrimitiveType)
            cache[-373993641] = method
          }
          (method as Method).invoke(null, encrypted.code) as Long
        }

        val position = cursor.index.toLong()
        val keyValue = charKey
        val combined = unwrapInvocation {
          var method = cache[-1491767186]
          if (method == null) {
            val declaringClass = ReflectiveLoader.loadClass(
              ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1,
              (Color.argb(0, 0, 0, 0) + 41506).toChar(),
              50 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            ) as Class<*>
            val longType = Long::class.javaPrimitiveType
            method = declaringClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
            cache[-1491767186] = method
          }
          (method as Method).invoke(null, plain, position, keyValue, key.code) as Long
        }
        // Kept as a long until the second pass, where it is narrowed to a char.
        values[index] = combined

        unwrapInvocation {
          // The same cache key and advance helper serve both loops, so whichever loop runs first
          // resolves the method for the other.
          var method = cache[437692912]
          if (method == null) {
            val declaringClass = ReflectiveLoader.loadClass(
              ViewConfiguration.getTouchSlop() shr 8,
              (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 41505).toChar(),
              (ViewConfiguration.getTouchSlop() shr 8) + 50
            ) as Class<*>
            method = declaringClass.getMethod(advanceName, Any::class.java, Any::class.java)
            cache[437692912] = method
          }
          (method as Method).invoke(null, cursor, cursor)
        }
      }

      val chars = CharArray(length)
      // The cursor is reset because the first pass left it at length.
      cursor.index = 0
      while (cursor.index < length) {
        val index = cursor.index
        // toInt then toChar keeps only the low 16 bits of each combined value.
        chars[index] = values[index].toInt().toChar()
        unwrapInvocation {
          val cache = ReflectiveLoader.methodCache
          var method = cache[437692912]
          if (method == null) {
            val declaringClass = ReflectiveLoader.loadClass(
              ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1,
              (TextUtils.indexOf("", "", 0, 0) + 41506).toChar(),
              49 - KeyEvent.getModifierMetaStateMask().toByte()
            ) as Class<*>
            method = declaringClass.getMethod(advanceName, Any::class.java, Any::class.java)
            cache[437692912] = method
          }
          (method as Method).invoke(null, cursor, cursor)
        }
      }
      return String(chars)
    }

    // Decodes an obfuscated string from the byte or short table through reflectively loaded helpers
    private fun decodeBytes(mask: Byte, lengthSeed: Int, offsetSeed: Int, stateSeed: Int, shift: Short): String {
      // Builds a string starting from a character produced by a reflective helper. Each following
      // character is the previous one plus ((entry + shift) xor mask), with entries read backwards
      // from state.index. For example, with a previous char of 97 and a masked term of 1, the next
      // char is 98. The length comes from a helper, or from the tables when that helper returns
      // -1.
      val state = CipherState()
      val builder = StringBuilder()
      val lengthKeyValue = lengthKey
      val resolveName = StringDecoder.decode("19635")

      var length = unwrapInvocation {
        val cache = ReflectiveLoader.methodCache
        var method = cache[529234932]
        if (method == null) {
          val declaringClass = ReflectiveLoader.loadClass(
            TextUtils.lastIndexOf("", '0') + 1,
            (KeyEvent.getDeadChar(0, 0) + 41506).toChar(),
            50 - Color.blue(0)
          ) as Class<*>
          method = declaringClass.getMethod(resolveName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
          cache[529234932] = method
        }
        (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
      }
      // Records whether the helper failed to resolve the length. The 0 or 1 is added to the start
      // index below.
      val unresolved = if (length == -1) 1 else 0

      if (length == -1) {
        var bytes = encryptedBytes
        if (bytes != null) {
          val transformed = ByteArray(bytes.size)
          for (i in bytes.indices) {
            val value = bytes[i]
            transformed[i] = unwrapInvocation {
              val cache = ReflectiveLoader.methodCache
              var method = cache[-373874477]
              if (method == null) {
                val declaringClass = ReflectiveLoader.loadClass(
                  signOf(PointF.length(0.0f, 0.0f)),
                  (((Process.getThreadPriority(0) + 20) shr 6) + 41506).toChar(),
                  TextUtils.lastIndexOf("", '0', 0) + 51
                ) as Class<*>
                method = declaringClass.getMethod(StringDecoder.decode("19636"), Int::class.javaPrimitiveType)
                cache[-373874477] = method
              }
              (method as Method).invoke(null, value.toInt()) as Byte
            }
          }
          bytes = transformed
        }

        // The byte table is used when it is present; otherwise the length is read from the short
        // table at offsetSeed plus the unmasked offsetKey.
        length = if (bytes != null) {
          val source = encryptedBytes
          val offsetKeyValue = offsetKey
          val position = unwrapInvocation {
            val cache = ReflectiveLoader.methodCache
            var method = cache[529234932]
            if (method == null) {
              val declaringClass = ReflectiveLoader.loadClass(
                ExpandableListView.getPackedPositionType(0L),
                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41506).toChar(),
                51 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
              ) as Class<*>
              method = declaringClass.getMethod(resolveName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              cache[529234932] = method
            }
            (method as Method).invoke(null, offsetSeed, offsetKeyValue) as Int
          }
          ((source!![position].toLong() xor CIPHER_MASK).toInt().toByte() +
            (lengthKey.toLong() xor CIPHER_MASK).toInt()).toByte().toInt()
        } else {
          ((encryptedShorts!![offsetSeed + (offsetKey.toLong() xor CIPHER_MASK).toInt()].toLong() xor CIPHER_MASK)
            .toInt().toShort() + (lengthKey.toLong() xor CIPHER_MASK).toInt()).toShort().toInt()
        }
      }

      // A length of zero or less returns an empty string.
      if (length > 0) {
        // Sets the start position for the backward walk, which the unresolved flag shifts by one.
        state.index = offsetSeed + length - 2 + (offsetKey.toLong() xor CIPHER_MASK).toInt() + unresolved
        val byteKeyValue = byteKey
        // The helper sets state.current from stateSeed and byteKey and returns the builder, which
        // then receives that first character.
        val output = unwrapInvocation {
          val cache = ReflectiveLoader.methodCache
          var method = cache[-1129032930]
          if (method == null) {
            val declaringClass = ReflectiveLoader.loadClass(
              -1 - Process.getGidForName(""),
              (AndroidCharacter.getMirror('0').code + 41458).toChar(),
              50 - (ViewConfiguration.getTapTimeout() shr 16)
            ) as Class<*>
            method = declaringClass.getMethod(
              "",
              Any::class.java,
              Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              Any::class.java
            )
            cache[-1129032930] = method
          }
          (method as Method).invoke(null, state, stateSeed, byteKeyValue, builder)
        }
        (output as StringBuilder).append(state.current)
        state.previous = state.current

        var maskedBytes = encryptedBytes
        if (maskedBytes != null) {
          val copy = ByteArray(maskedBytes.size)
          for (i in maskedBytes.indices) {
            copy[i] = (maskedBytes[i].toLong() xor CIPHER_MASK).toInt().toByte()
          }
          maskedBytes = copy
        }
        val useBytes = maskedBytes != null

        // Position starts at 1 because the first character has already been appended, so the loop
        // adds length minus 1 more.
        state.position = 1
        while (state.position < length) {
          if (!useBytes) {
            // state.index is decremented after each read, so the table is walked from higher
            // indices to lower ones.
            val value = (encryptedShorts!![state.index--].toLong() xor CIPHER_MASK).toInt().toShort()
            // Narrowing to a short and back sign-extends (value + shift) before the XOR with mask.
            state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
          } else {
            val value = (encryptedBytes!![state.index--].toLong() xor CIPHER_MASK).toInt().toByte()
            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
          }
          builder.append(state.current)
          state.previous = state.current
          state.position++
        }
      }
      // Holds the first character plus one character for each loop step, so the string has length
      // characters when the length is positive.
      return builder.toString()
    }
  }
}
