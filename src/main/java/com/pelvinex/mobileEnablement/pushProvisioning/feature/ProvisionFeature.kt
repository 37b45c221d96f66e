package com.pelvinex.mobileEnablement.pushProvisioning.feature

import com.pelvinex.mobileEnablement.pushProvisioning.service.ServiceBase
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenOperation

/**
 * The token life-cycle feature as the provisioning side uses it: list a card's tokens and change a token's status.
 */
interface ProvisionFeature : ServiceBase {
    fun listTokenDetails(request: TLCMPlugTokenDetailsRequest, callback: DetailsCallback)

    fun updateTokenStatus(operation: TLCMPlugTokenOperation, callback: StatusCallback)
}
