/*
 * Declares the payload validation contract, which returns a ValidatePayloadState wrapping the
 * response rather than the bare response.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.orchestrator

import com.pelvinex.mobileEnablement.validatePayloadService.data.ValidatePayloadState
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadResponse

interface ValidatePayloadOrchestrator {
    /**
     * Suspending, so it must be called from a coroutine; locale defaults to null when not passed.
     */
    suspend fun validatePayload(
        payloadRequest: ValidatePayloadRequest,
        locale: String? = null
    ): ValidatePayloadState<ValidatePayloadResponse>
}
