/*
 * Builds the list of wallets a card can be pushed to by sending the TSP token and Samsung Pay
 * bundles to the Android wallets service, then mapping each returned entry by its channel name.
 * Google and Samsung entries go through addSupportedWallet, which takes the status from that
 * provider's DeviceResult when there is one and otherwise resolves it from the entry's raw status.
 * VCEH entries are built directly, with their status from parseProvisionStatus. The returned pair
 * carries a NetworkError only when the service call fails; otherwise the error slot is null.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.apps.AndroidWalletsService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.Analytics
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import app.strings.StringUtil2

/**
 * Fetches supported wallets and their provision status for a given card.
 */
internal class SupportedWalletFetcher : Analytics {
    /**
     * Fetches the list of supported wallets for the current card and resolves provisioning status.
     *
     * @param tspToken TSP SDK token reference
     * @param samsungPayTokens List of Samsung Pay tokens
     * @param googleProvisioner Google provisioner implementation
     * @param samsungPayProvisioner Samsung provisioner implementation
     * @param cardModel Current card details model
     * @return Pair containing list of supported wallets and optional network error
     */
    override suspend fun fetchSupportedWallets(
        tspToken: String,
        samsungPayTokens: List<CardModel.SamsungPayBundle>,
        googleProvisioner: CardProvisioner?,
        samsungPayProvisioner: SamsungPayProvisioner?,
        cardModel: CardModel.CardDetails
    ): Pair<List<VPSupportedWallet>, NetworkError?> {
        // The query carries both the TSP token and every Samsung Pay bundle in one request, so a
        // single call covers all channels.
        val tokenBasedDevices = CardModel.WalletQuery(tspToken, samsungPayTokens)
        val vpSupportedWalletList = mutableListOf<VPSupportedWallet>()
        val service = ServiceFactory.createService(ServiceType.ANDROID_WALLETS)
        val response = (service!! as AndroidWalletsService)
                            .fetchWallets(tokenBasedDevices)
        // Success fills the list, Failure returns early with the error, and SuccessEmpty falls
        // through to the normal return with nothing added.
        when (response) {
            is NetworkResult.Success -> {
                response.result.wallets.forEach {
                    // Channels are compared with the exact enum constant names, so an entry whose
                    // channel matches none of the three adds nothing to the list.
                    when (it.channel) {
                        CardModel.PaymentProvider.GOOGLE.name -> {
                            // The provisioner is asked for its status only when the raw status
                            // passes isMatching; a null provisioner also gives a null
                            // DeviceResult, so the status then comes from the raw entry.
                            if (ProvisionStatusChecker.isMatching(it.status)) {
                                addSupportedWallet(
                                    it,
                                    VPSupportedWalletCode.GooglePayPushProvision,
                                    googleProvisioner?.fetchProvisionStatus(),
                                    vpSupportedWalletList
                                )
                            } else {
                                // Passing null here makes addSupportedWallet resolve the status
                                // from the raw entry, with no reason and no device list.
                                addSupportedWallet(
                                    it,
                                    VPSupportedWalletCode.GooglePayPushProvision,
                                    null,
                                    vpSupportedWalletList
                                )
                            }
                        }

                        CardModel.PaymentProvider.SAMSUNG.name -> {
                            if (ProvisionStatusChecker.isMatching(it.status)) {
                                addSupportedWallet(
                                    it,
                                    VPSupportedWalletCode.SamsungPayPushProvision,
                                    samsungPayProvisioner?.fetchProvisionStatus(),
                                    vpSupportedWalletList
                                )
                            } else {
                                addSupportedWallet(
                                    it,
                                    VPSupportedWalletCode.SamsungPayPushProvision,
                                    null,
                                    vpSupportedWalletList
                                )
                            }
                        }
                        // Unlike Google and Samsung, VCEH entries never query a provisioner, and
                        // their status comes from parseProvisionStatus instead of
                        // addSupportedWallet.
                        CardModel.PaymentProvider.VCEH.name -> {

                            vpSupportedWalletList.add(
                                VPSupportedWallet(
                                    VPSupportedWalletCode.VCEHPushProvision,
                                    parseProvisionStatus(it.status),
                                    it.tokenRequestor,
                                    VPReason(StringUtil2.lookup("")),
                                    it.category,
                                    it.tokenRequestorLogo
                                )
                            )
                        }
                    }
                }
            }

            is NetworkResult.Failure -> {
                // Nothing is added before this branch, so a failure always returns an empty list
                // together with the error.
                return Pair(vpSupportedWalletList, response.error)
            }

            // An empty answer lists no wallet.
            is NetworkResult.SuccessEmpty -> Unit
        }
        return Pair(vpSupportedWalletList, null)
    }


    /**
     * Adds a supported wallet, resolving the final provision status.
     *
     * It prefers status from DeviceResult if available,
     * otherwise falls back to resolving from the wallet response.
     */
    private fun addSupportedWallet(
        item: CardModel.WalletEntry,
        code: VPSupportedWalletCode,
        deviceResult: CardModel.DeviceResult?,
        list: MutableList<VPSupportedWallet>
    ) {
        // When there is no DeviceResult, or it has no reason, the fallback string is used instead.
        val reason = deviceResult?.reason ?: ""
        // A non-null DeviceResult status always wins; for example, a null deviceResult makes the
        // status resolveProvisionStatus(item.status), even when that raw status did not pass
        // isMatching.
        val status =
            deviceResult?.status ?: ProvisionStatusChecker.resolveProvisionStatus(item.status)
        // The single device is wrapped in a one-element list; the list stays null when there is no
        // DeviceResult or it has no device.
        val deviceList = deviceResult?.device?.let { listOf(it) }

        // The default flag is derived from the resolved status, so it is true only for
        // AlreadyProvisionedAndSetAsDefault, whichever source supplied that status.
        list.add(
            VPSupportedWallet(
                code,
                status,
                item.tokenRequestor,
                VPReason(reason),
                item.category,
                item.tokenRequestorLogo,
                status == VPProvisionStatus.AlreadyProvisionedAndSetAsDefault,
                deviceList
            )
        )
    }

    /**
     * Parses a raw provisioning status string into a known status.
     * Falls back to "NotAvailable" if unmatched.
     */
    private fun parseProvisionStatus(statusString: String): VPProvisionStatus {
        // Only statuses that pass isMatching reach resolveProvisionStatus; any other string,
        // including an unknown one, becomes NotAvailable.
        if (ProvisionStatusChecker.isMatching(statusString)) return ProvisionStatusChecker.resolveProvisionStatus(
            statusString
        )
        return VPProvisionStatus.NotAvailable
    }

}
