/*
 * Connects an OkHttp callback to a suspended coroutine, and each outcome resumes the continuation
 * with one NetworkResult. Transport failures map to typed NetworkError values. Responses become
 * results through owner.parseResponse, which is given responseType.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume

class ResponseCallback internal constructor(
    private val continuation: CancellableContinuation<NetworkResult<Any?>>,
    private val owner: NetworkCall,
    private val responseType: Type,
) : Callback {

    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // A cancelled continuation is left alone, so a failure caused by cancelling the call
        // produces no result and no report.
        if (continuation.isCancelled) {
        } else if (e is SocketTimeoutException) {
            continuation.resume(NetworkResult.Failure(NetworkError.Timeout()))
        } else if (e is UnknownHostException || e is ConnectException) {
            continuation.resume(NetworkResult.Failure(NetworkError.NoNetwork()))
        } else {
            // Only failures that are neither timeouts nor connectivity errors reach
            // owner.reportFailure, before the call resumes with Unknown.
            owner.reportFailure(e)
            continuation.resume(NetworkResult.Failure(NetworkError.Unknown()))
        }
    }

    override fun onResponse(
        call: Call,
        response: Response,
    ) {
        continuation.resume(
            owner.parseResponse(response, responseType),
        )
    }
}
