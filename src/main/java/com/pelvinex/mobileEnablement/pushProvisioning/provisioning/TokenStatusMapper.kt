package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus

/**
 * Maps the wallet's token states to the SDK's device token status.
 */
object TokenStatusMapper {
    private const val TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION = 3
    private const val TOKEN_STATE_SUSPENDED = 4
    private const val TOKEN_STATE_ACTIVE = 5

    fun fromTokenState(tokenState: Int): VPDeviceTokenStatus = when (tokenState) {
        TOKEN_STATE_ACTIVE -> VPDeviceTokenStatus.TOKEN_STATE_ACTIVE
        TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION -> VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION
        TOKEN_STATE_SUSPENDED -> VPDeviceTokenStatus.TOKEN_STATE_SUSPENDED
        else -> VPDeviceTokenStatus.UNKNOWN
    }

    /** The same mapping, under the name the token-status callback uses. */
    fun toProviderCode(tokenState: Int): VPDeviceTokenStatus = fromTokenState(tokenState)
}
