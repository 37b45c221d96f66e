package com.pelvinex.mobileEnablement.pushProvisioningService.model

/**
 * Asks the server to encrypt the card's payload for one wallet on this device.
 */
data class EncryptPayloadRequest(
    val encPayload: String,
    val deviceId: String,
    val walletId: String,
    val payload: String
)
