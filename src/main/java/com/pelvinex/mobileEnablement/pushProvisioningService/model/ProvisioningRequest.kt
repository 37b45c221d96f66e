package com.pelvinex.mobileEnablement.pushProvisioningService.model

/**
 * The confirmation of one provisioning outcome that the SDK sends to the server: the wallet's token
 * reference or, without one, the card reference, the event, and the session's key and payload.
 */
data class ProvisioningRequest(
    val tokenRefId: String? = null,
    val eventType: String,
    val cardReference: CardReference? = null,
    val key: String,
    val encPayload: String? = null
)

/** The reference a wallet gave the card. */
data class CardReference(val reference: String)
