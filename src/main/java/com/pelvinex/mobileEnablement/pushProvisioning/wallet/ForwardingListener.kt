/*
 * Provides the pass-through base for the test scenario listeners and the factory that picks one of
 * them. ForwardingListener hands each of the six provisioning callbacks to the wrapped listener
 * unchanged, so a subclass overrides only the callbacks its scenario rewrites and reaches the app
 * through listener. forScenario maps a VPTestScenario to the matching wrapper and passes a wallet
 * code where the scenario targets a wallet other than the default. When there is nothing to
 * simulate, it falls back to a plain forwarder.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as Logger

/**
 * listener is the downstream receiver that every callback finally reaches; walletCode defaults to
 * GooglePayPushProvision when a subclass or caller passes none.
 */
open class ForwardingListener(
    val listener: VisaPushProvisioningListener,
    val walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : VisaPushProvisioningListener {
    companion object {
        // Wraps the listener in one that simulates the given test scenario
        fun forScenario(scenario: VPTestScenario?, listener: VisaPushProvisioningListener): VisaPushProvisioningListener {
            // A null scenario skips the lookup and the log line entirely and gets the plain
            // forwarder at the end.
            scenario?.let {
                Logger.printLine("[TestScenario: $scenario${StringUtil2.decodeStringSecure("20161")}")
                // Each matching branch returns from forScenario itself from inside the let lambda,
                // so only unmatched scenarios reach the fallback below. For example,
                // SamsungPayNotSetupForBin yields BinNotSetupProvisioner with
                // SamsungPayPushProvision, while GooglePayNotSetupForBin yields the same class
                // with no wallet code passed.
                when (scenario) {
                    VPTestScenario.IncorrectAppId -> return IncorrectAppIdListener(listener)
                    VPTestScenario.EmptyAppId -> return EmptyAppIdListener(listener)

                    VPTestScenario.GetWalletsFailedWithSessionExpired -> return GetWalletsSessionExpiredListener(listener)
                    VPTestScenario.GooglePayNotSetupOnDevice ->
                        return SupportedWalletChecker(listener)
                    VPTestScenario.GooglePayNotSetupForBin -> return BinNotSetupProvisioner(listener)
                    VPTestScenario.GooglePayCardNotSupported -> return ScenarioText(listener)
                    // This branch passes GooglePayPushProvision explicitly, whereas the
                    // neighbouring Google Pay branches pass no wallet code at all.
                    VPTestScenario.GooglePayCardAlreadyProvisioned -> return SupportedWalletProvisioner(listener, VPSupportedWalletCode.GooglePayPushProvision)
                    VPTestScenario.GooglePayCardProvisioningSuccess -> return TestScenarioProvisioningListener(listener)
                    VPTestScenario.GooglePayCardProvisioningFailed ->
                        return FailureText(listener)
                    VPTestScenario.GooglePayProvisioningFailedWithSessionExpired ->
                        return SessionExpiredReplacer(listener)

                    VPTestScenario.SamsungPayNotSetupOnDevice ->
                        return SupportedWalletChecker(listener, VPSupportedWalletCode.SamsungPayPushProvision)
                    VPTestScenario.SamsungPayNotSetupForBin -> return BinNotSetupProvisioner(listener, VPSupportedWalletCode.SamsungPayPushProvision)
                    VPTestScenario.SamsungPayCardNotSupported -> return ScenarioText(listener, VPSupportedWalletCode.SamsungPayPushProvision)
                    VPTestScenario.SamsungPayCardAlreadyProvisioned -> return SupportedWalletProvisioner(listener, VPSupportedWalletCode.SamsungPayPushProvision)
                    VPTestScenario.SamsungPayCardProvisioningSuccess -> return TestScenarioProvisioningListener(
                        listener,
                        VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    VPTestScenario.SamsungPayCardProvisioningFailed ->
                        return FailureText(listener, VPSupportedWalletCode.SamsungPayPushProvision)

                    VPTestScenario.SamsungPayProvisioningFailedWithSessionExpired ->
                        return SessionExpiredReplacer(listener, VPSupportedWalletCode.SamsungPayPushProvision)

                        //Click-to-Pay use cases
                    VPTestScenario.ClickToPayAlreadyProvisioned -> return SupportedWalletProvisioner(listener, VPSupportedWalletCode.VCEHPushProvision)

                    // Like the already-provisioned branch above, the click-to-pay scenarios reuse
                    // the same wrapper classes as the wallet scenarios and differ from them only
                    // by the VCEHPushProvision code.
                    VPTestScenario.ClickToPayProvisioningSuccess -> return TestScenarioProvisioningListener(
                        listener,
                        VPSupportedWalletCode.VCEHPushProvision
                    )

                    VPTestScenario.ClickToPayProvisioningFailed ->
                        return FailureText(listener, VPSupportedWalletCode.VCEHPushProvision)

                    VPTestScenario.ClickToPayProvisioningFailedWithSessionExpired ->
                        return SessionExpiredReplacer(listener, VPSupportedWalletCode.VCEHPushProvision)

                    // The inconclusive error case is the only scenario mapped to
                    // WalletProvisioner.
                    VPTestScenario.ClickToPayProvisioningInconclusiveError ->
                        return WalletProvisioner(listener, VPSupportedWalletCode.VCEHPushProvision)

                    VPTestScenario.GetWalletsSuccess -> return SupportedWalletProvider(listener)
                    // These token detail and token status scenarios all get the same wrapper, a
                    // SupportedWalletProvider reporting AlreadyProvisioned, whereas
                    // GetWalletsSuccess above uses the provider without a status argument.
                    VPTestScenario.GetTokenDetailsSuccessful,
                    VPTestScenario.GetTokenDetailsSuccessfulWithSuspendStatus,
                    VPTestScenario.GetTokenDetailsFailedWithFeatureNotFound,
                    VPTestScenario.GetTokenDetailsFailedWithUnsupportedWallet,
                    VPTestScenario.GetTokenDetailsFailedWithTLCMTokenNotFound,
                    VPTestScenario.GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk,
                    VPTestScenario.UpdateTokenStatusSuccessful,
                    VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason,
                    VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists -> return SupportedWalletProvider(
                        listener,
                        VPProvisionStatus.AlreadyProvisioned
                    )
                    // This scenario gets ClickToPayProvisioner with no wallet code, unlike the
                    // other click-to-pay branches, which pass VCEHPushProvision.
                    VPTestScenario.ClickToPayCardProvisionFailedSessionTimeout -> return ClickToPayProvisioner(listener)
                    else -> {
                        // NOOP
                    }
                }
            }
            // Reached for a null scenario or for any scenario without a branch above. The result
            // forwards every callback unchanged, so the app behaves as with no scenario, although
            // a non-null unmatched scenario has still been logged.
            return ForwardingListener(listener)
        }
    }

    /**
     * Each override here is a plain delegation. A subclass that replaces an outcome must send its
     * result through listener, since calling the same method on this from inside its override
     * would re-enter that override and recurse.
     */
    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        listener.cardProvisioningFailure(vppi, e)
    }

    override fun cardProvisioningSuccess(vppi: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) {
        listener.cardProvisioningSuccess(vppi, response)
    }

    override fun initializationFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        listener.initializationFailure(vppi, e)
    }

    override fun initializationSuccess(vppi: VisaPushProvisioningInterface, response: VPInitResponse) {
        listener.initializationSuccess(vppi, response)
    }

    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        listener.supportedWalletFailure(vppi, e)
    }

    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        listener.supportedWalletSuccess(vppi, response)
    }
}
