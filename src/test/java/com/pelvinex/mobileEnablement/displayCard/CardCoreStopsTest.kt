/*
 * Tests the card core's entry points up to their first failure in a test JVM. The type of the
 * failure shows which stage was reached. A static initializer that fails shows up as
 * ExceptionInInitializerError caused by IllegalCharsetNameException; other paths fail with
 * ClassNotFoundException or ArrayIndexOutOfBoundsException. Two rules run all the way through:
 * crash handlers join the chain only under the current correlation id, and the registry returns
 * the entry registered for a client.
 */
package com.pelvinex.mobileEnablement.displayCard

import app.crash.DefaultExceptionHandler
import com.pelvinex.mobileEnablement.displayCard.analytics2.CardVerifier
import com.pelvinex.mobileEnablement.displayCard.analytics2.VisaInAppConfigProvider
import com.pelvinex.mobileEnablement.displayCard.analytics3.AnalyticsDispatcher
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardFactory
import com.pelvinex.mobileEnablement.displayCard.config.EnvironmentResolver
import com.pelvinex.mobileEnablement.displayCard.dispatch.UncaughtExceptionManager
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.displayCard.keys.RegistryEntry
import com.pelvinex.mobileEnablement.displayCard.settings.SecureStorageFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Type
import java.nio.charset.IllegalCharsetNameException

/** The card core's device jobs, up to where each first needs a hidden string, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class CardCoreStopsTest {

    /**
     * Positional environment settings, a fingerprint lambda that returns "dfp", and the channel
     * passed by name.
     */
    private fun configuration() = EnvironmentConfiguration(
        "https://dms.test", "1.0", "vapp", "app", "com.example", "", "{}", "{}",
        "1", "sdk", "auth", "product", "code", "client", { "dfp" }, channel = "android"
    )

    @Test
    fun deviceEnrollmentStopsAtItsHiddenCharset() {
        // The callback does nothing, because card creation fails before it could be used.
        val callback = object : CardCallback {
            override fun onShowWith(listener: CardEventListener, error: DisplayCardError) = Unit
            override fun onHide(listener: CardEventListener) = Unit
            override fun onHideWith(listener: CardEventListener, error: DisplayCardError) = Unit
            override fun onDismiss(listener: CardEventListener) = Unit
        }
        // The failure happens in a static initializer, so it arrives wrapped, and its cause is
        // checked.
        val failure = assertThrows(ExceptionInInitializerError::class.java) {
            DisplayCardFactory.createCard(configuration(), HttpConfiguration(), callback)
        }
        assertTrue(failure.cause is IllegalCharsetNameException)
    }

    @Test
    fun environmentsStopAtTheirHiddenNames() {
        val failure = assertThrows(ExceptionInInitializerError::class.java) { EnvironmentResolver.buildConfiguration("Sandbox") }
        assertTrue(failure.cause is IllegalCharsetNameException)
    }

    @Test
    fun sessionStorageStopsAtItsHiddenFileName() {
        // Storage creation fails directly with ClassNotFoundException, with no initializer
        // wrapping it.
        assertThrows(ClassNotFoundException::class.java) { SecureStorageFactory.createStorage(RuntimeEnvironment.getApplication()) }
    }

    @Test
    fun rootCheckAnswersAFailureWhenItsVerifierCannotBeFound() = runBlocking {
        // verifyAsync returns a Result rather than throwing, and runBlocking lets the test call
        // it.
        val result = CardVerifier.verifyAsync(RuntimeEnvironment.getApplication())
        assertTrue(result.exceptionOrNull() is ClassNotFoundException)
    }

    @Test
    fun analyticsStopAtTheirHiddenPropertyKey() {
        // The constructor itself fails with ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { AnalyticsDispatcher("client-1") }
    }

    @Test
    fun crashHandlersJoinTheAppsChainOnlyUnderTheCurrentCorrelationId() {
        // The context and the config provider must be registered before getCorrelationId can be
        // read.
        ApplicationContextProvider.provideContext(RuntimeEnvironment.getApplication())
        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(VisaInAppConfigProvider())
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getCorrelationId()
        val previous = Thread.UncaughtExceptionHandler { _, _ -> }
        // This handler stands for the app's own handler that the chain falls back to.
        DefaultExceptionHandler.setOriginalExceptionHandler(previous)
        val handler = Thread.UncaughtExceptionHandler { _, _ -> }

        // "crash-other<id>" is not "crash-<id>", so the handler is not added and the previous
        // handler is unchanged.
        UncaughtExceptionManager.register(handler, "crash-other$correlationId")
        assertSame(previous, DefaultExceptionHandler.getPreviousExceptionHandler())

        // With the matching key, the manager becomes the previous handler in the chain.
        UncaughtExceptionManager.register(handler, "crash-$correlationId")
        assertSame(UncaughtExceptionManager, DefaultExceptionHandler.getPreviousExceptionHandler())

        // Unregistering the same key puts the app's own handler back.
        UncaughtExceptionManager.unregister("crash-$correlationId")
        assertSame(previous, DefaultExceptionHandler.getPreviousExceptionHandler())
    }

    @Test
    fun registryFindsEachClientsCipherAndStopsAtItsHiddenMessageOtherwise() {
        // A stub entry; only its identity is checked.
        val entry = object : RegistryEntry {
            override fun renderCard(template: Any) = Content("")
            override fun getCardConfig(): ExpiringToken? = null
            override fun renderPreview(template: Any) = Content("")
            override fun getLastUpdated() = 0L
            override fun renderDetails(template: Any) = Content("")
            override fun setCardConfig(config: ExpiringToken?) = Unit
            override fun formatValue(template: Any) = ""
            override fun <T : Any?> fromJson(json: String, type: Type): T = throw UnsupportedOperationException()
            override fun getToken(): String? = null
            override fun buildUrl(baseUrl: String, path: String, clientId: String, deviceId: String?, contextualData: String?) = ""
        }
        Registry.register(entry, "client-1")

        assertSame(entry, Registry.lookup("client-1"))
        // An unknown client fails with ClassNotFoundException rather than returning null.
        assertEquals(ClassNotFoundException::class.java, runCatching { Registry.lookup("client-2") }.exceptionOrNull()?.javaClass)
    }
}
