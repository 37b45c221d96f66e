/*
 * Serializable service error made of an HTTP status, a message, a reason, correlation and request
 * ids, and a list of ErrorMessageItem entries; equality, hashing and text cover all six fields.
 */
package com.pelvinex.mobileEnablement.pushProvisioningService.model

import app.strings.StringUtil2
import java.io.Serializable

class ServiceError : Serializable {

    /**
     * The four lateinit strings must each be assigned before equals, hashCode or toString run, or
     * these methods throw UninitializedPropertyAccessException.
     */
    lateinit var httpStatus: String

    lateinit var message: String

    /**
     * reason and errorMessages have private setters, so outside code only reads them; a null value
     * counts as 0 in the hash.
     */
    var reason: String? = null
        private set

    lateinit var correlationId: String

    lateinit var requestId: String

    var errorMessages: List<ErrorMessageItem>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceError) return false

        if (httpStatus != other.httpStatus) return false
        if (message != other.message) return false
        if (reason != other.reason) return false
        if (correlationId != other.correlationId) return false
        if (requestId != other.requestId) return false
        // List equality compares the items in order through ErrorMessageItem.equals, so each
        // item's location must also be initialised.
        if (errorMessages != other.errorMessages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = httpStatus.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + correlationId.hashCode()
        result = 31 * result + requestId.hashCode()
        result = 31 * result + (errorMessages?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "${StringUtil2.getString("21116")}$httpStatus, message=$message${StringUtil2.getString("21117")}$reason, correlationId=$correlationId${StringUtil2.getString("21118")}$requestId, errorMessages=$errorMessages${StringUtil2.getString("21119")}"
    }
}
