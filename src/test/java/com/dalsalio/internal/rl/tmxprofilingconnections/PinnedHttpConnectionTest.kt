package com.dalsalio.internal.rl.tmxprofilingconnections

import com.dalsalio.TrustDefender.RL.TMXProfilingConnectionsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.MissingResourceException

@RunWith(RobolectricTestRunner::class)
class PinnedHttpConnectionTest {

    @Test
    fun requestsStopAtTheirHiddenUrlPrefixBeforeConnecting() {
        LocalTlsServer().use { server ->
            val url = "https://localhost:${server.port}/"
            // The connection first checks the address against a hidden prefix.
            val get = runCatching { PinnedHttpConnection(null, null, 2000).get(url) }.exceptionOrNull()
            assertEquals(StringDecoder::class.java.name, (get as MissingResourceException).className)

            // The request task logs its attempt with a hidden text before sending, so its callback is never called.
            var called = false
            val task = HttpRequestTask(PinnedHttpConnection(null, null, 2000), TMXProfilingConnectionsInterface.HttpMethod.POST,
                url, mapOf("Accept" to "*/*"), byteArrayOf(1), 2) { _, _ -> called = true }
            val run = runCatching { task.run() }.exceptionOrNull()
            assertEquals(StringDecoder::class.java.name, (run as MissingResourceException).className)
            assertFalse(called)
            Thread.sleep(200)
            assertEquals(0, server.accepted.get())
        }
    }
}
