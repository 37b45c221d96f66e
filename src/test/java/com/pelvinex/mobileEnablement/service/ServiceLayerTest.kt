/*
 * Checks that the service layer's base service, endpoint building and environment presets each
 * fail with one specific exception type under Robolectric. configuration() supplies a fresh, fully
 * specified environment for the base service.
 */
package com.pelvinex.mobileEnablement.service

import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.charset.IllegalCharsetNameException

@RunWith(RobolectricTestRunner::class)
class ServiceLayerTest {

    /**
     * Passes all leading arguments plus channel by name. The eight-argument form at the end of the
     * file fails in its initializer instead.
     */
    private fun configuration() = EnvironmentConfiguration(
        "https://dms.test", "1.0", "vapp", "app", "com.example", "", "{}", "{}",
        "1", "sdk", "auth", "product", "code", "client", { "dfp" }, channel = "android"
    )

    @Test
    fun serviceBaseStopsAtItsHiddenHeaderNames() {
        // Once another test of the run has loaded the class, the JVM reports that first failure again.
        val failure = assertThrows(LinkageError::class.java) { BaseService(configuration(), HttpConfiguration()) }
        // The first branch matches the first load's failure; the second matches a cause that only
        // names the exception in its text.
        assertTrue(failure.toString(), failure.cause is IllegalCharsetNameException ||
            failure.cause.toString().contains(IllegalCharsetNameException::class.java.name))
    }

    @Test
    fun endpointsAndPresetsStopAtTheirHiddenParts() {
        assertThrows(ClassNotFoundException::class.java) { buildEndpoint("https://dms.test", "", "devices") }
        // Reading this preset fails while its class initializes, with NullPointerException as the
        // cause.
        assertTrue(assertThrows(ExceptionInInitializerError::class.java) { environments.vdcaQaEnvConfig }.cause is NullPointerException)
        val defaults = assertThrows(ExceptionInInitializerError::class.java) {
            EnvironmentConfiguration("https://dms.test", "1.0", "vapp", "app", "com.example", "", "{}", "{}")
        }
        assertTrue(defaults.cause is IllegalCharsetNameException)
    }
}
