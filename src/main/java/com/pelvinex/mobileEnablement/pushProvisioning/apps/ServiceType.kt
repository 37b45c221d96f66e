package com.pelvinex.mobileEnablement.pushProvisioning.apps

/**
 * The push provisioning server's services that ServiceFactory builds.
 */
enum class ServiceType {
    ANDROID_CONFIRM_PROVISIONING,
    CHECK_ELIGIBILITY,
    GOOGLE_ENCRYPT_PAYLOAD,
    SAMSUNG_ENCRYPT_PAYLOAD,
    ANDROID_WALLETS,
    SEND_PROVISION_REQUEST,
    GET_PROVISION_STATUS,
    VCEH_ENCRYPT_PAYLOAD
}
