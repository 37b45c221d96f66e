/*
 * Delivers a successful token-list network result to the listener, with the owning manager turning
 * the response into token details.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CoroutineScope

internal class SuccessCoroutine(
    private val listener: VTLTokenDetailsListener,
    private val owner: TokenLifecycleManager,
    private val result: NetworkResult<ListTokenResponse>,
) : CoroutineBlock {
    override suspend fun run(scope: CoroutineScope) {
        // Smart-casts result so its payload can be read; a result that is not a Success makes run
        // throw ClassCastException.
        result as NetworkResult.Success
        listener.listTokenDetailsSuccess(
            owner,
            owner.toDetailsResponse(result.result)
        )
    }
}
