/*
 * Bundles an error type, a correlation id and an optional network error into one value with its
 * own string output.
 */
package com.pelvinex.mobileEnablement.inAppCore

import app.strings.StringDecoder
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

data class VICError(
    val errorType: VICErrorType,
    val correlationId: String,
    val networkError: NetworkError?
) {
    override fun toString(): String {
        // A null networkError prints as the text null rather than throwing.
        return StringDecoder.decodeStringSecure("19308") + errorType.toString() +
                ", correlationId=" + correlationId.toString() + StringDecoder.decodeStringSecure("19309") +
                networkError.toString() + ")"
    }
}
