/*
 * Passes in-app core initialisation callbacks on to the token manager's initialisation listener.
 * Each callback logs the outcome, then calls the matching listener method with the owner rather
 * than the core interface it received. Along the way it turns core errors and responses into the
 * listener's own types.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.pushProvisioning.errors2.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse
import com.pelvinex.mobileFoundation.dataProvider.Logger

internal class InitCoreListener(
    private val listener: VTLInitialisationListener,
    private val owner: TokenLifecycleManager
) : VisaInAppCoreListener {
    override fun initializationFailure(viaci: VisaInAppCoreInterface, e: VICError) {
        Logger.log("Initialization Failure $e")
        listener.initialisationFailure(owner, ErrorMapper.mapVicError(e))
    }

    override fun initializationSuccess(viaci: VisaInAppCoreInterface, response: VICInitResponse) {
        Logger.log("Initialization Success $response")
        // Only the signed nonce from the core response is carried into the listener's response.
        listener.initialisationSuccess(owner, VTLInitResponse(response.signedNonce))
    }
}
