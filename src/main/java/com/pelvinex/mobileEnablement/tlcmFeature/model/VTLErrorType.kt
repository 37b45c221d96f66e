/*
 * Names each kind of token life-cycle error and gives it a one-sentence description for people to
 * read.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * The kinds of error the token life-cycle SDK reports in a VTLError; the code is the constant's name.
 */
enum class VTLErrorType(val description: String) {
    /**
     * The server failing a request is ApiError, while an unreachable network is NetworkFailure
     * further down.
     */
    ApiError("The server could not complete the request."),
    DeviceAuthenticationFailed("The device could not be authenticated."),
    DeviceRootDetection("The device is rooted."),
    EmptyAppId("The app id is empty."),
    EmptyEncryptedPayload("The encrypted payload is empty."),
    FeatureNotSupported("Token life-cycle management is not supported for this card."),
    HookDetection("A hooking framework was found on the device."),
    InvalidCardId("The card id is not valid."),
    InvalidNonce("The nonce is not valid."),
    InvalidOperationInput("The operation type or reason is not valid."),
    InvalidRequest("The request is not valid."),
    NetworkFailure("The network is not available."),
    PayloadDecryptionFailed("The payload could not be decrypted."),
    PlayIntegrityCheckFailed("The device failed the integrity check."),
    SDKLockout("The SDK is locked out."),
    SessionExpired("The session has expired."),
    TokenNotFound("The token was not found."),
    /**
     * The semicolon ends the constants so members can follow.
     */
    TokenStatusExists("The token already has this status.");

    /**
     * Renaming a constant changes the code that is reported, while a description can change
     * without touching it.
     */
    val code: String
        get() = name
}
