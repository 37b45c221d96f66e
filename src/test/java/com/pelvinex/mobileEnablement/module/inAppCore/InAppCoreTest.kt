/*
 * Drives the in-app core's session flow under Robolectric through a stub core whose getListener
 * returns the test's listener. That listener writes each initialization outcome into results, so
 * the assertions see exactly what InAppCoreInitializer reports to the listener. InAppSdkManager's
 * merchantId and sessionKey are global, so they are cleared after every test to keep a session key
 * set by one test out of the next.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.analytics2.VisaInAppConfigProvider
import com.pelvinex.mobileEnablement.displayCard.storage.SettingsStore
import com.pelvinex.mobileEnablement.displayCard.storage.TokenProvider
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreApplicationObserver
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The in-app core's session jobs, up to where each first needs a hidden string. */
@RunWith(RobolectricTestRunner::class)
class InAppCoreTest {

    /**
     * One entry per callback, in call order: "success " plus the signed nonce, or "failure " plus
     * the error type.
     */
    private val results = mutableListOf<String>()

    private val listener = object : VisaInAppCoreListener {
        override fun initializationSuccess(sdk: VisaInAppCoreInterface, response: VICInitResponse) {
            results += "success " + response.signedNonce
        }

        override fun initializationFailure(sdk: VisaInAppCoreInterface, vICError: VICError) {
            results += "failure " + vICError.errorType
        }
    }

    private val core = object : VisaInAppCoreInterface {
        override fun getListener(): VisaInAppCoreListener = listener
        // A no-op, so every entry in results comes from the code under test rather than from the
        // stub.
        override suspend fun initialize() = Unit
    }

    @After
    fun dropSession() {
        InAppSdkManager.merchantId = ""
        InAppSdkManager.sessionKey = ""
    }

    @Test
    fun registrationIsNotReportedWhileTheCoreIsLoading() = runBlocking {
        // withTimeoutOrNull gives null when the flow emits nothing within 200 ms. The assertion
        // therefore passes only if no registration value arrives in that window.
        assertNull(withTimeoutOrNull(200) { VisaInAppCore.isDeviceRegistrationSuccess().first() })
    }

    @Test
    fun configInterfaceAnswersForTheCoreAndHasNoEnvironmentBeforeConfiguring() {
        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(VisaInAppConfigProvider())
        val config = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface

        // The config interface reports InAppSdkManager's client id as its correlation id.
        assertEquals(InAppSdkManager.getClientId(), config.getCorrelationId())
        // getEnvironmentConfiguration throws UninitializedPropertyAccessException, the error
        // Kotlin raises for a lateinit property read before it is set.
        assertThrows(UninitializedPropertyAccessException::class.java) { config.getEnvironmentConfiguration() }
    }

    @Test
    fun initializeAnswersAHeldSessionAndStartsAnewOnceTheSessionIsInvalid() = runBlocking {
        // With a nonce saved, initialize reports success with that nonce straight to the listener.
        Analytics.saveNonce("signed-nonce-1")
        InAppCoreInitializer.initialize(core, SettingsStore(), listener)
        assertEquals(listOf("success signed-nonce-1"), results)

        // Clears the held session, so the next initialize has to take the path that needs an
        // environment.
        SuspendCallbacks().onSessionInvalid(null)
        // Without a session the initializer needs the configured environment, which configuring never reached.
        assertThrows(UninitializedPropertyAccessException::class.java) {
            runBlocking { InAppCoreInitializer.initialize(core, SettingsStore(), listener) }
        }
        // The second call adds no entry: its failure surfaces as an exception, not as a failure
        // callback.
        assertEquals(1, results.size)
    }

    @Test
    fun sessionTimerAndLifecycleObserverStopAtTheirHiddenLogText() {
        assertThrows(StringIndexOutOfBoundsException::class.java) { InAppCoreInitializer.stopTimer() }
        // The expected type depends on whether the observer's class already failed to initialize
        // earlier in the run. The first attempt gives ExceptionInInitializerError; later ones give
        // NoClassDefFoundError.
        val observer = runCatching { VisaInAppCoreApplicationObserver() }.exceptionOrNull()
        assertTrue(observer.toString(), observer is ExceptionInInitializerError || observer is NoClassDefFoundError)
    }

    @Test
    fun profilingSessionOnceFetchedIsReusedWithoutProfilingAgain() = runBlocking {
        InAppSdkManager.sessionKey = "profiling-session-1"
        // With a session key already set, fetchToken returns that key unchanged.
        assertEquals("profiling-session-1", TokenProvider.fetchToken(RuntimeEnvironment.getApplication()))
    }
}
