package com.pelvinex.mobileEnablement.pushProvisioning.wallets

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/**
 * Finds the wallets that take a card, from what the wallets on this device report of it.
 */
interface Analytics {
    suspend fun fetchSupportedWallets(
        tspToken: String,
        samsungPayTokens: List<CardModel.SamsungPayBundle>,
        googleProvisioner: CardProvisioner?,
        samsungPayProvisioner: SamsungPayProvisioner?,
        cardModel: CardModel.CardDetails
    ): Pair<List<VPSupportedWallet>, NetworkError?>
}
