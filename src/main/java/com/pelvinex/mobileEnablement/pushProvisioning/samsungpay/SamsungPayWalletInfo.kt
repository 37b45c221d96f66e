/*
 * Mutable record of a Samsung Pay wallet's provisioning status, with wallet, device and card ids
 * and a numeric status; only provisionStatus must be supplied.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus

data class SamsungPayWalletInfo(
    var provisionStatus: VPProvisionStatus,
    var walletId: String? = StringDecoder.decodeStringSecure("21487"),
    var deviceId: String? = StringDecoder.decodeStringSecure("21487"),
    var cardId: String? = StringDecoder.decodeStringSecure("21487"),
    var status: Int? = -1
) {
    /**
     * Mixes literal and decoded label pieces.
     */
    override fun toString(): String =
        "SamsungPayWalletInfo(provisionStatus=" + provisionStatus + StringDecoder.decodeStringSecure("21488") +
            walletId + ", deviceId=" + deviceId + StringDecoder.decodeStringSecure("21489") + cardId +
            ", status=" + status + StringDecoder.decodeStringSecure("21490")
}
