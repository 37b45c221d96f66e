/*
 * Reports a token-details failure to the listener on behalf of the owning manager. The error is
 * mapped from the generic API error type alone, with no underlying network error attached.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors2.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import kotlinx.coroutines.CoroutineScope

internal class ApiErrorCoroutine(
    private val listener: VTLTokenDetailsListener,
    private val owner: TokenLifecycleManager,
) : CoroutineBlock {
    override suspend fun run(scope: CoroutineScope) {
        listener.listTokenDetailsFailure(
            owner, ErrorMapper.mapNetworkError(VTLErrorType.ApiError)
        )
    }
}
