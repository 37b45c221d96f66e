package com.pelvinex.mobileEnablement.pushProvisioning.activityhost

import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.AddressInfo
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardBrand

/**
 * What a provisioning screen asks of the wallet that hosts it: push the card, open the wallet's screens, and
 * the wallet app's update and activation pages. A host does what its wallet offers; the rest does nothing.
 */
interface ActivityHost {
    fun pushData(requestID: ByteArray, addressInfo: AddressInfo, cardReferenceID: String, primaryAccountNumberSuffix: CardBrand) {}

    fun requestAction(cardReferenceID: String, primaryAccountNumberSuffix: CardBrand, action: String) {}

    fun closeScreen() {}

    fun showError(requestID: String, addressInfo: CardBrand, cardReferenceID: Int) {}

    fun release() {}

    fun refresh() {}
}
