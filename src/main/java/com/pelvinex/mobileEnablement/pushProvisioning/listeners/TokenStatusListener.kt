package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's token-status update. */
interface TokenStatusListener : ProvisioningProvider {
    fun updateTokenStatusSuccess()
    fun updateTokenStatusFailure(error: VPError)
}
