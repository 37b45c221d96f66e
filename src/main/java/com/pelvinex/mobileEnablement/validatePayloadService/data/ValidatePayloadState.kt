/*
 * Models the outcome of a payload validation as one of three cases: a value, a NetworkError or
 * nothing, so callers can branch exhaustively with when.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.data

import com.pelvinex.mobileFoundation.dataProvider.NetworkError

sealed class ValidatePayloadState<T> {

    class Success<T>(val success: T) : ValidatePayloadState<T>()

    class Failed<T>(val error: NetworkError) : ValidatePayloadState<T>()

    /**
     * Empty is a class rather than an object, so each empty() call builds a new instance; test
     * with is, not identity.
     */
    class Empty<T> : ValidatePayloadState<T>()

    companion object {
        fun <T> empty(): Empty<T> = Empty()

        fun <T> failed(e: NetworkError): Failed<T> = Failed(e)

        fun <T> success(o: T): Success<T> = Success(o)
    }
}
