package com.alvetec.rdcframework.api

import java.util.ArrayList

/**
 * This struct represents an item to be deposited.
 *
 */
class RDCDepositItem {
    /**
     * This field represents the account number of the account the item will be drawn against.
     */
    var micrAccount: String? = null

    /**
     * This field represents the trancode of the item
     */
    var micrTrancode: String? = null

    /**
     * This field represents the routing number of the bank the item will be drawn against.
     */
    var micrRouting: String? = null

    /**
     * This represents the aux on us value of the item
     */
    var micrAuxOnUs: String? = null

    /**
     * This value is the standard MICR value of "field 4"
     */
    var micrField4: String? = null

    /**
     * The dollar amount of the item.
     */
    var amount = 0.0

    /**
     * The black and white image of the front side of the item.
     */
    var imageFrontBW: ByteArray? = null

    /**
     * The color image of the front side of the item.
     */
    var imageFrontColor: ByteArray? = null

    /**
     * The processing results for the front side of this item.
     */
    var resultsFront = ArrayList<String>()

    /**
     * The processing results for the back side of this item.
     */
    var resultsBack = ArrayList<String>()
}
