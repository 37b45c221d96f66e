package com.pelvinex.mobileFoundation.dataProvider

/**
 * Sealed class representing the result of a network call, where [T] is the parsed success return value.
 * use the helper methods [onSuccess] or [onSuccessEmpty] for handling success responses
 * and use the [onError] helper method for handling failure responses
 * @property NetworkResult.Success Represents a successful network response
 * @property NetworkResult.SuccessEmpty Represents a successful network response, but no actual data
 * @property NetworkResult.Failure Represents a failure network response
 */
sealed class NetworkResult<out T : Any?> {
    class Success<out T>(
        val statusCode: Int,
        val headers: Headers,
        val result: T
    ) : NetworkResult<T>()

    class SuccessEmpty<out T>(
        val statusCode: Int,
        val headers: Headers
    ) : NetworkResult<T>()

    class Failure<out T>(
        val error: NetworkError
    ) : NetworkResult<T>()

    companion object

    /**
     * Maps a success return value from one type to another.
     *
     * @param transform The transformation function used to map the return value to the new type.
     * @return The updated [NetworkResult] with the transformed success return value.
     */
    inline fun <R : Any?> map(transform: (T) -> R): NetworkResult<R> {
        return when (this) {
            is Success -> {
                Success(this.statusCode, this.headers, transform(this.result))
            }
            is SuccessEmpty -> {
                SuccessEmpty(this.statusCode, this.headers)
            }
            is Failure -> {
                Failure(this.error)
            }
        }
    }

    /**
     * Helper method for handling a success response from a network result.
     *
     * @param action The code block to run upon receiving a success network response.
     * @return The original [NetworkResult].
     */
    inline fun onSuccess(action: (statusCode: Int, headers: Headers, result: T) -> Unit): NetworkResult<T> {
        if (this is NetworkResult.Success) {
            action(this.statusCode, this.headers, this.result)
        }
        return this
    }

    /**
     * Helper method for handling a successful empty response from a network result.
     *
     * @param action The code block to run upon receiving a successful empty network response.
     * @return The original [NetworkResult].
     */
    inline fun onSuccessEmpty(action: (statusCode: Int, headers: Headers) -> Unit): NetworkResult<T> {
        if (this is NetworkResult.SuccessEmpty) {
            action(this.statusCode, this.headers)
        }
        return this
    }

    /**
     * Helper method for handling a failure response from a network result.
     *
     * @param action The code block to run upon receiving a failure network response.
     * @return The original [NetworkResult].
     */
    inline fun onError(action: (error: NetworkError) -> Unit): NetworkResult<T> {
        if (this is NetworkResult.Failure) {
            action(this.error)
        }
        return this
    }
}
