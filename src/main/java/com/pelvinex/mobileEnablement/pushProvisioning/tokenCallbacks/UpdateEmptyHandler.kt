package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors2.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

// Reports a failed token status update with an API error that carries no network error.
internal class UpdateEmptyHandler(
    private val listener: VTLUpdateTokenStatusListener,
    private val manager: TokenLifecycleManager
) {
    /**
     * Used when there is no network error to pass on, so the mapped ApiError carries no underlying
     * cause.
     */
    operator fun invoke() {
        val error = ErrorMapper.mapNetworkError(VTLErrorType.ApiError)
        listener.updateTokenStatusFailure(manager, error)
    }
}
