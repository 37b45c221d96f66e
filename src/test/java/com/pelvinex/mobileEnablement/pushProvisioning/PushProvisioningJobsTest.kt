/*
 * Each test makes push provisioning calls on the test thread, then pumps Robolectric's main looper
 * through awaitResults until enough listener callbacks are recorded in seen. Every assertion
 * compares seen, so the order of callbacks matters unless the list is sorted first. The @Before
 * method registers the in-app core's configuration interface before every test, so no test depends
 * on another having registered it.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Intent
import android.os.Looper
import com.pelvinex.mobileEnablement.displayCard.analytics2.VisaInAppConfigProvider
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.VisaVCEHPushProvisioningInterfaceImpl
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.holder.WeakListenerHolder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The push provisioning SDK's calls, each through its item, handler and listener adapter, with the in-app
 * core's configuration interface registered as configuring leaves it. A call whose path meets a hidden
 * string (README, "Hidden strings") reaches the SDK's crash handling there, which reports an SDK internal
 * error to the listener of that call.
 */
@RunWith(RobolectricTestRunner::class)
class PushProvisioningJobsTest {

    /** Records what the SDK hands each listener, by the listener's name. */
    private val seen = mutableListOf<String>()

    /**
     * Host listener: adds "init", "wallets" or "card" for each call. A failure appends the error
     * type, and a card success appends the wallet status.
     */
    private val host = object : VisaPushProvisioningListener {
        override fun initializationSuccess(sdk: VisaPushProvisioningInterface, response: VPInitResponse) { seen += "init" }
        override fun initializationFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += "init ${vpError.type}" }
        override fun supportedWalletSuccess(sdk: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) { seen += "wallets" }
        override fun supportedWalletFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += "wallets ${vpError.type}" }
        override fun cardProvisioningSuccess(sdk: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) {
            seen += "card ${response.walletStatus}"
        }
        override fun cardProvisioningFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += "card ${vpError.type}" }
    }

    /**
     * Used only for verifyWallet calls; it adds "verify", plus the error type on failure.
     */
    private val verify = object : VPVerifyWalletListener {
        override fun verifyWalletSuccess(sdk: VisaPushProvisioningInterface, response: VPVerifyWalletResponse) { seen += "verify" }
        override fun verifyWalletFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += "verify ${vpError.type}" }
    }

    @Before
    fun registerTheCoreConfiguration() {
        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(VisaInAppConfigProvider())
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 10 ms, so it waits about 2
     * seconds at most. It returns early once seen holds count entries and never fails on its own;
     * a shortfall shows up in the following assertEquals.
     */
    private fun awaitResults(count: Int) {
        for (i in 0 until 200) {
            // Runs whatever has been posted to the main looper so far, so results handed to it
            // reach the listeners.
            shadowOf(Looper.getMainLooper()).idle()
            if (seen.size >= count) return
            Thread.sleep(10)
        }
    }

    @Test
    fun onlyThePhoneWalletCanBeVerified() {
        val context = RuntimeEnvironment.getApplication()
        // Goes through the factory with the Samsung wallet code. The second call then uses the
        // VCEH implementation directly with its own code, and both are refused with
        // VerificationNotAllowed.
        VisaPushProvisioningInterfaceFactory.createPushProvisioningInterface(host)
            .verifyWallet(VPVerifyWalletRequest(context, VPSupportedWalletCode.SamsungPayPushProvision), verify)
        // Waiting for the first callback before the second call keeps the two entries in a fixed
        // order.
        awaitResults(1)
        VisaVCEHPushProvisioningInterfaceImpl(host)
            .verifyWallet(VPVerifyWalletRequest(context, VPSupportedWalletCode.VCEHPushProvision), verify)
        awaitResults(2)

        assertEquals(listOf("verify VerificationNotAllowed", "verify VerificationNotAllowed"), seen)
    }

    @Test
    fun provisioningScreensReportTheirOutcomeToTheHost() {
        VisaPushProvisioningInterfaceFactory.createPushProvisioningInterface(host)
        // Creating the interface leaves a screen listener in WeakListenerHolder; the !! throws
        // NullPointerException if none is held.
        val screen = WeakListenerHolder.listenerRef.get()!!

        // A success with false reaches the host as a card success whose wallet status is
        // AlreadyProvisioned.
        screen.onVCEHCardProvisionSuccess(false)
        awaitResults(1)
        // A failure with NoBrowserFound reaches the host with that same error type.
        screen.onVCEHCardProvisionFailure(VPErrorType.NoBrowserFound, null)
        awaitResults(2)

        assertEquals(listOf("card AlreadyProvisioned", "card NoBrowserFound"), seen)
    }

    @Test
    fun eachCallStopsAtItsHiddenStringsAndTellsItsOwnListener() {
        val sdk = VisaPushProvisioningInterfaceFactory.createPushProvisioningInterface(host)
        sdk.initialize()
        // The wallets request is given an empty string.
        sdk.getSupportedWallets(VPSupportedWalletRequest(""))
        sdk.startCardProvisioning(RuntimeEnvironment.getApplication(),
            VPCardProvisioningRequest(VPSupportedWalletCode.GooglePayPushProvision, "Phone wallet"))
        sdk.getTokenDetails(VPTokenDetailsRequest(VPSupportedWalletCode.GooglePayPushProvision), object : VPTokenDetailsListener {
            override fun getTokenDetailsSuccess(sdk: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) { seen += "token" }
            override fun getTokenDetailsFailure(sdk: VisaPushProvisioningInterface, error: VPError) { seen += "token ${error.type}" }
        })
        sdk.updateTokenStatus(VPUpdateTokenStatusRequest(VPSupportedWalletCode.GooglePayPushProvision, 1, 1),
            object : VPUpdateTokenStatusListener {
                override fun updateTokenStatusSuccess(sdk: VisaPushProvisioningInterface) { seen += "status" }
                override fun updateTokenStatusFailure(sdk: VisaPushProvisioningInterface, error: VPError) { seen += "status ${error.type}" }
            })
        // Five calls with five separate listeners, so five entries are awaited.
        awaitResults(5)

        // Each entry becomes the call's name plus " SdkInternalError". Both lists are sorted
        // because callbacks from different calls may arrive in any order.
        assertEquals(
            listOf("init", "wallets", "card", "token", "status").map { "$it SdkInternalError" }.sorted(),
            seen.sorted()
        )
    }

    @Test
    fun spinnerScreenStopsAtEachWalletsHiddenStrings() {
        val card = CardModel.CardDetails("1234", CardModel.CardBrand.VISA, "payload")
        val context = RuntimeEnvironment.getApplication()
        // Launches the spinner once per wallet code, in enum declaration order.
        // nextStartedActivity takes the intent Robolectric recorded for that launch. create() runs
        // onCreate, and runCatching keeps the thrown exception, or null if none was thrown. stops
        // is indexed in the same order, so adding or reordering wallet codes shifts the indexes
        // asserted below.
        val stops = VPSupportedWalletCode.values().map { code ->
            SpinnerActivity.launch(context, card, code.name, "Wallet", "SYNC", "")
            val intent: Intent = shadowOf(context).nextStartedActivity
            runCatching { Robolectric.buildActivity(SpinnerActivity::class.java, intent).create() }.exceptionOrNull()
        }

        // The phone wallet's hidden error texts, the Samsung wallet's hidden partner keys, and the click-to-pay
        // services, which initializing sets up on the in-app core's environment, which configuring never reached.
        assertTrue(stops[0].toString(), stops[0] is IllegalArgumentException)
        assertTrue(stops[1].toString(), stops[1] is ArrayIndexOutOfBoundsException)
        assertTrue(stops[2].toString(), stops[2] is UninitializedPropertyAccessException)
    }
}
