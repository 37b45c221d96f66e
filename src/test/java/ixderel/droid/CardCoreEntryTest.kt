package ixderel.droid

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start menu's entry to the in-app card core: each public step runs and shows where it stops. Configuring
 * stops in the core's hidden key table, creating the core's interface at its hidden analytics keys (README,
 * "Hidden strings"), so there is no interface to initialize.
 */
@RunWith(RobolectricTestRunner::class)
class CardCoreEntryTest {

    @Test
    fun entryShowsWhereEachStepOfTheCardCoreStops() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val shown = mutableListOf<String>()

        CardCoreEntry.open(activity) { shown += it }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf(
                "configure stopped: java.lang.ArrayIndexOutOfBoundsException: Index 74 out of bounds for length 0",
                "createCoreInterface stopped: java.lang.ClassNotFoundException: 8147/53/342"
            ),
            shown
        )
    }
}
