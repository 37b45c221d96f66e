package com.pelvinex.mobileFoundation.dataProvider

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
    private val provider = DataProviderFactory.getDataProvider(configuration)

    @After
    fun stop() = server.shutdown()

    @Test
    fun postSendsHeadersAndBodyAndParsesTheJsonAnswer() = runBlocking {
        server.enqueue(MockResponse().setBody("{\"accepted\":true}").setHeader("X-Trace", "t1"))

        val result = provider.post<Map<String, Any>>(
            Endpoint(server.url("/events").toString()),
            Headers.of("X-Channel", "android"),
            Content("{\"name\":\"open\"}", "application/json; charset=utf-8")
        )

        val success = result as NetworkResult.Success
        assertEquals(200, success.statusCode)
        assertEquals(true, success.result["accepted"])
        assertEquals(listOf("t1"), success.headers.toMultimap()["x-trace"])
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("android", request.getHeader("X-Channel"))
        assertEquals("{\"name\":\"open\"}", request.body.readUtf8())
        assertSame(provider, DataProviderFactory.getDataProvider(configuration.copy()))
    }

    @Test
    fun serverErrorsEmptyAnswersAndUnreachableHostsBecomeResults() = runBlocking {
        val endpoint = Endpoint(server.url("/events").toString())
        server.enqueue(MockResponse().setResponseCode(422).setBody("rejected"))
        server.enqueue(MockResponse().setResponseCode(204))

        val failure = provider.get<Any>(endpoint, Headers.of()) as NetworkResult.Failure
        val error = failure.error as NetworkError.Server
        assertEquals(422, error.httpStatusCode)
        assertEquals("rejected", error.message)
        assertEquals(204, (provider.delete<Any>(endpoint, Headers.of(), Content("", "text/plain")) as NetworkResult.SuccessEmpty).statusCode)

        server.shutdown()
        val offline = provider.put<Any>(endpoint, Headers.of(), Content("{}", "application/json")) as NetworkResult.Failure
        assertTrue(offline.error is NetworkError.NoNetwork)
    }

    @Test(expected = ClassNotFoundException::class)
    fun queryParametersNeedTheHiddenSeparator() {
        runBlocking { provider.get<Any>(Endpoint(server.url("/").toString()), Headers.of(), mapOf("a" to 1, "b" to 2)) }
    }
}
