/*
 * Forces the token-details outcome to a TLCMTokenNotFound failure for its test scenario. Each
 * callback logs what it replaced, naming the wallet code, and on failure also the original code
 * and description. It then passes the wrapped listener an error mapped from TLCMTokenNotFound.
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

class TokenNotFoundListener(
    listener: VPTokenDetailsListener,
    @JvmField var walletCode: VPSupportedWalletCode
) : ScenarioTokenDetailsListener(listener) {

    /**
     * A successful response is dropped, and the caller receives a failure.
     */
    override fun getTokenDetailsSuccess(vppi: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        WalletCodeNames.printLine("$TAG getTokenDetails:  replaced success  ${WalletCodeNames.codeName(walletCode)}${StringDecoder.decode("19788")}${WalletCodeNames.codeName(walletCode)} ${VPErrorType.TLCMTokenNotFound.code} ${VPErrorType.TLCMTokenNotFound.description}")
        reportTokenNotFound(vppi)
    }

    /**
     * One separator string goes between each field of both the replaced and the substituted error
     * in the log line.
     */
    override fun getTokenDetailsFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        val separator = StringDecoder.decode("19786")
        WalletCodeNames.printLine("$TAG getTokenDetails:  replaced error  ${WalletCodeNames.codeName(walletCode)}$separator${error.code}$separator${error.description}  with error  ${WalletCodeNames.codeName(walletCode)}$separator${VPErrorType.TLCMTokenNotFound.code}$separator${VPErrorType.TLCMTokenNotFound.description}")
        reportTokenNotFound(vppi)
    }

    /**
     * Both callbacks end here, so success and failure give the listener the same error.
     */
    private fun reportTokenNotFound(vppi: VisaPushProvisioningInterface) =
        listener.getTokenDetailsFailure(vppi, ErrorMapper.toEntity(VPErrorType.TLCMTokenNotFound))

    companion object {
        // Computed once at class load from the scenario name and shared by both log lines.
        private val TAG = "${StringDecoder.decode("19784")}${VPTestScenario.GetTokenDetailsFailedWithTLCMTokenNotFound.name}"
    }
}
