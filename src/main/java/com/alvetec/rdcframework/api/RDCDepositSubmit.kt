package com.alvetec.rdcframework.api

import java.util.ArrayList

/**
 * A deposit submission: the target account and the items deposited.
 *
 */
class RDCDepositSubmit {
    /**
     * The member number for this deposit.
     */
    var member: String = ""

    /**
     * The account number for this deposit.
     */
    var account: String = ""

    /**
     * The total currency value of this scan batch
     */
    var amount: Double = 0.0

    /**
     * The items of this scan batch
     */
    var items: ArrayList<RDCDepositItem> = ArrayList()
}
