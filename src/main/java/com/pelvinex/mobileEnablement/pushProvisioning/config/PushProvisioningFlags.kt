package com.pelvinex.mobileEnablement.pushProvisioning.config

/**
 * Build switches of the push provisioning SDK.
 */
object PushProvisioningFlags {
    /** Whether the factory builds the implementation on the shared foundation (else the VCEH one). */
    const val USE_ANDROID_FOUNDATION: Boolean = true
}
