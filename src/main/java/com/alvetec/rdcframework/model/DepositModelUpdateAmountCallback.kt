/*
 * A network queue callback that ignores both success and error, so nothing here reacts to the
 * outcome of the request.
 */
package com.alvetec.rdcframework.model

import com.alvetec.rdcframework.network.NetworkQueue

class DepositModelUpdateAmountCallback : NetworkQueue.NetworkQueueCallback {
    override fun onSuccess() {
        // No need to do anything
    }

    override fun onError(error: Exception) {
    }
}
