/*
 * Simulates the empty app id test scenario by turning every initialization outcome, success or
 * failure, into an EmptyAppId error delivered to the wrapped listener's initializationFailure.
 * Card provisioning and supported wallet callbacks are inherited from ForwardingListener and pass
 * through unchanged, and each rewrite is logged before the replacement is sent.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType.EmptyAppId
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as Logger

class EmptyAppIdListener(listener: VisaPushProvisioningListener) : ForwardingListener(listener) {
    companion object{
        /**
         * Built once for the class and put at the start of every log line this wrapper writes.
         */
        private val scenarioTag = "TestScenario: " + VPTestScenario.EmptyAppId.name
    }

    private  fun failWithEmptyAppId(vppi: VisaPushProvisioningInterface) {
        // Calls the wrapped listener directly rather than this object's own override, so the
        // replacement error reaches the app once instead of being rewritten again; the last
        // VPError argument is an empty string.
        listener.initializationFailure(vppi, VPError(EmptyAppId, EmptyAppId.code, EmptyAppId.description, ""));
    }

    override fun initializationFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        Logger.printLine(scenarioTag + "initialization: " +
              "replaced error Google Pay/Samsung Pay ${e.code}${StringUtil2.decodeStringSecure("20265")}${e.description} "+
              "with error Google Pay/Samsung Pay ${EmptyAppId.code}${StringUtil2.decodeStringSecure("20265")}${EmptyAppId.description}")
        // The incoming error appears only in the log message, so the app never receives it.
        failWithEmptyAppId(vppi)
    }

    override fun initializationSuccess(vppi: VisaPushProvisioningInterface, response: VPInitResponse) {
        Logger.printLine(scenarioTag + "initialization: " +
              "replaced success Google Pay/Samsung Pay  with error Google Pay/Samsung Pay ${EmptyAppId.code}${StringUtil2.decodeStringSecure("20267")}${EmptyAppId.description}")
      failWithEmptyAppId(vppi)
    }
}
