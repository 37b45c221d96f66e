/*
 * Starts core initialisation by building a core interface wired to an InitCoreListener and then
 * calling initialize. The outcome reaches the listener through that listener's callbacks, not from
 * run itself.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import kotlinx.coroutines.CoroutineScope

internal class InitCoroutine(
    private val listener: VTLInitialisationListener,
    private val owner: TokenLifecycleManager
) : CoroutineBlock {
    override suspend fun run(scope: CoroutineScope) {

        val viaci = VisaInAppCoreInterfaceFactory.createCoreInterface(
            InitCoreListener(listener, owner)
        )
        viaci.initialize()
    }
}
