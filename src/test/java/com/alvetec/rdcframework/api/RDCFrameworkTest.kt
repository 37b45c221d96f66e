/*
 * Tests the public RDCFramework entry points under Robolectric by calling them and then reading
 * the DepositModel and UISchema singletons they write to. Each test runs after
 * RDCFramework.releaseAll, so none of them depends on what an earlier test left in those
 * singletons. The tests cover building the deposit fragment from typed parameters and from JSON,
 * how repeated settings calls merge, how an account is chosen from the list, and the keychain
 * calls when accounts are empty.
 */
package com.alvetec.rdcframework.api

import android.content.Context
import com.alvetec.rdcframework.activities.DepositFragment
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.views.UISchema
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RDCFrameworkTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every read fetches the current shared instance,
     * including the one in use after releaseAll.
     */
    private val model: DepositModel get() = DepositModel.sharedInstance()

    /**
     * Runs before every test, so settings, accounts and selection start from the released state.
     */
    @Before
    fun release() = RDCFramework.releaseAll()

    /**
     * Every account built here has member 1001 and only the account number varies, as in 2001 and
     * 2002 below.
     */
    private fun account(number: String) = RDCDepositAccount().apply { member = "1001"; account = number }

    @Test
    fun getRDCFragmentAppliesTheParametersAndGivesTheDepositScreen() {
        val parameters = RDCParameters()
        parameters.rdcSettings.serverURL = "https://localhost:8443/rdc"
        parameters.rdcSettings.singleItemMode = true
        parameters.rdcSettings.certificatePins = arrayOf("pin-1")
        // Both a colour resource id and an explicit colour are given; the assertions below show
        // that the explicit colour is kept and the resource id is reset to 0.
        parameters.uiSchema.colorPrimaryResourceId = android.R.color.black
        parameters.uiSchema.colorPrimary = 0xFF112233.toInt()
        parameters.bearerToken = "token-1"
        parameters.depositAccounts.add(account("2001"))

        // The settings, pins, bearer token and colours are copied into the model only as a side
        // effect of this call, so the checks below must come after it.
        assertTrue(RDCFramework.getRDCFragment(context, parameters) is DepositFragment)
        assertEquals("https://localhost:8443/rdc", model.serverURL)
        assertTrue(model.singleItemMode)
        // The pin array reaches the model as a list with the same elements in the same order.
        assertEquals(listOf("pin-1"), model.certificatePins)
        assertEquals("token-1", model.bearerToken)
        assertEquals(0xFF112233.toInt(), UISchema.sharedInstance().colorPrimary)
        assertEquals(0, UISchema.sharedInstance().colorPrimaryResourceId)
        // A single account is selected even without auto selection.
        assertEquals("2001", model.currentAccount.value?.account)
    }

    @Test
    fun jsonFragmentStopsAtItsHiddenSchemaKey() {
        // The JSON form nests rdcSettings, uiSchema and accountSettings objects; an empty
        // accountSettings gives no accounts, so depositAccountsSet stays false.
        val json = JSONObject().put("rdcSettings", JSONObject().put("serverURL", "https://localhost:8443/rdc").put("title", "Deposit"))
            .put("uiSchema", JSONObject()).put("accountSettings", JSONObject())
        assertTrue(RDCFramework.getRDCFragment(context, json) is DepositFragment)
        assertEquals("https://localhost:8443/rdc", model.serverURL)
        assertEquals("Deposit", model.title)
        assertFalse(model.depositAccountsSet)
    }

    @Test
    fun settingsKeepPinsOnlyWhenNoneAreGiven() {
        RDCFramework.setRDCSettings(context, RDCSettings().apply { certificatePins = arrayOf("a", "b"); title = "One" })
        // Default settings carry no pin array, and this second call keeps both the pins and the
        // title from the first call.
        RDCFramework.setRDCSettings(context, RDCSettings())
        assertEquals(listOf("a", "b"), model.certificatePins)
        assertEquals("One", model.title)
        // An empty array is not the same as no array: it replaces the earlier pins, so the list
        // ends up empty.
        RDCFramework.setRDCSettings(context, RDCSettings().apply { certificatePins = arrayOf() })
        assertTrue(model.certificatePins.isEmpty())
    }

    @Test
    fun accountsAreSelectedByTheRules() {
        val two = arrayListOf(account("2001"), account("2002"))
        // With auto selection off and index -1, two accounts leave nothing selected, and the index
        // stays -1.
        RDCFramework.setRDCSettings(context, RDCSettings().apply { autoSelectAccount = false })
        RDCFramework.setAccounts(context, two, -1)
        assertNull(model.currentAccount.value)
        assertEquals(-1, model.selectedAccountIndex.value)
        // An explicit index selects that account directly: index 1 gives 2002.
        RDCFramework.setAccounts(context, two, 1)
        assertEquals("2002", model.currentAccount.value?.account)

        // The accounts are cleared first so the next setAccounts call selects again under the new
        // auto-select rule.
        RDCFramework.clearAccounts()
        RDCFramework.setRDCSettings(context, RDCSettings().apply { autoSelectAccount = true })
        // No last used account can be read (the keystore needs a hidden name), so the first is taken.
        RDCFramework.setAccounts(context, two, -1)
        assertEquals("2001", model.currentAccount.value?.account)

        // An empty list marks the accounts as not set but leaves an empty list rather than null,
        // with no current account and registration UNKNOWN.
        RDCFramework.setAccounts(context, arrayListOf(), -1)
        assertFalse(model.depositAccountsSet)
        assertTrue(model.depositAccounts.value!!.isEmpty())
        assertNull(model.currentAccount.value)
        assertEquals(DepositModel.RDCRegistrationStatus.UNKNOWN, RDCFramework.getRegistrationStatus(context))
    }

    @Test
    fun keychainHoldsNothingWithoutItsKeystore() {
        // Clearing the accounts first means no account is available for the keychain.
        RDCFramework.setAccounts(context, arrayListOf(), -1)
        RDCFramework.setKeychain("k", "v")
        assertNull(RDCFramework.getKeychain("k"))
        // The data form gives an empty array, not null, when nothing is found.
        assertEquals(0, RDCFramework.getKeychainData("k").size)
    }
}
