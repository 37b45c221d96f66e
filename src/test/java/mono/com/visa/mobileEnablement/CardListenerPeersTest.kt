/*
 * Makes one of each of eight card-SDK listener peers, checks that each class is registered and
 * each instance activated, then fires a success and a failure callback of each, 20 calls in all,
 * with null arguments. Every call must end in the link error of its own native method, since no
 * native library is loaded under Robolectric.
 */
package mono.com.visa.mobileEnablement

import mono.android.IGCUserPeer
import mono.android.TypeManager
import mono.com.visa.mobileEnablement.inAppCore.VisaInAppCoreListenerImplementor
import mono.com.visa.mobileEnablement.pushProvisioning.VPTokenDetailsListenerImplementor
import mono.com.visa.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListenerImplementor
import mono.com.visa.mobileEnablement.pushProvisioning.VPVerifyWalletListenerImplementor
import mono.com.visa.mobileEnablement.pushProvisioning.VisaPushProvisioningListenerImplementor
import mono.com.visa.mobileEnablement.tlcmFeature.VTLInitialisationListenerImplementor
import mono.com.visa.mobileEnablement.tlcmFeature.VTLTokenDetailsListenerImplementor
import mono.com.visa.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListenerImplementor
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The managed app's listeners of the card SDKs: each peer registers with the managed runtime when its class
 * loads, is activated when made, and hands each SDK result to its native method, which only the managed
 * runtime binds.
 */
@RunWith(RobolectricTestRunner::class)
class CardListenerPeersTest {

    /** The callbacks only hand their arguments on, so no real one is needed. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> absent(): T = null as T

    @Test
    fun listenerPeersRegisterAndHandEachResultToTheManagedSide() {
        val core = VisaInAppCoreListenerImplementor()
        val push = VisaPushProvisioningListenerImplementor()
        val details = VPTokenDetailsListenerImplementor()
        val status = VPUpdateTokenStatusListenerImplementor()
        val verify = VPVerifyWalletListenerImplementor()
        val init = VTLInitialisationListenerImplementor()
        val tokens = VTLTokenDetailsListenerImplementor()
        val update = VTLUpdateTokenStatusListenerImplementor()
        for (peer in listOf<IGCUserPeer>(core, push, details, status, verify, init, tokens, update)) {
            // Registration is checked by class, as a value of the runtime's map, and activation by
            // instance, as a key of TypeManager.activated, so each of these eight objects must
            // itself have been recorded when it was made.
            assertTrue(peer.javaClass.name, mono.android.Runtime.registered.containsValue(peer.javaClass))
            assertTrue(peer.javaClass.name, TypeManager.activated.containsKey(peer))
        }
        // Each call sits in its own lambda and runs alone, so a callback that returns normally or
        // throws something else fails the test at that callback.
        listOf(
            { core.initializationSuccess(absent(), absent()) }, { core.initializationFailure(absent(), absent()) },
            { push.initializationSuccess(absent(), absent()) }, { push.initializationFailure(absent(), absent()) },
            { push.supportedWalletSuccess(absent(), absent()) }, { push.supportedWalletFailure(absent(), absent()) },
            { push.cardProvisioningSuccess(absent(), absent()) }, { push.cardProvisioningFailure(absent(), absent()) },
            { details.getTokenDetailsSuccess(absent(), absent()) }, { details.getTokenDetailsFailure(absent(), absent()) },
            { status.updateTokenStatusSuccess(absent()) }, { status.updateTokenStatusFailure(absent(), absent()) },
            { verify.verifyWalletSuccess(absent(), absent()) }, { verify.verifyWalletFailure(absent(), absent()) },
            { init.initialisationSuccess(absent(), absent()) }, { init.initialisationFailure(absent(), absent()) },
            { tokens.listTokenDetailsSuccess(absent(), absent()) }, { tokens.listTokenDetailsFailure(absent(), absent()) },
            { update.updateTokenStatusSuccess(absent()) }, { update.updateTokenStatusFailure(absent(), absent()) },
        ).forEach {
            try {
                it()
                // fail throws an AssertionError, which the catch below does not take, so a
                // callback that returns without reaching native code fails the test.
                fail("callback did not reach its native method")
            } catch (e: UnsatisfiedLinkError) {
                // The message must contain ".n_", so only a link failure of an n_-prefixed member
                // counts; an UnsatisfiedLinkError from any other native call fails here, and a
                // null message throws at the !!.
                assertTrue(e.message, e.message!!.contains(".n_"))
            }
        }
    }
}
