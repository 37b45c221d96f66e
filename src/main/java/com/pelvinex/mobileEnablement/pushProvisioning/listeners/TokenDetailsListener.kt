/*
 * Receives the token-details call's outcome as a VPTokenDetailsResponse or a VPError. Unlike
 * SupportedWalletListener it adds no default methods, so implementers override both.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's token-details call. */
interface TokenDetailsListener : ProvisioningProvider {
    fun getTokenDetailsSuccess(response: VPTokenDetailsResponse)
    fun getTokenDetailsFailure(error: VPError)
}
