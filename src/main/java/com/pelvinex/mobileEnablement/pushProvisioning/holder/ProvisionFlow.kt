package com.pelvinex.mobileEnablement.pushProvisioning.holder

import android.app.Activity
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel

/**
 * What the provisioning flows ask of a wallet for one card: its state there, and the wallet screens
 * that add, show or verify the card.
 */
interface ProvisionFlow {
    suspend fun fetchDeviceData(): String?

    suspend fun fetchCardToken(): String?

    suspend fun fetchProvisionStatus(): CardModel.DeviceResult

    suspend fun fetchTokenStatus(): VPDeviceTokenStatus

    suspend fun fetchEncryptedPayloadResult(): String?

    fun startProvisioning(activity: Activity, totalCardCount: Int, opcClientId: String, cardBrand: CardModel.CardBrand, userEmail: String)

    fun showCardInWallet(activity: Activity, cardToken: String, cardBrand: CardModel.CardBrand, totalCards: Int)

    fun openWalletPage(activity: Activity, requestCode: Int)

    fun startEncryptedProvisioning(
        activity: Activity,
        requestCode: Int,
        encryptedPayload: ByteArray,
        address: CardModel.AddressInfo,
        publicKeyFingerprint: String,
        cardBrand: CardModel.CardBrand
    )
}
