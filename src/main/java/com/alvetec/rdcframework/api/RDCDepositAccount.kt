package com.alvetec.rdcframework.api

import app.strings.StringDecoder

/**
 * This struct represents a single account that can receive RDC deposits.
 *
 */
class RDCDepositAccount {
    /**
     * Should be the first and last name of the currently authenticated user
     */
    var userName: String = ""

    /**
     * Should be the e-mail address for the currently authenticated user
     */
    var userEmail: String = ""

    /**
     * The identifying information for an end user device.
     */
    var requestor: String = ""

    /**
     * The bank route number this account represents
     */
    var routing: String = ""

    /**
     * The member number. isValid requires it to be non-empty, together with the account number, so
     * an account with an empty member is never valid, whatever the other fields hold.
     */
    var member: String = ""

    /**
     * The account number to which the deposit should be applied.
     */
    var account: String = ""

    /**
     * The account type
     */
    var accountType: RDCAccountTypes = RDCAccountTypes.SAVINGS

    /**
     * The human readable name for the above account number.
     */
    var accountTitle: String = ""

    /**
     * A timestamp value
     */
    var timestamp: Long = 0

    /**
     * The tracking session identifier that is associated with this account
     */
    var session: String = ""

    /**
     * The message authentication code for this account
     */
    var MAC: String = ""

    /**
     * Optional, and isValid never checks it, so an account with a null profile can still be valid.
     * When unset, debugDescription prints it as the text null rather than leaving the line out.
     */
    var profile: String? = null

    // ---------------------------------------------------------------
    /**
     * Produces a `String` that contains a human-readable representation of this object.
     *
     * - returns: A `String` containing a human-readable representation of this object.
     */
    fun debugDescription(): String =
        (StringDecoder.getString("17403") + userName + "\n            * userEmail: " + userEmail +
            StringDecoder.getString("17404") + requestor + "\n            * routing: " + routing +
            StringDecoder.getString("17405") + member + "\n            * account: " + account +
            StringDecoder.getString("17406") + accountType + "\n            * accountTitle: " + accountTitle +
            StringDecoder.getString("17407") + timestamp + "\n            * session: " + session +
            StringDecoder.getString("17408") + MAC + "\n            * profile: " + profile +
            StringDecoder.getString("17409")).trimIndent()

    // ---------------------------------------------------------------
    /**
     * Test whether or not the required fields of this deposit account are filled in.
     *
     * - returns: true if we are a valid deposit account, otherwise false
     */
    val isValid: Boolean get() =
        MAC.isNotEmpty()
            && requestor.isNotEmpty()
            && routing.length == 9
            && session.isNotEmpty()
            && timestamp > 0
            && member.isNotEmpty()
            && account.isNotEmpty()
}
