/*
 * Simulates an incorrect app id by logging every initialization result, success or failure, and
 * replacing it with a DeviceAuthenticationFailed error sent to the wrapped listener's
 * initializationFailure. All other callbacks pass through ForwardingListener unchanged.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType.DeviceAuthenticationFailed
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as Logger

class IncorrectAppIdListener(listener: VisaPushProvisioningListener) : ForwardingListener(listener) {
    companion object{
        /**
         * Built once from an encoded prefix plus the scenario name, and put at the start of every
         * log line this wrapper writes.
         */
        private val incorrectAppTag = StringUtil2.decodeStringSecure("20320") + VPTestScenario.IncorrectAppId.name
    }

    private  fun failWithDeviceAuthFailed(vppi: VisaPushProvisioningInterface) {
        // Reports to the wrapped listener rather than this override, so the substituted error is
        // delivered once. Unlike the empty app id case, the fourth VPError argument is a decoded
        // string rather than an empty one.
        listener.initializationFailure(vppi, VPError(DeviceAuthenticationFailed, DeviceAuthenticationFailed.code, DeviceAuthenticationFailed.description, StringUtil2.decodeStringSecure("20321")));
    }

    override fun initializationFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        Logger.printLine( incorrectAppTag + StringUtil2.decodeStringSecure("20322") +
              "${e.code} ${e.description}${StringUtil2.decodeStringSecure("20323")}${DeviceAuthenticationFailed.code} ${DeviceAuthenticationFailed.description}")
        failWithDeviceAuthFailed(vppi)
    }

    override fun initializationSuccess(vppi: VisaPushProvisioningInterface, response: VPInitResponse) {
        Logger.printLine(incorrectAppTag + StringUtil2.decodeStringSecure("20324") + DeviceAuthenticationFailed.code + " " + DeviceAuthenticationFailed.description)
      failWithDeviceAuthFailed(vppi)
    }
}
