/*
 * Runs each suspend block on one shared scope built on the shared worker pool dispatcher, with an
 * exception handler made from the given provider.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningExceptionHandler
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.ProvisioningScope
import com.pelvinex.mobileEnablement.pushProvisioning.concurrency.WorkerPoolDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object ScopeLauncher {
    private val dispatcher = WorkerPoolDispatcher.getShared()
    /**
     * SupervisorJob lets one launched block fail without cancelling the scope or the other blocks
     * running on it.
     */
    private val scope = ProvisioningScope(SupervisorJob() + dispatcher)

    fun launch(provider: ProvisioningProvider, block: suspend CoroutineScope.() -> Unit) {
        val handler = ProvisioningExceptionHandler(provider)
        // The handler is added only to this launch's context, so each block's errors go to its own
        // provider.
        scope.launch(handler) {
            block()
        }
    }
}
