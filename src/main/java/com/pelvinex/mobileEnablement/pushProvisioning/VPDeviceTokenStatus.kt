package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The state of the card's token in a wallet on this device.
 */
enum class VPDeviceTokenStatus {
    TOKEN_STATE_ACTIVE,
    TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION,
    TOKEN_STATE_SUSPENDED,
    UNKNOWN
}
