package com.pelvinex.mobileEnablement.pushProvisioningService.model

/**
 * What a wallet on this device knows of the card's token: its account id in the wallet, the
 * token's last four digits, and the wallet's status code.
 */
data class ProvisionDetailsResponse(
    val clientWalletAccountId: String? = null,
    val tokenLast4: String? = null,
    val status: Int? = null
)
