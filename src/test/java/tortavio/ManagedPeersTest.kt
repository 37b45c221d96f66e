/*
 * Checks the app's other managed peers, which are listeners, a network broadcast receiver and
 * custom views. Each object made must be registered by class and activated by instance, and each
 * forwarded callback must end in an UnsatisfiedLinkError for an n_ member.
 * assertRegisteredAndActivated and assertReachesNative hold these two checks, and each test
 * applies them to the objects it makes. absent gives null where a real argument is hard to build.
 * The last test makes sure that an anonymous subclass of a peer is not recorded as activated.
 */
package tortavio

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import com.google.android.gms.maps.model.Marker
import com.medallia.digital.mobilesdk.MDExternalError
import com.medallia.digital.mobilesdk.MDFormListenerData
import ixderel.droid.views.FontButton
import ixderel.droid.views.FontTextView
import mono.android.IGCUserPeer
import mono.android.TypeManager
import mono.com.google.android.gms.tapandpay.TapAndPay_DataChangedListenerImplementor
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import talvevex.CircleDarkRenderer
import talvevex.CircleLightRenderer
import torrorio.ExtendedMapRenderer
import torrorio.ExtendedWebViewRenderer
import torrorio.LoginOptionsViewRenderer
import torrorio.PinItemViewRenderer

@RunWith(RobolectricTestRunner::class)
class ManagedPeersTest {

    /**
     * A getter, so each use reads the application that Robolectric set up for the test now running
     * instead of keeping one from an earlier test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** The callbacks only hand their arguments on, so no real one is needed. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> absent(): T = null as T

    private fun assertRegisteredAndActivated(peer: IGCUserPeer) {
        // The class must be among the values of the registered map, while the instance itself must
        // be a key of activated.
        assertTrue(peer.javaClass.name, mono.android.Runtime.registered.containsValue(peer.javaClass))
        assertTrue(peer.javaClass.name, TypeManager.activated.containsKey(peer))
    }

    /** Each callback goes to its native method, which only the managed runtime binds. */
    private fun assertReachesNative(vararg callbacks: () -> Unit) {
        callbacks.forEach {
            try {
                it()
                // The AssertionError from fail is not caught below, so a callback that returns, or
                // one that throws anything other than UnsatisfiedLinkError, fails the test.
                fail("callback did not reach its native method")
            } catch (e: UnsatisfiedLinkError) {
                assertTrue(e.message, e.message!!.contains(".n_"))
            }
        }
    }

    @Test
    fun listenerPeersRegisterAndForwardEachCallback() {
        val tapAndPay = TapAndPay_DataChangedListenerImplementor()
        val action = MedalliaService_ActionCallback()
        val form = MedalliaService_FormListenerCallback()
        val feedback = MedalliaService_FeedbackListenerCallback()
        val biometrics = MarshmallowEncryptor_BiometricsCallback()
        val animator = ValueAnimatorUpdateListener()
        listOf(tapAndPay, action, form, feedback, biometrics, animator).forEach(::assertRegisteredAndActivated)
        // One form data object serves all six form callbacks.
        val data = MDFormListenerData()
        assertReachesNative(
            { tapAndPay.onDataChanged() },
            { action.onError(MDExternalError()) }, { action.onSuccess() },
            { form.onFormClosed(data) }, { form.onFormDismissed(data) }, { form.onFormDisplayed(data) },
            { form.onFormLinkSelected(data) }, { form.onFormSubmitted(data) }, { form.onFormThankYouPrompt(data) },
            { biometrics.onAuthenticationFailed() }, { biometrics.onAuthenticationError(7, "locked") },
            { biometrics.onAuthenticationSucceeded(absent()) },
            { animator.onAnimationUpdate(ValueAnimator.ofInt(0, 1)) },
        )
    }

    @Test
    fun networkReceiverPeerForwardsEachBroadcast() {
        val receiver = NetworkService_NetworkChangedReceiver()
        assertRegisteredAndActivated(receiver)
        assertReachesNative({ receiver.onReceive(context, Intent("android.net.conn.CONNECTIVITY_CHANGE")) })
    }

    @Test
    fun viewPeersRegisterAndForwardTheirCallbacks() {
        val map = ExtendedMapRenderer(context)
        val pin = PinItemViewRenderer(context, null)
        val button = FontButton(context)
        // All eight views are checked for registration and activation, but only the map, pin and
        // button are given callbacks below.
        listOf(map, pin, ExtendedWebViewRenderer(context), LoginOptionsViewRenderer(context, null, 0),
            CircleDarkRenderer(context), CircleLightRenderer(context), button, FontTextView(context))
            .forEach(::assertRegisteredAndActivated)
        // A null marker, passed to all three map callbacks.
        val marker: Marker = absent()
        // A down event at (1, 1), with the same uptime for its down time and event time and no
        // meta state.
        val touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        assertReachesNative(
            { map.getInfoContents(marker) }, { map.getInfoWindow(marker) }, { map.onInfoWindowClick(marker) },
            { map.onInterceptTouchEvent(touch) }, { pin.draw(Canvas()) },
            { button.refreshDrawableState() }, { button.onDraw(Canvas()) },
        )
    }

    @Test
    fun subclassOfAPeerIsNotActivatedAsThePeer() {
        val subclass = object : MedalliaService_ActionCallback() {}
        // Making an object of a subclass must leave no entry in activated, so activation is tied
        // to the exact peer class.
        assertNull(TypeManager.activated[subclass])
    }
}
