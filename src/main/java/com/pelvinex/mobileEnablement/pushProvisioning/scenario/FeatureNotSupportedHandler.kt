/*
 * Wraps a token-details listener for a test scenario that always ends in failure. Whether the
 * token-details call succeeds or fails, it prints one line naming the wallet code and the forced
 * error. It then reports a feature-not-supported error to the listener held by the base class. The
 * real response is dropped.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper

class FeatureNotSupportedHandler(
    listener: VPTokenDetailsListener,
    @JvmField var walletCode: VPSupportedWalletCode
) : ScenarioTokenDetailsListener(listener) {

    companion object {
        /**
         * Built once for the class and put at the start of every line this handler prints.
         */
        private val scenarioTag = "TestScenario:  ${VPTestScenario.GetTokenDetailsFailedWithFeatureNotFound.name}"
    }

    override fun getTokenDetailsSuccess(vppi: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        // Message parts are looked up by id; the same separator is used twice.
        val separator = StringUtil2.lookup("19572")
        // The wallet code name appears twice, and the forced error's code and description are
        // joined by the shared separator.
        WalletCodeNames.printLine("${scenarioTag}${StringUtil2.lookup("19571")}${WalletCodeNames.codeName(walletCode)}  with error ${WalletCodeNames.codeName(walletCode)}${separator}${VPErrorType.TLCMFeatureNotSupported.code}${separator}${VPErrorType.TLCMFeatureNotSupported.description}")
        failWithFeatureNotSupported(vppi)
    }

    override fun getTokenDetailsFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        // Logs the incoming error's code and description before the forced one, so the real cause
        // still shows in the output.
        WalletCodeNames.printLine("${scenarioTag}${StringUtil2.lookup("19569")}${WalletCodeNames.codeName(walletCode)} ${error.code} ${error.description}${StringUtil2.lookup("19570")}${WalletCodeNames.codeName(walletCode)} ${VPErrorType.TLCMFeatureNotSupported.code} ${VPErrorType.TLCMFeatureNotSupported.description}")
        failWithFeatureNotSupported(vppi)
    }

    /**
     * Every path ends here, so the wrapped listener only ever gets TLCMFeatureNotSupported through
     * ErrorMapper.
     */
    private fun failWithFeatureNotSupported(vppi: VisaPushProvisioningInterface) {
        listener.getTokenDetailsFailure(vppi, ErrorMapper.fromNetworkError(VPErrorType.TLCMFeatureNotSupported))
    }
}
