package com.pelvinex.mobileEnablement.pushProvisioning.provider

import android.content.Context
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.card.CardManager

/**
 * The Samsung wallet's settings for the card: its partner ids, the card key, the wallet's codes for
 * card types and brands, and the wallet SDK objects built from them.
 */
interface ConfirmationHandler {
    fun getPartnerIds(): CardModel.CardDetails2

    fun storePartnerIds(partnerIds: CardModel.CardDetails2)

    fun getCardKey(): String

    fun setCardKey(key: String)

    fun getCardTypeCode(cardType: String): String

    fun getCardBrandCode(type: String): String

    fun createCardManager(context: Context): CardManager

    fun createSamsungPay(context: Context): SamsungPay
}
