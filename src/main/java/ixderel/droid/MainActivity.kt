package ixderel.droid

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, RDCFramework.getRDCFragment(this, depositParameters()))
                .commit()
        }
    }

    private fun depositParameters(): RDCParameters {
        val parameters = RDCParameters()
        parameters.rdcSettings.serverURL = getString(R.string.settings_server_url)
        parameters.rdcSettings.title = getString(R.string.settings_title)
        parameters.rdcSettings.testMode = resources.getBoolean(R.bool.settings_test_mode)
        parameters.bearerToken = getString(R.string.settings_bearer_token)
        val account = RDCDepositAccount()
        account.userName = getString(R.string.settings_account_user_name)
        account.userEmail = getString(R.string.settings_account_user_email)
        account.requestor = getString(R.string.settings_account_requestor)
        account.routing = getString(R.string.settings_account_routing)
        account.member = getString(R.string.settings_account_member)
        account.account = getString(R.string.settings_account_number)
        account.accountType = RDCAccountTypes.fromShort(resources.getInteger(R.integer.settings_account_type).toShort())
        account.accountTitle = getString(R.string.settings_account_title)
        account.timestamp = getString(R.string.settings_account_timestamp).toLong()
        account.session = getString(R.string.settings_account_session)
        account.MAC = getString(R.string.settings_account_mac)
        parameters.depositAccounts.add(account)
        parameters.selectedAccount = 0
        return parameters
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        entries.keys.forEach { menu.add(it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val entry = entries[item.title.toString()] ?: return super.onOptionsItemSelected(item)
        entry()
        return true
    }
}
