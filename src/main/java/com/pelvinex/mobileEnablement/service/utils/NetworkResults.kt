/*
 * Unwraps a NetworkResult, turning Failure into NetworkErrorException with its error and
 * SuccessEmpty into one with NetworkError.Unknown.
 */
package com.pelvinex.mobileEnablement.service.utils

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

fun <T> NetworkResult<T>.requireSuccess(): NetworkResult.Success<T> {
    return when (this) {
        is NetworkResult.Success -> this
        is NetworkResult.Failure -> throw NetworkErrorException(error)
        is NetworkResult.SuccessEmpty -> throw NetworkErrorException(NetworkError.Unknown())
    }
}

/**
 * Goes through requireSuccess, so it throws in the same two cases.
 */
fun <T> NetworkResult<T>.getOrThrow(): T =
    requireSuccess().result
