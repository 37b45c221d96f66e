package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/**
 * Test scenario: the wallet is not set up for the card's BIN; the wallets are reported as for the other scenario
 * listeners built on BaseProvisioningListener.
 */
internal class BinNotSetupProvisioner(
    listener: VisaPushProvisioningListener,
    code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : BaseProvisioningListener(listener, code) {

    override val walletLabel: String =
        (if (code == VPSupportedWalletCode.SamsungPayPushProvision) VPTestScenario.SamsungPayNotSetupForBin
        else VPTestScenario.GooglePayNotSetupForBin).name
}
