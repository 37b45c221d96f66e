/*
 * On invoke(), takes the error out of the stored result, maps it with the ApiError type and passes
 * it to the listener with the manager.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors2.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import okhttp3.Response

// Reports a failed token status update, mapping the network failure to an API error.
internal class UpdateFailureHandler(
    private val listener: VTLUpdateTokenStatusListener,
    private val manager: TokenLifecycleManager,
    private val result: NetworkResult<Response>
) {
    operator fun invoke() {
        // The cast requires result to be a NetworkResult.Failure. Any other variant throws
        // ClassCastException before the listener hears anything.
        val error = ErrorMapper.mapNetworkError(
            VTLErrorType.ApiError,
            (result as NetworkResult.Failure).error
        )
        listener.updateTokenStatusFailure(manager, error)
    }
}
