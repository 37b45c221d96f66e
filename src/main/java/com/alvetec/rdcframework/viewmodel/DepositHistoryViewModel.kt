/*
 * Keeps the deposit history list for the UI and asks the server to refresh it. The first read of
 * depositHistory takes the list from the shared DepositModel for the current account and starts an
 * audit query. fetchHistory can also be driven by a pull-to-refresh layout, which stays locked
 * while the query runs.
 */
package com.alvetec.rdcframework.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositHistory
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.network.NetworkQueue

class DepositHistoryViewModel : ViewModel() {
    /**
     * Cached on first access, so later reads return the same LiveData and observers keep their
     * subscription.
     */
    private var listHistory: LiveData<List<DepositHistory>>? = null

    val depositHistory: LiveData<List<DepositHistory>>
        get() {
            if (listHistory == null) {
                val dm = DepositModel.sharedInstance()
                // A current account must already be set; the !! throws if currentAccount holds no
                // value.
                listHistory = dm.getDepositHistory(dm.currentAccount.value!!)
                // A null layout starts the query with no refresh indicator to manage.
                fetchHistory(null)
            }
            return listHistory!!
        }

    fun deleteDeposit(account: RDCDepositAccount, history: DepositHistory, callback: NetworkQueue.NetworkQueueCallback?) {
        NetworkQueue.sharedInstance().sendHeldForReviewDelete(account, history.depositId, callback)
    }

    fun fetchHistory(layout: SwipeRefreshLayout?) {
        layout?.let {
            // Disabling the layout blocks a second pull while this query is outstanding.
            it.isRefreshing = true
            it.isEnabled = false
        }

        // Posted to the main thread on both success and error, so view state is changed on that
        // thread whichever way the query ends.
        val queueHandler = Runnable {
            layout?.let {
                it.isRefreshing = false
                it.isEnabled = true
            }
        }

        val callback = object : NetworkQueue.NetworkQueueCallback {
            override fun onSuccess() {
                AppExecutors.sharedInstance().mainThread().execute(queueHandler)
            }

            override fun onError(error: Exception) {
                AppExecutors.sharedInstance().mainThread().execute(queueHandler)
            }
        }
        NetworkQueue.sharedInstance().sendAuditQuery(callback)
    }
}
