package com.pelvinex.mobileEnablement.mepAnalytics

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsDataMapper
import com.pelvinex.mobileEnablement.mepAnalytics.engines.ParamEncoder
import com.pelvinex.mobileEnablement.mepAnalytics.environment.BaseUrlEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.EnvironmentConfigs
import com.pelvinex.mobileEnablement.mepAnalytics.storages.CrashlyticsDatabaseStorage
import com.pelvinex.mobileEnablement.mepAnalytics.storages.DatabaseAnalyticsStorage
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

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun eventsAndTheirTransformersStopAtTheirHiddenKeys() {
        assertThrows(IllegalCharsetNameException::class.java) { MepAnalyticsEvent("card_shown", "card").build() }
        assertThrows(IllegalCharsetNameException::class.java) { MepCrashlyticsEvent(exception = "boom", stacktrace = "at x").build() }
        assertThrows(ClassNotFoundException::class.java) { MepAnalyticsDataMapper().transform(mapOf("screen" to "home")) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { ParamEncoder().transform(mapOf("screen" to "home")) }
    }

    @Test
    fun storesStopAtTheirHiddenDatabaseNames() {
        val configuration = MepAnalyticsConfiguration()
        assertThrows(ClassNotFoundException::class.java) { DatabaseAnalyticsStorage(context, configuration) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { CrashlyticsDatabaseStorage(context, configuration) }
    }

    @Test
    fun analyticsServersStopAtTheirHiddenAddressTable() {
        val failure = assertThrows(ExceptionInInitializerError::class.java) {
            EnvironmentConfigs.getConfiguration(BaseUrlEnvironment("local", "https://analytics.test"))
        }
        assertTrue(failure.cause is BufferUnderflowException)
    }
}
