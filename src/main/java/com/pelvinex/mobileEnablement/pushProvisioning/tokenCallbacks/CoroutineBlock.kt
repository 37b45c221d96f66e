package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import kotlinx.coroutines.CoroutineScope

/**
 * One step of a token life-cycle call, run in the manager's coroutine scope.
 */
internal interface CoroutineBlock {
    suspend fun run(scope: CoroutineScope)
}
