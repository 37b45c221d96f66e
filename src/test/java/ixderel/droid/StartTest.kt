package ixderel.droid

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.DepositFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The program's start under Robolectric: launches the app and prints what its screen shows
 * (README's start command runs just this).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsTheDepositScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The deposit screen stops where it first needs a hidden string (README, "Hidden strings").
        val stop = runCatching { controller.setup(); shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
            ?.let { generateSequence(it) { e -> e.cause }.last() }
        val activity = controller.get()
        val screen = screenText(activity)
        println(screen + (stop?.let { "stopped: $it\n    at ${it.stackTrace.first()}\n" } ?: ""))
        assertTrue(screen, activity.supportFragmentManager.fragments.single() is DepositFragment)
        assertTrue(screen, screen.contains(activity.getString(R.string.rdc_accounts_section)))
    }

    companion object {
        /** The title, the menu and each shown text of the activity's screen, one a line. */
        fun screenText(activity: Activity): String {
            val out = StringBuilder("== ").append(activity.title).append(" ==\n")
            val menu = shadowOf(activity).optionsMenu
            if (menu != null) for (i in 0 until menu.size()) out.append("menu: ").append(menu.getItem(i).title).append('\n')
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotBlank()) out.append(view.text.toString().replace('\n', ' ')).append('\n')
                if (view is ViewGroup && view !is Spinner) for (i in 0 until view.childCount) walk(view.getChildAt(i))
                if (view is Spinner) (view.selectedView as? TextView)?.let { out.append("[").append(it.text).append("]\n") }
            }
            walk(activity.window.decorView)
            return out.toString()
        }
    }
}
