/*
 * Wraps a VPUpdateTokenStatusListener so that a test scenario can substitute update-token-status
 * results, and picks the wrapper for each scenario. The base class passes both callbacks through
 * untouched, while subclasses override them and report through the held listener. create logs the
 * scenario name, then returns the matching handler. It falls back to the plain forwarder for a
 * null scenario or any scenario without its own handler.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames

open class ScenarioUpdateTokenStatusListener(
    val listener: VPUpdateTokenStatusListener
) : VPUpdateTokenStatusListener {

    override fun updateTokenStatusSuccess(vppi: VisaPushProvisioningInterface) {
        listener.updateTokenStatusSuccess(vppi)
    }

    override fun updateTokenStatusFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        listener.updateTokenStatusFailure(vppi, error)
    }

    companion object {

        /**
         * Unlike the token-details factory, this one accepts a null wallet code and passes it to
         * the handlers as is.
         */
        fun create(
            scenario: VPTestScenario?,
            listener: VPUpdateTokenStatusListener,
            code: VPSupportedWalletCode?
        ): VPUpdateTokenStatusListener = scenario.takeIf { it != null }?.let {
            WalletCodeNames.printLine("[TestScenario: $scenario${StringDecoder.decode("19809")}")
            when (it) {
                VPTestScenario.UpdateTokenStatusSuccessful -> ReplaceSuccessHandler(listener, code)
                VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason -> InvalidOperationHandler(listener, code)
                VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists -> TokenStatusExistsListener(listener, code)
                else -> ScenarioUpdateTokenStatusListener(listener)
            }
        } ?: ScenarioUpdateTokenStatusListener(listener)
    }
}
