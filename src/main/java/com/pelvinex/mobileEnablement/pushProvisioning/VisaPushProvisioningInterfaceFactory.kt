package com.pelvinex.mobileEnablement.pushProvisioning

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.VisaPushProvisioningImpl
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.VisaVCEHPushProvisioningInterfaceImpl
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.pushProvisioning.config.PushProvisioningFlags
import com.pelvinex.mobileEnablement.pushProvisioning.wallet.ForwardingListener
import com.pelvinex.mobileFoundation.dataProvider.Logger

object VisaPushProvisioningInterfaceFactory {

    /**
     * Enhanced testing needs both a non-null scenario and a Sandbox environment; lowercasing both
     * sides accepts any casing of the configured name.
     */
    private fun isEnhancedTesting(testScenario: VPTestScenario?): Boolean {
        return testScenario != null && VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getEnvironment().lowercase() == VisaInAppEnvironment.Sandbox.name.lowercase()
    }

    /**
     * Creates an instance of the VisaPushProvisioningInterface.
     *
     * @param visaPushProvisioningListener Instance of the listener to receive callbacks from the push provisioning interface.
     * @param testScenario The corresponding test scenario.
     * @return An instance of VisaPushProvisioningInterface.
     */
    fun createPushProvisioningInterface(
        visaPushProvisioningListener: VisaPushProvisioningListener,
        testScenario: VPTestScenario? = null
    ): VisaPushProvisioningInterface {

        // Logs the scenario even when it is null, before any environment check.
        Logger.log(StringDecoder.decode("18826") + testScenario)

        // The test scenario is only handed on when enhanced testing applies; otherwise the implementation's default is used.
        return if (PushProvisioningFlags.USE_ANDROID_FOUNDATION) {
            if (isEnhancedTesting(testScenario)) {
                // Only under enhanced testing is the listener wrapped with the scenario; otherwise
                // the caller's listener is passed unchanged.
                VisaPushProvisioningImpl(ForwardingListener.forScenario(testScenario, visaPushProvisioningListener), testScenario)
            } else {
                VisaPushProvisioningImpl(visaPushProvisioningListener)
            }
        } else {
            // Same choice for the other implementation, so both flag settings handle test
            // scenarios alike.
            if (isEnhancedTesting(testScenario)) {
                VisaVCEHPushProvisioningInterfaceImpl(ForwardingListener.forScenario(testScenario, visaPushProvisioningListener), testScenario)
            } else {
                VisaVCEHPushProvisioningInterfaceImpl(visaPushProvisioningListener)
            }
        }
    }
}
