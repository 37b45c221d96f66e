/*
 * Names the outcomes a sandbox run can ask for, grouped by prefix: click-to-pay provisioning,
 * token-details reads, token-status updates, wallet lists, and phone and Samsung wallet
 * provisioning, plus two app-id failures.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Sandbox scenarios: each replaces the SDK's results with the ones the scenario names.
 */
enum class VPTestScenario {
    /**
     * Listed alphabetically, so a new scenario's place follows from its name.
     */
    ClickToPayAlreadyProvisioned,
    ClickToPayCardProvisionFailedSessionTimeout,
    ClickToPayProvisioningFailed,
    ClickToPayProvisioningFailedWithSessionExpired,
    ClickToPayProvisioningInconclusiveError,
    ClickToPayProvisioningSuccess,
    /**
     * A separate constant from VPErrorType.EmptyAppId and VICErrorType.EmptyAppId despite the
     * shared name.
     */
    EmptyAppId,
    GetTokenDetailsFailedWithFeatureNotFound,
    GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk,
    GetTokenDetailsFailedWithTLCMTokenNotFound,
    GetTokenDetailsFailedWithUnsupportedWallet,
    GetTokenDetailsSuccessful,
    GetTokenDetailsSuccessfulWithSuspendStatus,
    GetWalletsFailedWithSessionExpired,
    GetWalletsSuccess,
    GooglePayCardAlreadyProvisioned,
    GooglePayCardNotSupported,
    GooglePayCardProvisioningFailed,
    GooglePayCardProvisioningSuccess,
    GooglePayNotSetupForBin,
    GooglePayNotSetupOnDevice,
    GooglePayProvisioningFailedWithSessionExpired,
    IncorrectAppId,
    SamsungPayCardAlreadyProvisioned,
    SamsungPayCardNotSupported,
    SamsungPayCardProvisioningFailed,
    SamsungPayCardProvisioningSuccess,
    SamsungPayNotSetupForBin,
    SamsungPayNotSetupOnDevice,
    SamsungPayProvisioningFailedWithSessionExpired,
    UpdateTokenStatusFailedWithInvalidOperationReason,
    UpdateTokenStatusFailedWithTokenAlreadyExists,
    UpdateTokenStatusSuccessful
}
