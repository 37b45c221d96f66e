/*
 * Implements ActivityHost by passing each request to the CardProvisioner, with the held Activity
 * always as the first argument. pushData starts encrypted provisioning and requestAction starts
 * plain provisioning. closeScreen opens the wallet page, and showError shows a card in the wallet.
 * The class keeps no state beyond its two constructor references.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.activityhost

import android.app.Activity
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.AddressInfo
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.CardBrand

class ActivityLauncher(
    private val activity: Activity,
    private val callbacks: CardProvisioner
) : ActivityHost {

    override fun pushData(
        requestID: ByteArray,
        addressInfo: AddressInfo,
        cardReferenceID: String,
        primaryAccountNumberSuffix: CardBrand
    ) {
        // After the activity and the integer 1000, the four parameters are passed on unchanged and
        // in declared order.
        callbacks.startEncryptedProvisioning(
            activity,
            1000,
            requestID,
            addressInfo,
            cardReferenceID,
            primaryAccountNumberSuffix
        )
    }

    override fun requestAction(
        cardReferenceID: String,
        primaryAccountNumberSuffix: CardBrand,
        action: String
    ) {
        callbacks.startProvisioning(
            activity,
            1003,
            cardReferenceID,
            primaryAccountNumberSuffix,
            action
        )
    }

    override fun closeScreen() {
        callbacks.openWalletPage(activity, 1001)
    }

    override fun showError(
        requestID: String,
        addressInfo: CardBrand,
        cardReferenceID: Int
    ) {
        // This is the only call without a fixed integer code, and its arguments keep their
        // declared order.
        callbacks.showCardInWallet(
            activity,
            requestID,
            addressInfo,
            cardReferenceID
        )
    }
}
