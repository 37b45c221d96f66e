/*
 * Exposes the selected account's current deposit and its items to the UI as LiveData, and sends
 * add and delete actions to DepositModel and NetworkQueue. The deposit and depositItems getters
 * build switchMap streams over model.selectedAccount on first read and cache them, so every later
 * read shares one stream. addItem, getDepositTotals and the header's deposit source dereference
 * depositSource, so deposit must be read before they are called. The selected item index lives in
 * one MutableLiveData that can be posted from any thread or set on the UI thread, and currentItem
 * and the item header both read it.
 */
package com.alvetec.rdcframework.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.strings.StringDecoder
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.dialogs.Tooltip
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.views.UISchema

/**
 * DepositViewModel provides the state of the currently selected Deposit.
 */
class DepositViewModel() : ViewModel() {

    /**
     * Cached result of the deposit getter. It stays null until that getter is first read and then
     * follows whichever account model.selectedAccount holds.
     */
    private var depositSource: LiveData<Deposit>? = null
    /**
     * Cached result of the depositItems getter, built the same way from model.getItemsForDeposit.
     */
    private var depositItemsSource: LiveData<List<DepositItem>>? = null
    /**
     * Created by the first getSelectedItemHeader call. Its observers keep that first call's
     * Context, and later calls return the same object whatever Context they pass.
     */
    private var selectedItemHeader: MediatorLiveData<String>? = null

    /**
     * The index of the currently selected deposit item.
     */
    private val mutableSelectedItemIndex = MutableLiveData<Int>(0)

    /**
     * Get the currently selected deposit item index.
     *
     * @return The selected item index.
     */
    val selectedItemIndex: LiveData<Int>
        get() = mutableSelectedItemIndex

    /**
     * Sends the addItem user event, clears the add-item tooltip preference and asks the model to
     * insert an item into the current deposit. The new item reaches the UI only through the
     * model's own data.
     */
    fun addItem() {
        EventManager.sendUserEventNotification(EventManager.RDCUserEvents.addItem)

        // Add a new item
        val model = DepositModel.sharedInstance()

        Tooltip.clearTooltipPreference(model.applicationContext, "settings.deposit.showAddItemTooltip")

        // Requires deposit to have been read first, since depositSource is only built
        // there; with no current deposit this throws.
        val deposit = depositSource!!.value

        // Throws if depositSource has no value yet. This happens when nothing has emitted, for
        // example because the stream was never observed or the account is null.
        model.insertItemForDeposit(deposit!!)
    }

    /**
     * Returns quietly when there is no current deposit. Otherwise it chooses between a server
     * delete followed by a local delete, and a local delete only.
     */
    fun deleteDeposit() {
        if (depositSource == null || depositSource!!.value == null) {
            return
        }

        val model = DepositModel.sharedInstance()
        val account = model.selectedAccount.value

        if (model.debugMode) {
            val formatStr = StringDecoder.decodeStringSecure("18243")
            val debugStr = String.format(formatStr, depositSource!!.value!!.depositId)
            val tag = StringDecoder.decodeStringSecure("18244")
            Log.d(tag, debugStr)
        }

        // The server path needs a non-null valid account and a depositId above 0. Any other case,
        // such as depositId 0, removes only the local copy.
        if (account != null && account.isValid && depositSource!!.value!!.depositId > 0) {
            val manager = NetworkQueue.sharedInstance()
            manager.sendDepositDelete(depositSource!!.value!!, object : NetworkQueue.NetworkQueueCallback {
                override fun onError(error: Exception) {
                }

                // Local removal happens only after the server confirms. This callback reads
                // depositSource's value when it runs, not the deposit that was sent.
                override fun onSuccess() {
                    if (model.debugMode) {
                        val formatStr = "DepositViewModel: deleteDeposit success %d"
                        val debugStr = String.format(formatStr, depositSource!!.value!!.depositId)
                        val tag = "RDCFramework"

                        Log.d(tag, debugStr)
                    }

                    model.deleteDeposit(depositSource!!.value!!)
                }
            })

        } else {
            // Delete the local deposit without a server request
            model.deleteDeposit(depositSource!!.value!!)
        }
    }

