/*
 * Turns every token status outcome into a success before the wrapped listener sees it. Each
 * override first logs the outcome that arrived, tagged with the wallet's code name. It then calls
 * the base listener's success callback with the same interface object. No error ever reaches the
 * caller through this handler.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames

/** Test scenario listener that reports every token status update as a success. */
class ReplaceSuccessHandler(listener: VPUpdateTokenStatusListener, @JvmField var walletCode: VPSupportedWalletCode?) : ScenarioUpdateTokenStatusListener(listener) {
    /**
     * The tag is computed once for the class, and both overrides use it as the prefix of their log
     * lines.
     */
    companion object {
        private val logTag = StringDecoder.decodeStringSecure("20169") + VPTestScenario.UpdateTokenStatusSuccessful.name
    }

    /**
     * Both overrides finish here, so the wrapped listener's failure callback is never called from
     * this class.
     */
    private fun notifySuccess(visaPPI: VisaPushProvisioningInterface) {
        listener.updateTokenStatusSuccess(visaPPI)
    }

    /**
     * The original error's code and description survive only in the log text, and the listener
     * receives a plain success.
     */
    override fun updateTokenStatusFailure(visaPPI: VisaPushProvisioningInterface, error: VPError) {
        WalletCodeNames.printLine(
                "$logTag updateTokenStatus:  replaced error  ${WalletCodeNames.codeName(walletCode)}" + StringDecoder.decodeStringSecure("20171") +
                        "${error.code}${StringDecoder.decodeStringSecure("20171")}${error.description}  with success  ${WalletCodeNames.codeName(walletCode)}")

        notifySuccess(visaPPI)
    }

    /**
     * A real success is still logged as replaced, so the log shows every call the scenario
     * handled.
     */
    override fun updateTokenStatusSuccess(visaPPI: VisaPushProvisioningInterface) {

        WalletCodeNames.printLine(
                "$logTag updateTokenStatus:  replaced success  ${WalletCodeNames.codeName(walletCode)}" + StringDecoder.decodeStringSecure("20173")
                        + WalletCodeNames.codeName(walletCode))

        notifySuccess(visaPPI)
    }

}
