/*
 * Serves the DataProvider calls over an OkHttp client. Each verb builds a request from the
 * endpoint URL, the converted headers and, where there is one, a body, then execute enqueues it
 * and suspends until ResponseCallback resumes the coroutine. Cancelling the coroutine reaches the
 * call through CallCancelHandler. parseResponse turns an OkHttp response into a NetworkResult, and
 * reportFailure logs an IO failure.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.CONTENT_TYPE_HEADER
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.DataProvider
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.ResponseInterceptor
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * The data provider over an OkHttp client: sends each request and turns the answer into a [NetworkResult].
 */
class NetworkCall(
    private val client: OkHttpClient,
    private val responseBodyInterceptor: ResponseInterceptor?,
    private val customErrorTransformer: ((Endpoint, String?, String?) -> Any?)?,
) : DataProvider {

    /**
     * The parameters are appended to the URL as a query; the three-argument get passes null for
     * them.
     */
    override suspend fun <T> get(endpoint: Endpoint, headers: Headers, parameters: Map<String, Any>?, returnType: Type): NetworkResult<T> =
        execute(request(HttpClientFactory.appendQuery(endpoint.url, parameters), headers).get(), returnType)

    override suspend fun <T> get(endpoint: Endpoint, headers: Headers, returnType: Type): NetworkResult<T> =
        get(endpoint, headers, null, returnType)

    override suspend fun <T> delete(endpoint: Endpoint, headers: Headers, content: Content, returnType: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).delete(body(content)), returnType)

    override suspend fun <T> post(endpoint: Endpoint, headers: Headers, content: Content, returnType: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).post(body(content)), returnType)

    override suspend fun <T> put(endpoint: Endpoint, headers: Headers, content: Content, returnType: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).put(body(content)), returnType)

    override suspend fun <T> patch(endpoint: Endpoint, headers: Headers, content: Content, returnType: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).patch(body(content)), returnType)

    /**
     * A blocking HEAD request on the calling thread; gives an empty string when the response has
     * no content type header.
     */
    override suspend fun getContentType(endpoint: Endpoint): String =
        client.newCall(Request.Builder().url(endpoint.url).head().build()).execute().use {
            it.header(CONTENT_TYPE_HEADER).orEmpty()
        }

    private fun request(url: String, headers: Headers): Request.Builder =
        Request.Builder().url(url).headers(HttpClientFactory.toOkHttpHeaders(headers))

    /**
     * MediaType.parse gives null for a type it cannot read, and the body is then sent without a
     * content type.
     */
    private fun body(content: Content): RequestBody = RequestBody.create(MediaType.parse(content.type), content.body)

    /**
     * The coroutine is typed NetworkResult<Any?>, so the cast to T is unchecked and never verified
     * at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> execute(builder: Request.Builder, returnType: Type): NetworkResult<T> {
        return suspendCancellableCoroutine<NetworkResult<Any?>> { continuation ->
            val call = client.newCall(builder.build())
            // The cancel handler is registered before the call is enqueued.
            continuation.invokeOnCancellation(CallCancelHandler(call))
            call.enqueue(ResponseCallback(continuation, this, returnType))
        } as NetworkResult<T>
    }

    fun reportFailure(e: IOException) {
        Logger.log(e.toString())
    }

    /**
     * use closes the response, and with it the body, whichever branch is taken.
     */
    fun parseResponse(response: Response, type: Type): NetworkResult<Any?> = response.use {
        val headers = HttpClientFactory.toDataProviderHeaders(it.headers())
        val text = it.body()?.string().orEmpty()
        // The interceptor sees every response, failed or not, before the result is chosen,
        // including whether it came from the cache.
        responseBodyInterceptor?.onResponse(it.protocol().toString(), it.cacheResponse() != null, it.code(), text, headers)
        when {
            // A non-2xx status goes to the custom transformer first; only a null from it yields a
            // Server error. For a 404 with an empty body and no transformer the result is
            // Server(404, headers, null).
            !it.isSuccessful -> {
                val custom = customErrorTransformer?.invoke(Endpoint(it.request().url().toString()), it.headers().toString(), text)
                NetworkResult.Failure(
                    if (custom != null) NetworkError.CustomError(it.code(), headers, custom)
                    else NetworkError.Server(it.code(), headers, text.ifEmpty { null })
                )
            }
            // A successful empty body, such as a 204, is SuccessEmpty whatever type was asked for.
            text.isEmpty() -> NetworkResult.SuccessEmpty(it.code(), headers)
            // A String return type gets the raw text without JSON parsing.
            type == String::class.java -> NetworkResult.Success(it.code(), headers, text)
            else -> try {
                NetworkResult.Success(it.code(), headers, JsonUtil.convertJsonToObject<Any?>(text, type))
            } catch (e: RuntimeException) {
                Logger.log(e.toString())
                NetworkResult.Failure(NetworkError.Unknown())
            }
        }
    }
}
