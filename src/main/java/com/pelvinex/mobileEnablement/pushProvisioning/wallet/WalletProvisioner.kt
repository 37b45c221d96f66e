/*
 * Wraps a push-provisioning listener and rewrites what it hears for one wallet code.
 * Supported-wallet callbacks, success or failure, are answered with a single ReadyToProvision
 * entry for that wallet. A line is printed first when the upstream status differed.
 * Card-provisioning callbacks, success or failure, print an UnknownErrorOccured line and block the
 * calling thread for about twelve seconds. They then report a WalletProvisioningInconclusive
 * failure to the wrapped listener. Printed lines are prefixed with walletTag and codeToTag.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.ProvisionResponse
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

internal class WalletProvisioner (listener: VisaPushProvisioningListener, code: VPSupportedWalletCode): ForwardingListener(listener, code) {

    /**
     * Picks the name of the test scenario that matches the wallet code; any other code gets an
     * empty tag.
     */
    private val walletTag: String =
        when (code) {
            VPSupportedWalletCode.GooglePayPushProvision -> "${VPTestScenario.GooglePayCardProvisioningFailed.name}"
            VPSupportedWalletCode.SamsungPayPushProvision -> "${VPTestScenario.SamsungPayCardProvisioningFailed.name}"
            VPSupportedWalletCode.VCEHPushProvision -> "${VPTestScenario.ClickToPayProvisioningFailed.name}"
            else -> ""
        }

    private fun reportSupportedWallet(vppi: VisaPushProvisioningInterface) {

        val wallets: MutableList<VPSupportedWallet> = mutableListOf()

        // The list holds exactly one wallet, the one this wrapper was built for, so the listener
        // never sees the upstream status or any other wallets.
        wallets.add(
            VPSupportedWallet(
                walletCode,
                VPProvisionStatus.ReadyToProvision,
                resolveWalletName(),
                VPReason(""),
                ""))

        listener.supportedWalletSuccess(vppi, VPSupportedWalletResponse(wallets))
    }

    private fun resolveWalletName(): String {
        return when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> ""

            VPSupportedWalletCode.SamsungPayPushProvision -> ""

            VPSupportedWalletCode.VCEHPushProvision -> ""
        }
    }

    private fun sendProvisioningRequest(vppi: VisaPushProvisioningInterface) {

        val success = NetworkResult.Success(
            200,
            Headers.of(
                "", ""),
            ProvisionResponse(
                "",
                ""))
        // Blocks for one second per round, twelve rounds, before reporting the outcome.
        for (attempt in 1 until 13) {
            // runBlocking blocks the thread that delivered the callback, so the callback does not
            // return until every round has finished.
            runBlocking {
                delay(1000L)
                success
            }
        }
        // Reached unconditionally after the loop, so the provisioning outcome reported here is
        // always inconclusive.
        reportProvisioningInconclusive(vppi)
    }

    private fun reportProvisioningInconclusive(vppi: VisaPushProvisioningInterface) {
        // Goes to the wrapped listener, not to this class's own override, and leaves the last
        // detail field empty.
        listener.cardProvisioningFailure(vppi, VPError(
            VPErrorType.WalletProvisioningInconclusive,
            VPErrorType.WalletProvisioningInconclusive.code,
            VPErrorType.WalletProvisioningInconclusive.description,
            ""))
    }

    private fun codeToTag(code: VPSupportedWalletCode): String {
        return when (code) {
            VPSupportedWalletCode.GooglePayPushProvision -> ""

            VPSupportedWalletCode.SamsungPayPushProvision -> ""

            VPSupportedWalletCode.VCEHPushProvision ->  ""
        }
    }

    override fun cardProvisioningSuccess(vppi: VisaPushProvisioningInterface, result: VPCardProvisioningResponse) {
        val codeTag = codeToTag(walletCode)
        // Inside run, code and description resolve to UnknownErrorOccured's members, because the
        // constructor parameter code is not a property.
        VPErrorType.UnknownErrorOccured.run {
            WalletCodeNames.printLine("$walletTag${""}$codeTag${""}$codeTag $code $description")
        }
        // Success and failure both end here, so the wrapped listener gets the same inconclusive
        // failure either way.
        sendProvisioningRequest(vppi)
    }

    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, result: VPError) {
        val codeTag = codeToTag(walletCode)
        VPErrorType.UnknownErrorOccured.run {
            WalletCodeNames.printLine("$walletTag${""}$codeTag${""}$codeTag $code $description")
        }
        sendProvisioningRequest(vppi)
    }

    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, result: VPSupportedWalletResponse) {
        // Only the first wallet matching walletCode is checked, and break stops the scan after it.
        // A differing status is printed as the found status name followed by ReadyToProvision.
        for (vpSupportedWallet in result.wallets) {
            if (vpSupportedWallet.code != walletCode) continue
            val codeTag = codeToTag(walletCode)
            if (vpSupportedWallet.status != VPProvisionStatus.ReadyToProvision) {

                val name1 = vpSupportedWallet.status.name
                val name2 = VPProvisionStatus.ReadyToProvision.name
                WalletCodeNames.printLine("$walletTag${""}$codeTag $name1${""}$codeTag $name2")
            }
            break
        }
        // Runs whether or not a match was found and whatever its status was.
        reportSupportedWallet(vppi)
    }

    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, result: VPError) {
        codeToTag(walletCode)
        result.code
        result.description
        VPProvisionStatus.ReadyToProvision.name

        // An upstream failure is turned into a ReadyToProvision success for the wrapped listener.
        reportSupportedWallet(vppi)
    }
}
