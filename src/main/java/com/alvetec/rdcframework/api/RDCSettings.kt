package com.alvetec.rdcframework.api

import app.strings.StringDecoder
import java.util.Date

/**
 * An object of this struct is used to configure the RDC system.
 *
 * - Note that the `certificatePins` and `certificatePinExpiry` values are optional settings used for certificate
 * pinning.
 *
 */
class RDCSettings {
    /**
     * Set to `true` if test mode is required.
     */
    var testMode = true

    /**
     * Set to true to receive additional debugging info.
     */
    var debugMode = false

    /**
     * This is the URL that the RDC client should talk to. Note it defaults to the test server.
     */
    var serverURL = "https://test.server.example"

    /**
     * This is the title of the screen during scanning.
     */
    var title: String? = null

    /**
     * This setting causes the RDC capture flow to assume single item operations.
     */
    var singleItemMode = false

    /**
     * This setting overrides the default behavior to always display the deposit limit.
     */
    var showDepositLimitAlways = false

    /**
     * This setting determines whether usability warnings should be shown during each endorsement cycle.
     */
    var enableEndorsementUsabilityWarnings = true

    /**
     * This setting, which defaults to true, forces an enlarged camera instructions screen to display.
     */
    var alwaysShowCameraInstructions = true

    /**
     * This setting, which defaults to true, determines whether a deposit account is selected automatically.
     */
    var autoSelectAccount = true

    /**
     * This is the collection of certificate digests used for certificate pinning.
     */
    var certificatePins: Array<String>? = null

    /**
     * This is the expiration date beyond which certificate pinning will no longer be enforced.
     */
    var certificatePinExpiry: Date? = null

    /**
     * Builds a multi-line summary of these settings for debugging. Each value follows a label
     * taken either from a StringDecoder lookup or from a literal, so a value moved out of order
     * ends up beside the wrong label. An unset certificatePinExpiry or certificatePins prints as
     * the text null. trimIndent then strips the shared leading spaces from each line, so the
     * twelve-space indentation in the literals does not reach the output.
     */
    fun debugDescription(): String =
        (StringDecoder.getString("18018") + testMode + "\n            * debugMode: " + debugMode +
            StringDecoder.getString("18019") + serverURL + "\n            * singleItemMode: " + singleItemMode +
            StringDecoder.getString("18020") + showDepositLimitAlways +
            "\n            * enableEndorsementUsabilityWarnings: " + enableEndorsementUsabilityWarnings +
            StringDecoder.getString("18021") + alwaysShowCameraInstructions + "\n            * autoSelectAccount: " +
            autoSelectAccount + StringDecoder.getString("18022") + certificatePins?.contentToString() +
            "\n            * certificatePinExpiry: " + certificatePinExpiry + StringDecoder.getString("18023")).trimIndent()
}
