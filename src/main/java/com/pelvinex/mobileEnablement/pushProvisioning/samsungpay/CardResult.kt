/*
 * Mutable holder for the outcome of a Samsung Pay card call: a result code, text data, a card list
 * or single Card, a wallet Bundle and any exception.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import android.os.Bundle
import app.strings.StringDecoder
import com.samsung.android.sdk.samsungpay.v2.card.Card

data class CardResult(
    var resultCode: Int? = -1,
    var data: String? = null,
    var cards: List<Card>? = ArrayList<Card>(),
    var walletData: Bundle? = null,
    var card: Card? = null,
    @JvmField var exception: Exception? = null
) {
    /**
     * Label text comes partly from decoded strings, while cards and walletData print through their
     * own toString.
     */
    override fun toString(): String =
        StringDecoder.decodeStringSecure("21426") + resultCode + ", data=" + data +
            StringDecoder.decodeStringSecure("21427") + cards + ", walletData=" + walletData +
            StringDecoder.decodeStringSecure("21428") + card + ", exception=" + exception +
            StringDecoder.decodeStringSecure("21429")
}
