package com.pelvinex.mobileEnablement.pushProvisioning.feature

import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError

/**
 * The answer to changing a token's status.
 */
interface StatusCallback {
    fun updateTokenStatusSuccess()

    fun updateTokenStatusFailure(error: TLCMPlugError)
}
