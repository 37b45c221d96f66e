/*
 * Checks parts of push provisioning that need no network. It covers ForwardingListener's test
 * scenarios rewriting results before they reach the host, two error mappers, and ServiceLocator's
 * lookup by id. Recorder collects whatever reaches the host listener. Sdk is an inert interface
 * passed as the sdk argument; its getListener throws, so any path that asks it for its listener
 * fails the test.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.analytics2.VisaInAppConfigProvider
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.locator.ServiceLocator
import com.pelvinex.mobileEnablement.pushProvisioning.mapper.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.service.ServiceBase
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.ErrorReason
import com.pelvinex.mobileEnablement.pushProvisioning.wallet.ForwardingListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushProvisioningTest {

    /** Records what the SDK hands the host's listener. */
    private class Recorder : VisaPushProvisioningListener {
        /**
         * Keeps responses and errors as the objects received, so tests can check identity with
         * assertSame or cast to VPError.
         */
        val seen = mutableListOf<Any>()
        override fun initializationSuccess(sdk: VisaPushProvisioningInterface, response: VPInitResponse) { seen += response }
        override fun initializationFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += vpError }
        override fun supportedWalletSuccess(sdk: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) { seen += response }
        override fun supportedWalletFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += vpError }
        override fun cardProvisioningSuccess(sdk: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) { seen += response }
        override fun cardProvisioningFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) { seen += vpError }
    }

    private object Sdk : VisaPushProvisioningInterface {
        override fun initialize() {}
        /**
         * Throws instead of returning a listener, so forwarding code that calls it fails the test.
         */
        override fun getListener(): VisaPushProvisioningListener = throw UnsupportedOperationException()
        override fun getSupportedWallets(request: VPSupportedWalletRequest) {}
        override fun getTokenDetails(request: VPTokenDetailsRequest, listener: VPTokenDetailsListener) {}
        override fun setupWallet(request: VPSupportedWalletCode) {}
        override fun startCardProvisioning(context: Context, request: VPCardProvisioningRequest) {}
        override fun updateTokenStatus(request: VPUpdateTokenStatusRequest, listener: VPUpdateTokenStatusListener) {}
        override fun verifyWallet(request: VPVerifyWalletRequest, listener: VPVerifyWalletListener) {}
    }

    @Test
    fun testScenariosReplaceTheResultsTheHostSees() {
        val incorrectAppId = Recorder()
        // IncorrectAppId turns an initialization success into a DeviceAuthenticationFailed error.
        // single() also requires exactly one callback.
        ForwardingListener.forScenario(VPTestScenario.IncorrectAppId, incorrectAppId)
            .initializationSuccess(Sdk, VPInitResponse("nonce"))
        assertEquals(VPErrorType.DeviceAuthenticationFailed, (incorrectAppId.seen.single() as VPError).type)

        val emptyAppId = Recorder()
        // EmptyAppId replaces an ApiError failure with an EmptyAppId error.
        ForwardingListener.forScenario(VPTestScenario.EmptyAppId, emptyAppId)
            .initializationFailure(Sdk, VPError(VPErrorType.ApiError, "ApiError", "", ""))
        assertEquals(VPErrorType.EmptyAppId, (emptyAppId.seen.single() as VPError).type)

        val sessionExpired = Recorder()
        // This scenario turns a success carrying an empty wallet list into a SessionExpired error.
        ForwardingListener.forScenario(VPTestScenario.GetWalletsFailedWithSessionExpired, sessionExpired)
            .supportedWalletSuccess(Sdk, VPSupportedWalletResponse(emptyList()))
        assertEquals(VPErrorType.SessionExpired, (sessionExpired.seen.single() as VPError).type)
    }

    @Test
    fun withoutAScenarioResultsPassUnchanged() {
        val host = Recorder()
        val response = VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned)
        // Without a scenario the very same response object is forwarded, not a copy.
        ForwardingListener.forScenario(null, host).cardProvisioningSuccess(Sdk, response)
        assertSame(response, host.seen.single())
    }

    @Test
    fun tokenLifeCycleErrorsKeepTheirKindOnTheProvisioningSide() {
        // For every token life-cycle error type, the mapped type is the ErrorReason of the same
        // name. valueOf throws IllegalArgumentException when no such name exists, so each new
        // VTLErrorType needs a matching ErrorReason.
        for (type in VTLErrorType.values()) {
            val error = ErrorMapper.mapError(VTLError(type.code, type.description, type, "correlation"))
            assertEquals(ErrorReason.valueOf(type.name), error.type)
        }
    }

    @Test
    fun aServerErrorWithAnEmptyBodyIsAnApiError() {
        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(VisaInAppConfigProvider())
        // This ErrorMapper is a different class from the imported one. For a 500 with an empty
        // body it ignores the requested InvalidInfo and returns ApiError.
        val error = com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
            .fromResult(VPErrorType.InvalidInfo, NetworkError.Server(500, Headers.of(), ""))
        assertEquals(VPErrorType.ApiError, error.type)
    }

    @Test
    fun servicesAreFoundByTheirIdAndALaterOneReplacesTheEarlier() {
        // Local class whose instances report the id they were built with.
        class Service(private val id: String) : ServiceBase {
            override fun getServiceId() = id
        }
        val first = Service("tlcm")
        val second = Service("tlcm")
        ServiceLocator.registerService(first)
        assertSame(first, ServiceLocator.getService<Service>("tlcm"))
        // Registering a second service under the same id replaces the first in lookups.
        ServiceLocator.registerService(second)
        assertSame(second, ServiceLocator.getService<Service>("tlcm"))
        // An unknown id gives null rather than throwing. The "tlcm" registration stays in the
        // locator for the rest of the run.
        assertNull(ServiceLocator.getService<Service>("other"))
    }
}
