/*
 * Forces every update-token-status outcome to a TLCMTokenStatusExists failure for its test
 * scenario. Both callbacks log the replaced result with the wallet code, which may be null here.
 * They then report an error mapped from TLCMTokenStatusExists to the wrapped update listener, so a
 * successful update is also seen as a failure.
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

class TokenStatusExistsListener(
    listener: VPUpdateTokenStatusListener,
    @JvmField var walletCode: VPSupportedWalletCode?
) : ScenarioUpdateTokenStatusListener(listener) {

    /**
     * A success carries no data to keep, so only the log line records that it happened.
     */
    override fun updateTokenStatusSuccess(vppi: VisaPushProvisioningInterface) {
        WalletCodeNames.printLine("$TAG updateTokenStatus:  replaced success  ${WalletCodeNames.codeName(walletCode)}${StringDecoder.decode("19897")}${WalletCodeNames.codeName(walletCode)} ${VPErrorType.TLCMTokenStatusExists.code} ${VPErrorType.TLCMTokenStatusExists.description}")
        reportStatusExists(vppi)
    }

    /**
     * The original error appears only in the log, and the listener receives the substituted one.
     */
    override fun updateTokenStatusFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        val separator = StringDecoder.decode("19895")
        WalletCodeNames.printLine("$TAG updateTokenStatus:  replaced error  ${WalletCodeNames.codeName(walletCode)}$separator${error.code}$separator${error.description}  with error  ${WalletCodeNames.codeName(walletCode)}$separator${VPErrorType.TLCMTokenStatusExists.code}$separator${VPErrorType.TLCMTokenStatusExists.description}")
        reportStatusExists(vppi)
    }

    /**
     * Common exit of both callbacks, so the reported error never depends on the incoming result.
     */
    private fun reportStatusExists(vppi: VisaPushProvisioningInterface) =
        listener.updateTokenStatusFailure(vppi, ErrorMapper.toEntity(VPErrorType.TLCMTokenStatusExists))

    companion object {
        // Built once from the scenario name and used as the prefix of both log lines.
        private val TAG = "${StringDecoder.decode("19893")}${VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists.name}"
    }
}
