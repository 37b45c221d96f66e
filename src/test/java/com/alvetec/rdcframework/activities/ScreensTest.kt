/*
 * Robolectric tests of the deposit framework's screens. Each test resets the framework and the
 * shared DepositModel in start, opens a screen through open, and then checks what the screen shows
 * or the root cause that stopped it. Several screens cannot finish under test, because of hidden
 * strings or the missing native image library, and the tests assert those exact causes, so a
 * change in where a screen stops makes them fail.
 */
package com.alvetec.rdcframework.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ViewFlipper
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.api.RDCFramework
import com.alvetec.rdcframework.model.CameraInstructionStates
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.views.FrontCheckView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Set again in start before each test, so a test never sees another test's model.
     */
    private lateinit var model: DepositModel

    @Before
    fun start() {
        // Releases the framework first; the model then gets its context before sharedInstance is
        // asked for it.
        RDCFramework.releaseAll()
        DepositModel.setApplicationContext(context)
        model = DepositModel.sharedInstance()
    }

    /** Opens the screen; gives the first cause of what stopped it, or null. */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent(context, screen)): Pair<T, Throwable?> {
        val controller = Robolectric.buildActivity(screen, intent)
        // setup runs create, start and resume, and idling the main looper runs posted work, so
        // failures in posted tasks are caught as well.
        val stop = runCatching { controller.setup(); shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
        // Follows the cause chain to its end: an exception wrapping an UnsatisfiedLinkError gives
        // the UnsatisfiedLinkError. The activity is returned even when setup failed.
        return controller.get() to stop?.let { generateSequence(it) { e -> e.cause }.last() }
    }

    private fun selectAccount() {
        // One account, with member "1001" and account "2001", selected at index 0.
        model.setDepositAccounts(arrayListOf(RDCDepositAccount().apply { member = "1001"; account = "2001" }))
        model.setSelectedAccountIndex(0)
    }

    @Test
    fun cameraNeedsTheNativeImageLibrary() {
        // The camera opens for the front of the check, and it stops at loading the native image
        // library, which the JVM under test does not have.
        val stop = open(CameraActivity::class.java, Intent(context, CameraActivity::class.java).putExtra("com.alvetec.deposit.isFront", true)).second
        assertTrue(stop.toString(), stop is UnsatisfiedLinkError)
    }

    @Test
    fun previewInstructionsFlipThroughTheirSteps() {
        // The instruction kind travels as the enum's name.
        val intent = Intent(context, CameraInstructionActivity::class.java).putExtra("com.alvetec.deposit.instructionKind", RDCInstructionKind.PREVIEW.name)
        val (activity, stop) = open(CameraInstructionActivity::class.java, intent)
        assertEquals(null, stop)
        val checks = activity.findViewById<ViewFlipper>(R.id.checkViewFlipper)
        // Every child of the flipper is a FrontCheckView; their animation states are read in child
        // order.
        val states = (0 until checks.childCount).map { (checks.getChildAt(it) as FrontCheckView).animationState }
        assertEquals(listOf(CameraInstructionStates.INSTRUCTION_STATE_BW_NORMAL, CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_1,
            CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_2), states)
        // valueOf maps the number 2 to STEP2.
        assertEquals(CameraInstructionStates.INSTRUCTION_STATE_STEP2, CameraInstructionStates.valueOf(2))
    }

    @Test
    fun frontAndBackInstructionsStopAtTheHiddenWindowServiceName() {
        for (kind in listOf(RDCInstructionKind.FRONT, RDCInstructionKind.BACK)) {
            val intent = Intent(context, CameraInstructionActivity::class.java).putExtra("com.alvetec.deposit.instructionKind", kind.name)
            val stop = open(CameraInstructionActivity::class.java, intent).second
            assertTrue(stop.toString(), stop is NullPointerException)
            // The top stack frame pins where the screen stops: inside getScreenDensity.
            assertEquals("getScreenDensity", stop!!.stackTrace.first().methodName)
        }
    }

    @Test
    fun depositScreensStopAtTheStoresHiddenTableNames() {
        // With no account there is no deposit to commit yet.
        val waiting = Robolectric.buildActivity(DepositSubmitActivity::class.java).setup()
        // The waiting screen shows the processing title.
        assertEquals(context.getString(R.string.rdc_processing), waiting.get().title)
        // A rotation keeps the screen that waits for the commit, so the deposit is not committed again.
        val first = waiting.get()
        // Getting the same instance back shows the screen handles the rotation itself instead of
        // being recreated.
        waiting.configurationChange(Configuration(first.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertSame(first, waiting.get())
        // Destroyed before the loop so this screen does not linger while the others open.
        waiting.destroy()
        for (screen in listOf(DepositSubmitActivity::class.java, ErrorActivity::class.java, DepositHistoryActivity::class.java)) {
            // A fresh model each time: the failure leaves the account's LiveData mid-dispatch.
            start()
            selectAccount()
            val stop = open(screen).second
            // With an account selected, every one of these screens stops with an
            // IllegalArgumentException.
            assertTrue("$screen: $stop", stop is IllegalArgumentException)
        }
    }

    @Test
    fun registrationShowsTheAgreementAndSendsTheAcceptance() {
        selectAccount()
        // Waits up to 100 × 20 ms, which is 2 s, for running network operations to finish before
        // the registration state is set by hand.
        for (i in 0 until 100) if (NetworkQueue.sharedInstance().runningOperations > 0) Thread.sleep(20)
        // Unregistered, with agreement text set, so the screen shows the agreement and the accept
        // bar.
        model.registrationStatus = RDCRegistrationStatus.UNREGISTERED
        model.htmlContent = "<p>Terms</p>"
        val (activity, stop) = open(RegistrationActivity::class.java)
        assertEquals(null, stop)
        val bar = activity.findViewById<View>(R.id.bottomBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // The web view must have been loaded with the agreement's HTML.
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("<p>Terms</p>"))

        activity.findViewById<View>(R.id.rdc_accept_agreement).performClick()
        // Accepting sends a broadcast whose userEvent extra is the viewTermsAccept event.
        val event = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(EventManager.RDCUserEvents.viewTermsAccept.name, event.getStringExtra("userEvent"))
        // The acceptance request stops at its hidden URL format; still unregistered, the bar stays
        // so the user can accept again.
        for (i in 0 until 100) {
            // Each round idles the main looper so the posted toast can appear, giving up after
            // about 2 s.
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(20)
        }
        // The failed acceptance is reported by a toast that starts with "Error Accepting
        // Registration".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Accepting Registration"))
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(RDCRegistrationStatus.UNREGISTERED, model.registrationStatus)
    }
}
