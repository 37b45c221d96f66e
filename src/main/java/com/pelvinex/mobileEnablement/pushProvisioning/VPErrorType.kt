/*
 * Pairs each error kind the SDK reports with a fixed description sentence, listed alphabetically
 * by name. The TLCM constants cover token life-cycle calls, and several names, such as EmptyAppId
 * and HookDetection, also appear in VICErrorType as separate constants.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The kinds of error the push provisioning SDK reports in a VPError; the code is the constant's name.
 */
enum class VPErrorType(val description: String) {
    ApiError("The server could not complete the request."),
    CancelledByUser("The user cancelled the operation."),
    DeviceAuthenticationFailed("The device could not be authenticated."),
    DeviceRootDetection("The device is rooted."),
    EmptyAppId("The app id is empty."),
    EmptyEncryptedPayload("The encrypted payload is empty."),
    HookDetection("A hooking framework was found on the device."),
    InvalidCardId("The card id is not valid."),
    InvalidInfo("The request holds information that is not valid."),
    InvalidNonce("The nonce is not valid."),
    NetworkFailure("The network is not available."),
    NoBrowserFound("No browser is installed to open the wallet page."),
    NoWallets("No wallet supports this card."),
    PayloadDecryptionFailed("The payload could not be decrypted."),
    PaymentMethodRemoved("The card was removed from the wallet."),
    PlayIntegrityCheckFailed("The device failed the integrity check."),
    ProvisioningNotAllowed("The card cannot be provisioned to this wallet."),
    SDKLockout("The SDK is locked out."),
    SdkInternalError("The SDK met an internal error."),
    SessionExpired("The session has expired."),
    TLCMDetailsNotFoundInPaySdk("The wallet holds no token for this card."),
    TLCMFeatureNotSupported("Token life-cycle management is not supported."),
    TLCMInvalidOperationInput("The operation type or reason is not valid."),
    TLCMInvalidRequest("The token request is not valid."),
    TLCMTokenNotFound("The token was not found."),
    TLCMTokenStatusExists("The token already has this status."),
    TLCMUnsupportedWallet("The wallet does not support token life-cycle management."),
    /**
     * Its description sets an order of calls: a token's details must be fetched before its status
     * can be updated.
     */
    TLCMUpdateStatusNotAllowed("The token status cannot be updated before its details are fetched."),
    /**
     * The code string is this name exactly, spelling included, so respelling the constant would
     * change the code that callers compare against.
     */
    UnknownErrorOccured("An unknown error occurred."),
    VerificationNotAllowed("The wallet cannot be verified."),
    WalletProvisioningError("The wallet could not provision the card."),
    WalletProvisioningInconclusive("The wallet has not confirmed the provisioning yet.");

    /**
     * Computed from name on each read, so renaming any constant changes its code; for example,
     * SessionExpired.code is "SessionExpired".
     */
    val code: String
        get() = name
}
