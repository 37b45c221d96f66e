/*
 * Tells the listener that a token status update succeeded, passing only the owning manager. It
 * reads no result, so it never reports a failure.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import kotlinx.coroutines.CoroutineScope

internal class UpdateStatusCoroutine(
    private val listener: VTLUpdateTokenStatusListener,
    private val owner: TokenLifecycleManager
) : CoroutineBlock {
    override suspend fun run(scope: CoroutineScope) {
        listener.updateTokenStatusSuccess(
            owner
        )
    }
}
