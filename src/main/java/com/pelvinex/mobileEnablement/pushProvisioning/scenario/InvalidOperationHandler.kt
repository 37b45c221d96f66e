/*
 * Turns every token status outcome into the same failure before the caller sees it. The class sits
 * between the token status source and the listener handed to its base class, and overrides both
 * callbacks. Each callback first writes one log line through WalletCodeNames.printLine, showing
 * the outcome that arrived and the error that replaces it. It then forwards a failure that
 * ErrorMapper builds from TLCMInvalidOperationInput. The walletCode field is used only to name the
 * wallet in those log lines, so a null or changed value alters the text but not the result.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper

/** Test scenario listener that reports every token status update as an invalid operation failure. */
class InvalidOperationHandler(listener: VPUpdateTokenStatusListener, @JvmField var walletCode: VPSupportedWalletCode?) : ScenarioUpdateTokenStatusListener(listener) {

    /**
     * The label is built once for the class, and every instance shares it as the prefix of its log
     * lines.
     */
    companion object {
        private val scenarioLabel = "TestScenario:  " + VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason.name
    }

    /**
     * Both overrides end here, so the wrapped listener never receives a success or the original
     * error from this handler.
     */
    private fun notifyFailure(visaPPI: VisaPushProvisioningInterface) {
        this.listener.updateTokenStatusFailure(visaPPI, ErrorMapper.fromNetworkError(VPErrorType.TLCMInvalidOperationInput))
    }

    /**
     * The incoming error's code and description appear only in the log line, next to the
     * substituted error, and are then dropped.
     */
    override fun updateTokenStatusFailure(visaPPI: VisaPushProvisioningInterface, error: VPError) {
        WalletCodeNames.printLine(
                "$scenarioLabel" + StringDecoder.decodeStringSecure("19992") + "${WalletCodeNames.codeName(walletCode)} ${error.code} ${error.description}"
                        + StringDecoder.decodeStringSecure("19993") + "${WalletCodeNames.codeName(walletCode)} ${VPErrorType.TLCMInvalidOperationInput.code} ${VPErrorType.TLCMInvalidOperationInput.description}")

        notifyFailure(visaPPI)
    }

    /**
     * A success is turned into the same invalid-operation failure, so callers see it exactly as
     * they would a real error.
     */
    override fun updateTokenStatusSuccess(visaPPI: VisaPushProvisioningInterface) {
        WalletCodeNames.printLine(
                "$scenarioLabel" + StringDecoder.decodeStringSecure("19994") + "${WalletCodeNames.codeName(walletCode)}"
                        + "  with error  " + "${WalletCodeNames.codeName(walletCode)}${StringDecoder.decodeStringSecure("19995")}${VPErrorType.TLCMInvalidOperationInput.code}${StringDecoder.decodeStringSecure("19995")}${VPErrorType.TLCMInvalidOperationInput.description}")

        notifyFailure(visaPPI)
    }
}
