/*
 * Receives the outcome of SDK initialization through two methods, plus onSdkCrashed, inherited
 * from ProvisioningProvider, when the SDK crashes while running the call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's initialization. */
interface CardDataProvider : ProvisioningProvider {
    fun initializationSuccess(response: VPInitResponse)
    fun initializationFailure(error: VPError)
}
