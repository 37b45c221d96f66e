/*
 * Translates errors reported by the token lifecycle SDK into the plug-level error type that
 * callers of the provisioning feature receive. mapError picks the ErrorReason that matches the
 * error's type, and buildResult copies the code, description and correlation id across unchanged.
 * The output therefore differs from the input only in its reason value. TokenOperations calls
 * mapError from both of its failure listeners.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.mapper

import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.ErrorReason
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

/**
 * Mapper class to map the SDK error (VTLError) to the plug error (TLCMPlugError).
 */
object ErrorMapper {

    /**
     * Arguments follow TLCMPlugError's constructor order: code, description, reason, correlation
     * id. The reason is the only value not copied straight from the SDK error.
     */
    private fun buildResult(
        error: VTLError, errorReason: ErrorReason
    ) = TLCMPlugError(
        error.code, error.description, errorReason, error.correlationId
    )

    /**
     * Maps a VTLError to a TLCMPlugError with the matching ErrorReason
     */
    fun mapError(error: VTLError): TLCMPlugError {
        // Each SDK error type maps to the ErrorReason of the same name. Because the when is the
        // return value, it must cover every VTLErrorType, so adding a VTLErrorType means adding a
        // branch here or the build fails.
        return when (error.type) {
             VTLErrorType.EmptyAppId -> buildResult(error, ErrorReason.EmptyAppId)
             VTLErrorType.DeviceAuthenticationFailed -> buildResult(error, ErrorReason.DeviceAuthenticationFailed)
             VTLErrorType.DeviceRootDetection -> buildResult(error, ErrorReason.DeviceRootDetection)
             VTLErrorType.HookDetection -> buildResult(error, ErrorReason.HookDetection)
             VTLErrorType.PlayIntegrityCheckFailed -> buildResult(error, ErrorReason.PlayIntegrityCheckFailed)
             VTLErrorType.EmptyEncryptedPayload -> buildResult(error, ErrorReason.EmptyEncryptedPayload)
             VTLErrorType.InvalidOperationInput -> buildResult(error, ErrorReason.InvalidOperationInput)

             VTLErrorType.FeatureNotSupported -> buildResult(error, ErrorReason.FeatureNotSupported)
             VTLErrorType.NetworkFailure -> buildResult(error, ErrorReason.NetworkFailure)
             VTLErrorType.SessionExpired -> buildResult(error, ErrorReason.SessionExpired)
             VTLErrorType.ApiError -> buildResult(error, ErrorReason.ApiError)
             VTLErrorType.InvalidNonce -> buildResult(error, ErrorReason.InvalidNonce)
             VTLErrorType.SDKLockout -> buildResult(error, ErrorReason.SDKLockout)
             VTLErrorType.TokenNotFound -> buildResult(error, ErrorReason.TokenNotFound)
             VTLErrorType.InvalidRequest -> buildResult(error, ErrorReason.InvalidRequest)
             VTLErrorType.TokenStatusExists -> buildResult(error, ErrorReason.TokenStatusExists)
             VTLErrorType.InvalidCardId -> buildResult(error, ErrorReason.InvalidCardId)
             VTLErrorType.PayloadDecryptionFailed -> buildResult(error, ErrorReason.PayloadDecryptionFailed)
        }
    }
}