    /**
     * Does nothing when the deposit has no value or model.currentAccount is null. depositSource!!
     * still throws if deposit was never read.
     */
    fun deleteDepositItem(item: DepositItem) {
        val model = DepositModel.sharedInstance()
        val account = model.currentAccount.value

        if (depositSource!!.value != null && account != null) {
            if (model.debugMode) {
                val formatStr = StringDecoder.decodeStringSecure("18246")
                val debugStr = String.format(formatStr, item.itemId)
                val tag = "RDCFramework"
                Log.d(tag, debugStr)
            }

            val items = depositSource!!.value!!.items!!

            // Removing the only remaining item removes the whole deposit instead, through
            // deleteDeposit's own server or local choice.
            if (items.size == 1) {
                deleteDeposit()
                return
            }

            // The index is captured before deletion so the completion can move the selection
            // afterwards.
            val deletedIndex = selectedItemIndex.value!!

            val completion: DepositModel.CompletionHandler = object : DepositModel.CompletionHandler {
                // Runs after the model removes the item and reads the item count at that moment.
                // Example: 3 items with index 2 selected leaves 2 items, and 2 >= 1 selects 1.
                // With index 0 selected, nothing changes.
                override fun completion() {
                    if (model.debugMode) {
                        val formatStr = "DepositViewModel: deleteDepositItem completion handler %d deletedIndex=%d #items=%d"

                        val debugStr = String.format(formatStr, item.itemId, deletedIndex, depositSource!!.value!!.items!!.size)
                        val tag = "RDCFramework"
                        Log.d(tag, debugStr)
                    }

                    // Update the selected item index
                    if (deletedIndex > 0 && deletedIndex >= depositSource!!.value!!.items!!.size - 1) {
                        // Uses the posting setter, so the completion may run off the UI thread.
                        setSelectedItemIndex(deletedIndex - 1)
                    }
                }
            }

            // An invalid account removes the item only locally, with the same completion used to
            // fix the selection.
            if (!account.isValid) {
                // Delete the local item data without a server request
                val deposit = this@DepositViewModel.deposit?.value
                // Reads through the deposit getter, which returns the cached depositSource.
                if (deposit != null) {
                    model.deleteDepositItem(deposit, item, completion)
                }
                return
            }

            if (model.debugMode) {
                val formatStr = "DepositViewModel: NetworkQueue sendDepositItemDelete %d"
                val debugStr = String.format(formatStr, item.itemId)
                Log.d("RDCFramework", debugStr)
            }

            val manager = NetworkQueue.sharedInstance()
            manager.sendDepositItemDelete(depositSource!!.value, item,
                                           object : NetworkQueue.NetworkQueueCallback {
                override fun onError(error: Exception) {
                }

                // After the server confirms, the item is removed locally and the completion
                // adjusts the selection.
                override fun onSuccess() {
                    if (model.debugMode) {
                        val formatStr = StringDecoder.decodeStringSecure("17946")
                        val debugStr = String.format(formatStr, item.itemId)

                        Log.d(StringDecoder.decodeStringSecure("17947"), debugStr)
                    }

                    val deposit = this@DepositViewModel.deposit?.value
                    if (deposit != null) {
                        model.deleteDepositItem(deposit, item, completion)
                    }
                }
            })
        }
    }

    /**
     * Reading this property builds depositItemsSource if needed. When the index is out of range,
     * it logs a warning and clamps the index to the last item. Example: index 4 with 3 items
     * becomes 2. An empty list returns null.
     */
    val currentItem: DepositItem?
        get() {
            // The switchMap result only gets a value while it has an active observer, so this is
            // null until the UI observes depositItems.
            val items = depositItems!!.value
            if (items == null || selectedItemIndex.value == null) {
                return null
            }
            if (selectedItemIndex.value!! >= items.size) {
                val formatStr = StringDecoder.decodeStringSecure("18247")
                val msg = String.format(formatStr, selectedItemIndex.value, items.size)
                val tag = StringDecoder.decodeStringSecure("18248")
                Log.w(tag, msg)

                if (items.size <= 0) {
                    return null
                }
                // Sets synchronously so the read below sees the clamped index. This also means
                // this getter must run on the main thread.
                setSelectedItemIndexUI(items.size - 1)
            }

            return items[selectedItemIndex.value!!]
        }

    /**
     * The switchMap re-targets whenever selectedAccount changes. A null account maps to a null
     * source, so the result stops following any deposit.
     */
    val deposit: LiveData<Deposit>? get() {
        if (depositSource == null) {
            val model = DepositModel.sharedInstance()
            val selectedAccount = model.selectedAccount

            // The result is assigned to the cache field, so the lambda is only registered once per
            // view model.
            depositSource = selectedAccount.switchMap { account: RDCDepositAccount? ->
                if (model.debugMode) {
                    val formatStr = StringDecoder.decodeStringSecure("18088")
                    val member = account?.member ?: "null"
                    val msg = String.format(formatStr, member)
                    val tag = StringDecoder.decodeStringSecure("18089")
                    Log.d(tag, msg)
                }
                if (account == null) null else model.getDepositByMember(account)
            }
        }

        return depositSource
    }

