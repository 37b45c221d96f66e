package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/**
 * Outcome of a fetch: [Pending], or a [Failure] with an optional [NetworkError].
 */
sealed class FetchResult {
    object Pending : FetchResult()

    class Failure(val error: NetworkError? = null) : FetchResult()
}
