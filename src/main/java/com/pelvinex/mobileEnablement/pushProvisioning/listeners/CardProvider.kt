/*
 * Receives card provisioning's outcome as a response on success or a VPError on failure, plus the
 * inherited onSdkCrashed if the SDK crashes during the call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's card provisioning. */
interface CardProvider : ProvisioningProvider {
    fun cardProvisioningSuccess(response: VPCardProvisioningResponse)
    fun cardProvisioningFailure(error: VPError)
}
