package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

/**
 * Why a token life-cycle call failed, as the provisioning side sees it.
 */
enum class ErrorReason {
    ApiError,
    DeviceAuthenticationFailed,
    DeviceRootDetection,
    EmptyAppId,
    EmptyEncryptedPayload,
    FeatureNotSupported,
    HookDetection,
    InvalidCardId,
    InvalidNonce,
    InvalidOperationInput,
    InvalidRequest,
    NetworkFailure,
    PayloadDecryptionFailed,
    PlayIntegrityCheckFailed,
    SDKLockout,
    SessionExpired,
    TokenNotFound,
    TokenStatusExists
}
