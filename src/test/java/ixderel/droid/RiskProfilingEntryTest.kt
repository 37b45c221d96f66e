package ixderel.droid

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/**
 * The start menu's entry to the risk profiling: with no profiling session held, fetching one stops where
 * TokenProvider decodes the key of a session handed in with the core's settings (README, "Hidden strings").
 */
@RunWith(RobolectricTestRunner::class)
class RiskProfilingEntryTest {

    @Test
    fun startMenuReachesTheRiskProfiling() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()

        activity.onOptionsItemSelected(RoboMenuItem(activity).apply { title = "Risk profiling" })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("profiling stopped: java.lang.ClassNotFoundException: 0/47/2257", ShadowToast.getTextOfLatestToast())
    }
}
