package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import android.content.Context
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.card.CardManager

/**
 * The Samsung wallet on this device as the provisioning flows see it for one card: whether the wallet is
 * ready, its ids, and adding the card. The wallet calls go through [manager], built on the card's
 * partner settings.
 */
class SamsungPayProvisioner(
    private val context: Context,
    private val card: CardModel.CardDetails,
    partnerIds: CardModel.CardDetails2,
    private val manager: SamsungPayManager
) {
    /** The card the wallet added, or the wallet's error. */
    data class AddedCard(val cardId: String?, val errorMessage: String?)

    /** Where the wallet app stands: ready, not set up, or not on this device. */
    suspend fun resolveProvisionStatus(): CardModel.DeviceResult {
        val result = manager.getStatus(context)
        val status = when (result.resultCode) {
            SamsungPay.SPAY_READY -> VPProvisionStatus.ReadyToProvision
            SamsungPay.SPAY_NOT_READY -> VPProvisionStatus.WalletSetupNotCompleted
            else -> VPProvisionStatus.NotAvailable
        }
        return CardModel.DeviceResult(status, result.data.orEmpty())
    }

    /** The card's status in the wallet: the wallet's own status, as the card can be added once it is ready. */
    suspend fun fetchProvisionStatus(): CardModel.DeviceResult = resolveProvisionStatus()

    suspend fun checkAvailability(): Boolean = resolveProvisionStatus().status != VPProvisionStatus.NotAvailable

    /** The wallet's and the device's ids, or the wallet's error code. */
    suspend fun getWalletInfo(): SamsungPayWalletInfo? {
        val result = manager.getWalletInfo(context)
        val data = result.walletData
            ?: return SamsungPayWalletInfo(VPProvisionStatus.NotAvailable, null, null, null, result.resultCode)
        return SamsungPayWalletInfo(
            VPProvisionStatus.ReadyToProvision,
            data.getString(SamsungPay.WALLET_USER_ID),
            data.getString(SamsungPay.DEVICE_ID),
            null,
            null
        )
    }

    suspend fun fetchWalletInfo(): SamsungPayWalletInfo? = getWalletInfo()

    suspend fun addCard(token: String, cardType: String, cardBrand: String): AddedCard {
        val result = manager.addCard(token, cardType, cardBrand, context)
        return AddedCard(result.card?.cardId, result.data)
    }

    /** The card's last four digits when a wallet card's funding number ends in them, with the wallet's status. */
    suspend fun fetchTokenStatus(): StatusInfo? {
        val result = manager.getAllCards(context)
        val cards = result.cards ?: return StatusInfo(null, result.resultCode)
        val held = cards.any { it.cardInfo?.getString(CardManager.EXTRA_LAST4_FPAN) == card.last4digits }
        return StatusInfo(if (held) card.last4digits else null, result.resultCode)
    }

    /** Opens the wallet app's update page. */
    fun registerCallbacks() = manager.goToUpdatePage(context)

    /** Opens the wallet app's activation page. */
    fun unregisterCallbacks() = manager.activate(context)
}
