/*
 * Pins down how far each analytics component gets under Robolectric: events, mappers, encoders,
 * stores, gateway start, engine, user properties, foreground handling and device session
 * registration. Each is expected to end in one specific exception type. The gateway, engine and
 * DeviceSessionManager are reached through static members, so state such as a global user property
 * set here stays for later tests in the same run.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.settings.CardSettings
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsDataMapper
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.engines.ParamEncoder
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import com.pelvinex.mobileEnablement.mepAnalytics.storages.CrashlyticsDatabaseStorage
import com.pelvinex.mobileEnablement.mepAnalytics.storages.DatabaseAnalyticsStorage
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.BufferUnderflowException
import java.nio.charset.IllegalCharsetNameException

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * A getter, so each access asks Robolectric for the current test's application instead of
     * keeping one from construction.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun eventsAndTheirTransformersStopAtTheirHiddenKeys() {
        assertThrows(IllegalCharsetNameException::class.java) { MepAnalyticsEvent("card_shown", "card").build() }
        assertThrows(IllegalCharsetNameException::class.java) { MepCrashlyticsEvent(exception = "boom", stacktrace = "at x").build() }
        // The mapper and the encoder are given the same map but fail with different exception
        // types, so each needs its own expectation.
        assertThrows(ClassNotFoundException::class.java) { MepAnalyticsDataMapper().transform(mapOf("screen" to "home")) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { ParamEncoder().transform(mapOf("screen" to "home")) }
    }

    @Test
    fun storesStopAtTheirHiddenDatabaseNames() {
        // One default configuration serves both stores, and each store already fails in its
        // constructor.
        val configuration = MepAnalyticsConfiguration()
        assertThrows(ClassNotFoundException::class.java) { DatabaseAnalyticsStorage(context, configuration) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { CrashlyticsDatabaseStorage(context, configuration) }
    }

    @Test
    fun analyticsStartStopsAtTheServersHiddenAddressTable() {
        // Once another test of the run has loaded EnvironmentConfigs, the JVM reports that first failure again.
        val failure = assertThrows(LinkageError::class.java) {
            // runBlocking sits inside the lambda because init is a suspend call, while
            // assertThrows takes a plain block.
            runBlocking { MepAnalyticsGateway.init(context, HttpConfiguration(), MepAnalyticsConfiguration()) }
        }
        // The first branch matches the error raised when the class first fails to load. The second
        // matches a cause that only names BufferUnderflowException in its text.
        assertTrue(failure.toString(), failure.cause is BufferUnderflowException ||
            failure.cause.toString().contains(BufferUnderflowException::class.java.name))
    }

    @Test
    fun eventsBeforeTheEngineStartsAndTheirUploadStopAtHiddenLogLines() {
        assertThrows(ClassNotFoundException::class.java) {
            // Both the tracking call and the upload fail with ClassNotFoundException, even though
            // the engine was never started.
            MepAnalyticsEngine.trackEvent(mapOf("screen" to "home"), EventType.ANALYTICS)
        }
        assertThrows(ClassNotFoundException::class.java) { runBlocking { MepAnalyticsEngine.sendEvents() } }
    }

    @Test
    fun userPropertiesAreKeptForNewInstancesWhoseOwnKeyIsHidden() {
        // setUserProperty succeeds and the value lands in the shared globalUserProperties map. The
        // value stays there for the rest of the run, since nothing here removes it.
        MepAnalyticsGateway.setUserProperty("appId", "app")
        assertEquals("app", MepAnalyticsGateway.globalUserProperties["appId"])
        // Creating an instance fails with ArrayIndexOutOfBoundsException after the property is
        // already stored.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { MepAnalyticsGateway.createInstance("correlation") }
    }

    @Test
    fun goingToTheBackgroundStopsTheDebugModeAndComingBackStopsAtTheHiddenPendingLog() {
        // Going to the background returns normally; only the foreground branch, with true, throws.
        MepAnalyticsGateway.onForeground(false)
        assertThrows(IllegalCharsetNameException::class.java) { MepAnalyticsGateway.onForeground(true) }
    }

    @Test
    fun deviceSessionStopsAtTheSettingsHiddenKeysAndStaysUnregistered() {
        // Positional arguments, with an empty sixth argument and a lambda that always returns
        // "dfp"; channel is passed by name.
        val environment = EnvironmentConfiguration(
            "https://dms.test", "1.0", "vapp", "app", "com.example", "", "{}", "{}",
            "1", "sdk", "auth", "product", "code", "client", { "dfp" }, channel = "android"
        )
        assertThrows(StringIndexOutOfBoundsException::class.java) {
            runBlocking { DeviceSessionManager.register(environment, HttpConfiguration(), CardSettings(), null) }
        }
        // A failed register leaves the manager unregistered rather than half set up.
        assertFalse(DeviceSessionManager.isRegistered)
        // tryRefresh throws even while unregistered, so it does not simply return early when there
        // is no session.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { DeviceSessionManager.tryRefresh() }
    }
}
