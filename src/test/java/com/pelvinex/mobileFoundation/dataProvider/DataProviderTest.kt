/*
 * Runs the data provider against an OkHttp MockWebServer. Each test queues canned responses, calls
 * the provider, and checks both the typed NetworkResult and what the server recorded. provider
 * comes from a configuration with SSL and logging turned off, and the server is shut down after
 * each test. One test replaces the network with an offline interceptor.
 */
package com.pelvinex.mobileFoundation.dataProvider

import com.pelvinex.mobileEnablement.displayCard.details.CardConfig
import com.pelvinex.mobileEnablement.displayCard.details.CardInfo
import com.pelvinex.mobileEnablement.displayCard.details.CardRequest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataProviderTest {

    private val server = MockWebServer()
    private val configuration = HttpConfiguration(isSSL = false, enableHttpLogging = false)
    /**
     * The factory returns the same provider for an equal configuration, as the check at the end of
     * the first test shows.
     */
    private val provider = DataProviderFactory.getDataProvider(configuration)

    @After
    fun stop() = server.shutdown()

    @Test
    fun postSendsHeadersAndBodyAndParsesTheJsonAnswer() = runBlocking {
        // The JSON body becomes the parsed map, and X-Trace checks that response headers are
        // passed through.
        server.enqueue(MockResponse().setBody("{\"accepted\":true}").setHeader("X-Trace", "t1"))

        val result = provider.post<Map<String, Any>>(
            Endpoint(server.url("/events").toString()),
            Headers.of("X-Channel", "android"),
            Content("{\"name\":\"open\"}", "application/json; charset=utf-8")
        )

        val success = result as NetworkResult.Success
        assertEquals(200, success.statusCode)
        assertEquals(true, success.result["accepted"])
        // OkHttp's toMultimap lowercases header names, hence the "x-trace" key.
        assertEquals(listOf("t1"), success.headers.toMultimap()["x-trace"])
        // takeRequest returns the first request the server received, here the POST above.
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("android", request.getHeader("X-Channel"))
        assertEquals("{\"name\":\"open\"}", request.body.readUtf8())
        // copy() makes an equal but distinct configuration, and the factory still hands back the
        // same provider.
        assertSame(provider, DataProviderFactory.getDataProvider(configuration.copy()))
    }

    @Test
    fun serverErrorsEmptyAnswersAndUnreachableHostsBecomeResults() = runBlocking {
        val endpoint = Endpoint(server.url("/events").toString())
        // Both responses are served in queue order: the 422 to the get, then the 204 to the
        // delete.
        server.enqueue(MockResponse().setResponseCode(422).setBody("rejected"))
        server.enqueue(MockResponse().setResponseCode(204))

        val failure = provider.get<Any>(endpoint, Headers.of()) as NetworkResult.Failure
        val error = failure.error as NetworkError.Server
        assertEquals(422, error.httpStatusCode)
        // The server error carries the response body text as its message.
        assertEquals("rejected", error.message)
        // A 204 with no body becomes SuccessEmpty rather than Success.
        assertEquals(204, (provider.delete<Any>(endpoint, Headers.of(), Content("", "text/plain")) as NetworkResult.SuccessEmpty).statusCode)

        // With the server stopped, the connection fails and put returns NoNetwork instead of
        // throwing.
        server.shutdown()
        val offline = provider.put<Any>(endpoint, Headers.of(), Content("{}", "application/json")) as NetworkResult.Failure
        assertTrue(offline.error is NetworkError.NoNetwork)
    }

    @Test
    fun offlineInterceptorAnswersInPlaceOfTheNetwork() = runBlocking {
        val seen = mutableListOf<CardRequest>()
        // The interceptor receives each request and its CardInfo becomes the response, so no
        // network is used.
        val offline = DataProviderFactory.getDataProvider(HttpConfiguration(offlineInterceptor = object : CardConfig {
            override fun handle(request: CardRequest): CardInfo {
                seen.add(request)
                return CardInfo(Headers.of("X-Offline", "yes"), 201, Content("\"stored\"", "application/json"))
            }
        }))

        val result = offline.post<String>(Endpoint("https://offline.test/items"), Headers.of("X-Id", "7"), Content("{}", "application/json"))

        // For String the body comes back as the raw text "\"stored\"", quotes included.
        assertEquals("\"stored\"", (result as NetworkResult.Success).result)
        assertEquals(201, result.statusCode)
        assertEquals("https://offline.test/items", seen.single().url)
        assertEquals(listOf("7"), seen.single().headers.toMultimap()["x-id"])
    }

    @Test(expected = ClassNotFoundException::class)
    fun queryParametersNeedTheHiddenSeparator() {
        // Passing a query parameter map makes get throw ClassNotFoundException, which the
        // annotation expects.
        runBlocking { provider.get<Any>(Endpoint(server.url("/").toString()), Headers.of(), mapOf("a" to 1, "b" to 2)) }
    }
}
