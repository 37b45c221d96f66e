package ixderel.droid

import android.os.Looper
import com.pelvinex.mobileEnablement.displayCard.analytics2.VisaInAppConfigProvider
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/**
 * The start menu's entries to push provisioning and the token life cycle. Both rest on the in-app core's
 * configuration, which configuring registers only past its hidden key table (CardCoreEntryTest); here the
 * core's own configuration interface stands registered, as configuring would leave it. Initializing and the
 * wallet list then stop at the core's primary environment, which configuring never set (WalletSessionHolder,
 * WalletProvisioningHandler.validatePayload), and report an SDK internal error; creating the token life
 * cycle's interface stops at the service layer's header names (README, "Hidden strings").
 */
@RunWith(RobolectricTestRunner::class)
class PushProvisioningEntryTest {

    private fun choose(entry: String, toasts: Int) {
        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(VisaInAppConfigProvider())
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        activity.onOptionsItemSelected(RoboMenuItem(activity).apply { title = entry })
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.shownToastCount() >= toasts) return
            Thread.sleep(20)
        }
    }

    @Test
    fun startMenuReachesPushProvisioning() {
        choose("Push provisioning", 2)

        assertTrue(ShadowToast.showedToast("initialization failed: SdkInternalError"))
        assertEquals("supported wallets failed: SdkInternalError", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startMenuReachesTheTokenLifeCycle() {
        choose("Token life cycle", 1)

        val shown = ShadowToast.getTextOfLatestToast()
        assertTrue(shown, Regex("createTLCMInterface stopped: java.lang.(ExceptionInInitializerError|NoClassDefFoundError.*BaseService)")
            .matches(shown))
    }
}
