/*
 * Wraps a token-details listener for a test scenario that forces an unsupported-wallet failure. It
 * works the same way for a success or a failure callback. It first prints a tagged line with the
 * wallet code name and the forced error code and description. It then passes a
 * TLCMUnsupportedWallet error to the listener held by the base class, in place of the real result.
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

class UnsupportedWalletHandler(
    listener: VPTokenDetailsListener,
    @JvmField var walletCode: VPSupportedWalletCode
) : ScenarioTokenDetailsListener(listener) {

    companion object {
        /**
         * Computed once per class and used as the start of both printed lines.
         */
        private val scenarioTag = "TestScenario:  ${VPTestScenario.GetTokenDetailsFailedWithUnsupportedWallet.name}"
    }

    override fun getTokenDetailsSuccess(vppi: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        // Message parts are looked up by id; the same separator is used twice.
        val separator = StringUtil2.lookup("19519")
        WalletCodeNames.printLine("${scenarioTag}${StringUtil2.lookup("19518")}${WalletCodeNames.codeName(walletCode)}  with error  ${WalletCodeNames.codeName(walletCode)}${separator}${VPErrorType.TLCMUnsupportedWallet.code}${separator}${VPErrorType.TLCMUnsupportedWallet.description}")
        // Runs after printing, so the log line comes before the listener hears about the failure.
        failWithUnsupportedWallet(vppi)
    }

    override fun getTokenDetailsFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        // Keeps the original error's code and description in the log, because the listener gets
        // only the substituted error.
        WalletCodeNames.printLine("${scenarioTag}${StringUtil2.lookup("19516")}${WalletCodeNames.codeName(walletCode)} ${error.code} ${error.description}${StringUtil2.lookup("19517")}${WalletCodeNames.codeName(walletCode)} ${VPErrorType.TLCMUnsupportedWallet.code} ${VPErrorType.TLCMUnsupportedWallet.description}")
        failWithUnsupportedWallet(vppi)
    }

    /**
     * The same mapped error goes out whatever came in, so callers can't tell a real success from a
     * real failure here.
     */
    private fun failWithUnsupportedWallet(vppi: VisaPushProvisioningInterface) {
        listener.getTokenDetailsFailure(vppi, ErrorMapper.fromNetworkError(VPErrorType.TLCMUnsupportedWallet))
    }
}
