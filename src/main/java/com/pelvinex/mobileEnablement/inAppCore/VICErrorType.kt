package com.pelvinex.mobileEnablement.inAppCore

/**
 * Why the in-app core could not be initialized; carried by [VICError].
 */
enum class VICErrorType {
    EmptyAppId,
    DeviceRootDetection,
    HookDetection,
    DeviceRegistrationFailed,
    DeviceAuthenticationFailed,
    DeviceAuthorizationFailed,
    PlayIntegrityCheckFailed
}
