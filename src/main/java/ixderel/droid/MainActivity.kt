/*
 * Starts the app on the deposit framework's fragment, whose parameters come from settings
 * resources, and adds a menu that opens four SDK entry objects. Menu items are added by their
 * titles and found again by title, so each title in entries is the key that links an item to its
 * action. Every entry reports back through a long toast.
 */
package ixderel.droid

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.api.RDCAccountTypes
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.api.RDCFramework
import com.alvetec.rdcframework.api.RDCParameters

/**
 * The app's start: the deposit screen of the deposit framework, set up from the settings in
 * res/values/settings.xml, and a menu that reaches the SDKs' public entries.
 */
class MainActivity : AppCompatActivity() {

    /** The menu: each SDK entry's title and what choosing it does. */
    private val entries = LinkedHashMap<String, () -> Unit>()

    /**
     * Runs at construction, before onCreate; the lambdas only capture the activity and run when an
     * item is chosen. LinkedHashMap keeps this order in the menu.
     */
    init {
        entries["In-app card core"] = { CardCoreEntry.open(this, ::show) }
        entries["Risk profiling"] = { RiskProfilingEntry.open(this, ::show) }
        entries["Push provisioning"] = { PushProvisioningEntry.open(this, ::show) }
        entries["Token life cycle"] = { TokenLifeCycleEntry.open(this, ::show) }
    }

    /** Shows what an SDK entry gives back. */
    private fun show(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, RDCFramework.getRDCFragment(this, depositParameters()))
                .commit()
        }
    }

    /**
     * Creates one account for each entry of settings_account_numbers. The types and titles arrays
     * are read at the same index, so each needs at least as many entries, or the read goes out of
     * range. The user, routing and session fields are the same for every account.
     */
    private fun depositParameters(): RDCParameters {
        val parameters = RDCParameters()
        parameters.rdcSettings.serverURL = getString(R.string.settings_server_url)
        parameters.rdcSettings.title = getString(R.string.settings_title)
        parameters.rdcSettings.testMode = resources.getBoolean(R.bool.settings_test_mode)
        parameters.bearerToken = getString(R.string.settings_bearer_token)
        parameters.rdcSettings.autoSelectAccount = resources.getBoolean(R.bool.settings_auto_select_account)
        val numbers = resources.getStringArray(R.array.settings_account_numbers)
        val types = resources.getIntArray(R.array.settings_account_types)
        val titles = resources.getStringArray(R.array.settings_account_titles)
        for (i in numbers.indices) {
            val account = RDCDepositAccount()
            account.userName = getString(R.string.settings_user_name)
            account.userEmail = getString(R.string.settings_user_email)
            account.requestor = getString(R.string.settings_requestor)
            account.routing = getString(R.string.settings_routing)
            account.member = getString(R.string.settings_member)
            account.account = numbers[i]
            // The int from the resource array is narrowed to a short before the account type is
            // looked up.
            account.accountType = RDCAccountTypes.fromShort(types[i].toShort())
            account.accountTitle = titles[i]
            // The timestamp string must parse as a Long; otherwise toLong throws while onCreate is
            // building the fragment.
            account.timestamp = getString(R.string.settings_timestamp).toLong()
            account.session = getString(R.string.settings_session)
            account.MAC = getString(R.string.settings_mac)
            parameters.depositAccounts.add(account)
        }
        return parameters
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Each entry title becomes a menu item with no id of its own, so onOptionsItemSelected can
        // find it only by its title.
        entries.keys.forEach { menu.add(it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Titles that are not in entries, such as items the superclass adds, go to the default
        // handling.
        val entry = entries[item.title.toString()] ?: return super.onOptionsItemSelected(item)
        entry()
        // Returning true marks the selection as handled.
        return true
    }
}
