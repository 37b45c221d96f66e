/*
 * Exercises DepositModel and the types around it: result bookkeeping on DepositItem, the
 * conditions under which a Deposit can be submitted, account selection that starts a registration
 * query, setting lookups, the local store and ResultsConverters. Before each test the framework is
 * released, the model receives the application context, and the fresh shared instance is kept in
 * model. Tests that depend on network work poll NetworkQueue's running count instead of waiting on
 * a callback.
 */
package com.alvetec.rdcframework.model

import android.content.Context
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.api.RDCFramework
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.views.UISchema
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
class DepositModelTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var model: DepositModel

    @Before
    fun start() {
        RDCFramework.releaseAll()
        // The context is given to the model before the instance is fetched below.
        DepositModel.setApplicationContext(context)
        model = DepositModel.sharedInstance()
    }

    /**
     * Fills every field of the account. The selection test compares this account with an empty
     * RDCDepositAccount, and only this one leads to the registration query.
     */
    private fun validAccount() = RDCDepositAccount().apply {
        requestor = "device-1"; routing = "123456789"; member = "1001"; account = "2001"
        timestamp = 1700000000; session = "session-1"; MAC = "mac-1"
    }

    /**
     * Amount 10.0 with a size on both sides, so both images count as present; two such items total
     * 20.0.
     */
    private fun completeItem(id: Long) = DepositItem("1001", id, 10.0, 0.0).apply {
        widthFront = 10; heightFront = 4; widthBack = 10; heightBack = 4
    }

    @Test
    fun itemResultsCountAsErrorsOrWarningsPerSide() {
        val item = DepositItem("1001", 1, 0.0, 0.0)
        assertFalse(item.isFrontImagePresent)
        assertNull(item.rectFront)
        // rectFront is null while the front has no size, and is built from width and height once
        // they are set.
        item.widthFront = 1200; item.heightFront = 520
        assertTrue(item.isFrontImagePresent)
        assertEquals(1200, item.rectFront!!.width())

        // Adding the same warning key twice still counts as one warning.
        item.addResultFront("PayorUsability")
        item.addResultFront("PayorUsability")
        item.addResultBack("ConnectionError")
        assertEquals(1, item.countWarnings())
        assertEquals(1, item.countErrors())
        assertTrue(item.hasFrontWarnings() && !item.hasFrontErrors())
        assertTrue(item.hasBackErrors() && !item.hasBackWarnings())
        // Clearing the back removes only the back's error; the front warning remains, so
        // hasWarnings stays true.
        item.clearResultsBack()
        assertFalse(item.hasErrors())
        assertTrue(item.hasWarnings())
    }

    @Test
    fun depositCanBeSubmittedOnlyWhenRegisteredSelectedAndComplete() {
        val deposit = Deposit().apply {
            deposit = DepositBase("1001", 0, null, null, null, null)
            items = listOf(completeItem(1), completeItem(2))
        }
        assertEquals(20.0, deposit.depositAmount, 0.0)
        assertEquals(2, deposit.depositCount)
        // The items are complete, but with no selected account and no registration the deposit
        // cannot be submitted yet.
        assertFalse(deposit.canSubmit())
        model.setDepositAccounts(arrayListOf(RDCDepositAccount()))
        model.setSelectedAccountIndex(0)
        // Needs the account list, a selected index and REGISTERED status together before canSubmit
        // turns true.
        model.registrationStatus = RDCRegistrationStatus.REGISTERED
        assertTrue(deposit.canSubmit())
        // One error on any item's back blocks submission again.
        deposit.items!![1].addResultBack("CropError")
        assertFalse(deposit.canSubmit())
    }

    @Test
    fun selectingAValidAccountAsksForItsRegistration() {
        model.htmlContent = "<p>old</p>"
        model.setDepositAccounts(arrayListOf(RDCDepositAccount(), validAccount()))
        // Selecting the empty account does not clear htmlContent, so no query was started for it.
        model.setSelectedAccountIndex(0)
        assertEquals("<p>old</p>", model.htmlContent)
        model.setSelectedAccountIndex(1)
        // The query clears the last answer first; its request then stops at its hidden URL format.
        for (i in 0 until 100) if (model.htmlContent != null || NetworkQueue.sharedInstance().runningOperations > 0) Thread.sleep(20)
        assertNull(model.htmlContent)
        // The failed query leaves the status UNKNOWN, while the selection itself still applies.
        assertEquals(RDCRegistrationStatus.UNKNOWN, model.registrationStatus)
        assertEquals("2001", model.currentAccount.value?.account)
    }

    @Test
    fun settingsNameTheServerPaths() {
        // Known setting keys map to server path names; an unknown key gives null.
        assertEquals("deposit_item_update", model.getSetting("RDC_SETTING_URL_DEPOSIT_ITEM_UPDATE"))
        assertNull(model.getSetting("RDC_SETTING_URL_UNKNOWN"))
        // A hidden report page key comes back unchanged, all digits, and names no string.
        assertNull(model.getSetting("18272"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun storeStopsAtItsHiddenTableNames() {
        // Any lookup by member reaches the store, and the call fails with
        // IllegalArgumentException.
        model.getDepositByMember(validAccount())
    }

    @Test
    fun resultKeysRoundTripAndNameTheirMessages() {
        // A list written to a string and read back is equal to the original; an empty string reads
        // as an empty list.
        assertEquals(arrayListOf("CropError"), ResultsConverters.fromString(ResultsConverters.fromArrayList(arrayListOf("CropError"))))
        assertTrue(ResultsConverters.fromString("").isEmpty())
        assertTrue(ResultsConverters.isWarning("CARUsability"))
        assertFalse(ResultsConverters.isWarning("CropError"))
        // The CARUsability message contains the item's 10.0 amount, formatted by UISchema's
        // currency formatter, in place of the {AMOUNTCAR} placeholder.
        val message = ResultsConverters.getErrorString(context, completeItem(1), true, "CARUsability")
        assertTrue(message, message.contains(UISchema.sharedInstance().currencyFormatter.format(10.0)) && !message.contains("{AMOUNTCAR}"))
    }
}
