package com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet

/**
 * The provisioning outcomes the SDK confirms to the server, per wallet.
 */
enum class EventType {
    SDK_PUSH_GOOGLE_COMPLETE,
    SDK_PUSH_GOOGLE_FAIL,
    SDK_PUSH_SAMSUNG_COMPLETE,
    SDK_PUSH_SAMSUNG_FAIL
}
