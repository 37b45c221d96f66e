/*
 * Answers every request from a CardConfig instead of from the network. The interceptor turns the
 * OkHttp request into a CardRequest, passes it to source.handle, and builds an OkHttp Response
 * from the result. chain.proceed is never called, so later interceptors and the real transport
 * never see the request.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import com.pelvinex.mobileEnablement.displayCard.details.CardConfig
import com.pelvinex.mobileEnablement.displayCard.details.CardRequest
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException

class NetworkInterceptor(
    private val source: CardConfig,
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val cardRequest =
            CardRequest(
                request.url().toString(),
                request.method(),
                HttpClientFactory.toDataProviderHeaders(request.headers()),
                HttpClientFactory.readRequestBody(request),
            )
        // The status code comes from cardResponse.index and the media type from content.type. A
        // type that MediaType.parse cannot read yields null, so the body then has no content type.
        val cardResponse = source.handle(cardRequest)
        return Response.Builder()
            .body(
                ResponseBody.create(
                    MediaType.parse(cardResponse.content.type),
                    cardResponse.content.body,
                ),
            )
            .request(request)
            .protocol(Protocol.HTTP_2)
            .headers(HttpClientFactory.toOkHttpHeaders(cardResponse.headers))
            .message("")
            .code(cardResponse.index)
            .build()
    }
}
