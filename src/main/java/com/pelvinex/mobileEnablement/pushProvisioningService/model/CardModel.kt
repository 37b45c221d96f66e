package com.pelvinex.mobileEnablement.pushProvisioningService.model

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice

/**
 * The card, wallet and provisioning shapes that the push provisioning services send and receive.
 */
object CardModel {

    /** The card as the wallets see it: its last four digits and brand, and the payload it came in. */
    data class CardDetails(val last4digits: String, val cardBrand: CardBrand, val encPayload: String = "") {
        constructor(cardBrand: CardBrand, last4: String, encPayload: String) : this(last4, cardBrand, encPayload)
    }

    /** The Samsung wallet's partner ids for this card. */
    data class CardDetails2(
        var samsungPayServiceId: String? = null,
        var samsungPayTspIssuerName: String? = null
    )

    enum class CardBrand { VISA, MASTER_CARD }

    enum class CardType { CREDIT, DEBIT, PREPAID }

    enum class PaymentProvider { GOOGLE, SAMSUNG, VCEH }

    /** How a wallet takes a card; category is the value the wallet list names it by. */
    enum class ProvisionFlow(val category: String) {
        WALLET_CATEGORY_PAYS("PAYS"),
        WALLET_CATEGORY_SYNC_FLOW("SYNC"),
        WALLET_CATEGORY_ASYNC_FLOW("ASYNC"),
        DEFAULT_CATEGORY("")
    }

    data class AddressInfo(
        val addressLine1: String? = null,
        val addressLine2: String? = null,
        val stateProvinceCode: String? = null,
        val city: String? = null,
        val phoneNumber: String? = null,
        val postalCode: String? = null,
        val countryCode: String? = null
    )

    /** The wallet-list request: the phone wallet's token and the Samsung wallet's payloads. */
    data class WalletQuery(val tspToken: String, val bundles: List<SamsungPayBundle>)

    data class SamsungPayBundle(
        val provider: String,
        val provisioningRequestPayload: String,
        val encryptedPayload: String
    )

    /** One wallet of the wallet list. */
    data class WalletEntry(
        val channel: String,
        val status: String,
        val tokenRequestor: String,
        val category: String,
        val tokenRequestorLogo: String?
    )

    data class WalletList(val wallets: List<WalletEntry>)

    /** Where the card stands in a wallet on this device. */
    data class DeviceResult(
        val status: VPProvisionStatus,
        val message: String,
        val supportedDevice: VPSupportedDevice? = null
    ) {
        val reason: String get() = message
        val device: VPSupportedDevice? get() = supportedDevice
    }

    data class ProvisionRequest(val encPayload: String, val walletName: String)

    data class ProvisionRequest2(
        val provisionId: String,
        val walletName: String,
        val eventType: String,
        val encPayload: String
    )

    data class ProvisionResponse(val provisionId: String, val status: String)

    data class ProvisionUrlResponse(val url: String)

    data class EncryptPayloadResponse(val token: String, val cardType: String, val cardBrand: String)
}