    /**
     * Mirrors the deposit getter, but its source comes from model.getItemsForDeposit for the
     * account.
     */
    val depositItems: LiveData<List<DepositItem>>? get() {
        if (depositItemsSource == null) {
            val model = DepositModel.sharedInstance()
            val selectedAccount = model.selectedAccount

            depositItemsSource = selectedAccount.switchMap { account: RDCDepositAccount? ->
                // rebuild the items from updated account
                if (model.debugMode) {
                    val formatStr = StringDecoder.decodeStringSecure("18054")
                    val member = account?.member ?: "null"
                    val msg = String.format(formatStr, member)
                    val tag = StringDecoder.decodeStringSecure("18055")
                    Log.d(tag, msg)
                }
                if (account == null) null else model.getItemsForDeposit(account)
            }
        }

        return depositItemsSource
    }

    /**
     * Maps each deposit to header text. A null deposit gives an empty string. A positive amount
     * uses the amount plural, with the count as quantity and first argument and the
     * currency-formatted amount as second. An amount of 0 or less uses the count-only plural.
     */
    fun getDepositTotals(context: Context): LiveData<String> {
        // Requires deposit to have been read first, and builds a new LiveData on every call.
        return depositSource!!.map { deposit: Deposit? ->

            if (deposit == null) {
                ""
            } else {
                val uiSchema = UISchema.sharedInstance()
                if (deposit.depositAmount > 0.0) {
                    context.resources.getQuantityString(R.plurals.rdc_deposit_header,
                                                        deposit.depositCount,
                                                        deposit.depositCount,
                                                        uiSchema.currencyFormatter.format(deposit.depositAmount))
                } else {
                    context.resources.getQuantityString(R.plurals.rdc_deposit_header_no_amount,
                                                        deposit.depositCount,
                                                        deposit.depositCount)
                }
            }
        }
    }

    /**
     * Combines the index and the deposit into a "position of total" header. Both observers pass
     * index + 1 and the item count, so index 0 of 4 items passes 1 and 4. The single-item string
     * is used when either value is missing. The mediator only runs its observers while the header
     * is observed.
     */
    fun getSelectedItemHeader(context: Context): LiveData<String> {

        if (selectedItemHeader == null) {
            selectedItemHeader = MediatorLiveData()

            selectedItemHeader!!.addSource(selectedItemIndex, object: Observer<Int> {
                override fun onChanged(t: Int) {
                    // A present deposit whose items list is null still throws at items!!.
                    if (depositSource?.value == null) {
                        selectedItemHeader!!.setValue(context.getString(R.string.rdc_items_header_single))
                    } else {
                        selectedItemHeader!!.setValue(context.getString(R.string.rdc_items_header,
                                t + 1,
                                depositSource!!.value!!.items!!.size))
                    }
                }
            })

            // Requires deposit to have been read before this.
            selectedItemHeader!!.addSource(depositSource!!, object: Observer<Deposit?> {
                override fun onChanged(t: Deposit?) {
                    if (selectedItemIndex.value == null || t == null) {
                        selectedItemHeader!!.setValue(context.getString(R.string.rdc_items_header_single))
                    } else {
                        selectedItemHeader!!.setValue(context.getString(R.string.rdc_items_header,
                                                                        selectedItemIndex.value!! + 1,
                                                                        t.items!!.size))
                    }
                }
            })
        }

        return selectedItemHeader!!
    }

    /**
     * Set the currently selected deposit item.
     *
     * @param index The index in the deposit.
     */
    fun setSelectedItemIndex(index: Int) {

        // Avoid setting index on background if same value
        if (selectedItemIndex.value == null || index != selectedItemIndex.value) {
            // Post the value so it can be set from a background thread
            mutableSelectedItemIndex!!.postValue(index)

        }
    }

    /**
     * setValue must be called on the main thread, unlike setSelectedItemIndex, which posts. The
     * guard skips setting when the index is unchanged, so observers are not notified again.
     */
    fun setSelectedItemIndexUI(index: Int) {
        // Avoid setting index on UI if same value
        if (selectedItemIndex.value == null || index != selectedItemIndex.value) {
            // Set synchronously on the UI thread
            mutableSelectedItemIndex!!.setValue(index)

        }
    }
}
