package ixderel.droid

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/**
 * The start menu's entry to the in-app card core: each public step runs and shows where it stops. Configuring
 * stops in the core's hidden key table, creating the core's interface at its hidden analytics keys (README,
 * "Hidden strings"), so there is no interface to initialize.
 */
@RunWith(RobolectricTestRunner::class)
class CardCoreEntryTest {

    @Test
    fun startMenuReachesTheCardCore() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()

        activity.onOptionsItemSelected(RoboMenuItem(activity).apply { title = "In-app card core" })
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ShadowToast.showedToast(
            "configure stopped: java.lang.ArrayIndexOutOfBoundsException: Index 74 out of bounds for length 0"))
        assertEquals(
            "createCoreInterface stopped: java.lang.ClassNotFoundException: 8147/53/342",
            ShadowToast.getTextOfLatestToast()
        )
    }
}
