/*
 * Turns every token-details outcome into a TLCMDetailsNotFoundInPaySdk failure for its test
 * scenario. Both callbacks log a line naming the wallet code, and the failure path also logs the
 * original error. Each then hands the wrapped listener a failure built by ErrorMapper from that
 * error type, so the caller never sees the real response.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper

class DetailsNotFoundListener(
    listener: VPTokenDetailsListener,
    @JvmField var walletCode: VPSupportedWalletCode
) : ScenarioTokenDetailsListener(listener) {

    /**
     * The response is used for nothing but the log line, and the caller receives a failure
     * instead.
     */
    override fun getTokenDetailsSuccess(vppi: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        val prefix = StringDecoder.decode("19701")
        val separator = StringDecoder.decode("19702")
        WalletCodeNames.printLine("$TAG$prefix${WalletCodeNames.codeName(walletCode)}  with error  ${WalletCodeNames.codeName(walletCode)}$separator${VPErrorType.TLCMDetailsNotFoundInPaySdk.code}$separator${VPErrorType.TLCMDetailsNotFoundInPaySdk.description}")
        reportDetailsNotFound(vppi)
    }

    /**
     * The incoming error is only logged, and the reported error replaces it rather than wrapping
     * it.
     */
    override fun getTokenDetailsFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        WalletCodeNames.printLine("$TAG${StringDecoder.decode("19699")}${WalletCodeNames.codeName(walletCode)} ${error.code} ${error.description}${StringDecoder.decode("19700")}${WalletCodeNames.codeName(walletCode)} ${VPErrorType.TLCMDetailsNotFoundInPaySdk.code} ${VPErrorType.TLCMDetailsNotFoundInPaySdk.description}")
        reportDetailsNotFound(vppi)
    }

    /**
     * Both callbacks end here, so each reports the same mapped error through the listener
     * inherited from the base class.
     */
    private fun reportDetailsNotFound(vppi: VisaPushProvisioningInterface) =
        listener.getTokenDetailsFailure(vppi, ErrorMapper.toEntity(VPErrorType.TLCMDetailsNotFoundInPaySdk))

    companion object {
        // Built once from the scenario name so that every log line of this class starts with the
        // same tag.
        private val TAG = "TestScenario:  ${VPTestScenario.GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk.name}"
    }
}
