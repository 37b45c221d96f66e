/*
 * Runs the collector registry end to end and checks which profile keys it reports. The collect
 * helper keeps the order the registry needs: register the collectors, run them all with one input
 * and the native and option flags, then read the results with the same start value. The registry
 * is a singleton, so every test re-registers before collecting. The last test calls the
 * install-time collector's time check directly.
 */
package com.dalsalio.internal.rl.profiling

import com.dalsalio.TrustDefender.RL.TMXConfig
import com.dalsalio.internal.risk.profiling.AppInstallCollector
import com.dalsalio.internal.risk.profiling.CollectorInput
import com.dalsalio.internal.risk.profiling.ContextHolder
import com.dalsalio.internal.risk.profiling.ProfileKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CollectorRegistryTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * getInstance returns the one shared registry, so its state is carried between the tests of
     * this class.
     */
    private val registry = CollectorRegistry.getInstance()

    private fun collect(start: Long, config: TMXConfig, disableNative: Boolean,
                        location: CollectorInput.LocationInfo? = null): Map<String, String?> {
        registry.registerCollectors()
        registry.collectAll(start, CollectorInput(ContextHolder(context), config, "s1", location, null), disableNative, false)
        return registry.collectResults(start, true)
    }

    /**
     * Lets results be indexed by ProfileKey by mapping each key to its string form.
     */
    private operator fun Map<String, String?>.get(key: ProfileKey) = get(key.key())

    @Test
    fun collectorsReportTheDevice() {
        // Latitude 1.5 and longitude 2.5 are passed in, and the latitude comes back as the string
        // "1.5".
        val results = collect(1L, TMXConfig().setOrgId("org").setContext(context), false,
            CollectorInput.LocationInfo(1.5, 2.5, null, true, true))
        assertEquals(Runtime.getRuntime().availableProcessors().toString(), results[ProfileKey.CPU_CORES])
        assertEquals(context.packageName, results[ProfileKey.PROCESS_NAME])
        assertEquals(TimeZone.getDefault().id, results[ProfileKey.TIME_ZONE])
        assertEquals("agent_mobile", results[ProfileKey.AGENT_TYPE])
        assertEquals("1.5", results[ProfileKey.LOCATION_LATITUDE])
        // Location settings on (1) and a mock provider (4); the mock-location setting is read through a hidden class name.
        assertEquals("5", results[ProfileKey.LOCATION_MOCK_STATUS])
        // The window manager's class name is hidden, so no display is found.
        assertEquals("0x0", results[ProfileKey.DEVICE_DISPLAY_RESOLUTION])
        // Robolectric's app has no native library directory; the self-hash collector's failure goes to the crash log.
        assertTrue(results[ProfileKey.CRASH_LOG_STRING]!!.startsWith("COLLECTOR_TYPE_SELF_HASH: java.lang.NullPointerException"))
    }

    @Test
    fun disabledOptionsAndNativeCodeSkipTheirCollectors() {
        val all = collect(1L, TMXConfig().setContext(context), false)
        // The second run uses its own start value, disables option 8 and turns native code off.
        val some = collect(2L, TMXConfig().setContext(context).disableOption(8L), true)
        // Option 8 is the processor collector's.
        assertTrue(all.containsKey(ProfileKey.CPU_CORES.key()))
        assertFalse(some.containsKey(ProfileKey.CPU_CORES.key()))
        // The tamper code and profile collectors need native code; sub-collectors are skipped with their parent.
        assertFalse(some.containsKey(ProfileKey.TAMPER_CODE_BASE_MODULE.key()))
        assertFalse(some.containsKey(ProfileKey.TIME_ZONE.key()))
        assertFalse(some.containsKey(ProfileKey.APP_VERSION.key()))
        // The process name is still reported, so collectors that need neither native code nor the
        // disabled option keep running.
        assertEquals(context.packageName, some[ProfileKey.PROCESS_NAME])
    }

    @Test
    fun anInstallTimeCloseToTheModifyTimeIsKept() {
        // The two times are 100 ms apart, which is less than the 1000 given to the constructor.
        // After checkTimes the install time is kept and the modify time is zeroed.
        val collector = AppInstallCollector(1000L).apply { installTime = 1_700_000_100_000L; modifyTime = 1_700_000_099_900L }
        collector.checkTimes()
        assertEquals(1_700_000_100_000L, collector.installTime)
        assertEquals(0L, collector.modifyTime)
    }
}
