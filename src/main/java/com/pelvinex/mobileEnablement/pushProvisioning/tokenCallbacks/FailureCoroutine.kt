/*
 * Forwards a failed token-list network result to the listener as a token-details failure. It maps
 * the API error type together with the result's own error, so the listener sees the underlying
 * cause.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors2.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CoroutineScope

internal class FailureCoroutine(
    private val listener: VTLTokenDetailsListener,
    private val owner: TokenLifecycleManager,
    private val result: NetworkResult<ListTokenResponse>,
) : CoroutineBlock {
    override suspend fun run(scope: CoroutineScope) {
        // This cast smart-casts result so its error can be read; building this block with a result
        // that is not a Failure makes run throw ClassCastException.
        result as NetworkResult.Failure
        listener.listTokenDetailsFailure(
            owner, ErrorMapper.mapNetworkError(
                VTLErrorType.ApiError,
                result.error
            )
        )
    }
}
