/*
 * Drives TMXProfiling.init and profile with different connection objects and checks the status
 * that each failed configuration request becomes. The profile helper initialises the shared
 * instance, starts profiling with session s1 and waits up to 10 seconds for the result. Failures
 * on the thread named TMXProfiling are caught by a default handler installed in the constructor
 * and restored after each test. assertHiddenStringFailure then checks which string table they came
 * from. Another test checks that init registers a screen receiver whose screen-off broadcast sets
 * the location controller's connecting flag.
 */
package com.dalsalio.TrustDefender.RL

import android.content.Intent
import com.dalsalio.TrustDefender.RL.TMXProfilingConnections.TMXProfilingConnections
import com.dalsalio.assertHiddenStringFailure
import com.dalsalio.internal.risk.profiling.ProfilingController
import com.dalsalio.internal.risk.profiling.ScreenStateReceiver
import com.dalsalio.internal.rl.profiling.CharStrings
import com.dalsalio.internal.rl.profiling.ProfileConfigParser
import com.dalsalio.internal.rl.tmxprofilingconnections.LocalTlsServer
import com.dalsalio.internal.rl.tmxprofilingconnections.StringDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TMXProfilingTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Only the first captured failure is kept, because complete has no effect once the future is
     * done.
     */
    private val uncaught = CompletableFuture<Throwable>()
    /**
     * Read at construction, before the init block replaces it, so restoreHandler can put it back.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        // Only the profile thread's failure counts: other tests may leave threads that fail later.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (t.name == "TMXProfiling") uncaught.complete(e) }
    }

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(defaultHandler)

    /** Initialises and profiles the way the card core's client does, and waits for the result. */
    private fun profile(server: String, connections: TMXProfilingConnectionsInterface): TMXProfilingHandle.Result {
        val profiling = TMXProfiling.getInstance()
        // init must run on the instance before profile, and it sets the org id, context, server
        // and connections that the profile request uses.
        profiling.init(TMXConfig().setOrgId("org").setContext(context).setFPServer(server)
            .setProfilingConnections(connections).disableOption(4L).disableNonfatalLogs())
        val done = CompletableFuture<TMXProfilingHandle.Result>()
        profiling.profile(TMXProfilingOptions().setCustomAttributes(null).setSessionID("s1")) { result: TMXProfilingHandle.Result ->
            done.complete(result)
        }
        // get throws a TimeoutException if no result arrives within 10 seconds, which fails the
        // test.
        return done.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun profileStopsAtTheHiddenTextOfTheConfigurationRequest() {
        // use closes the TLS server even when an assertion fails.
        LocalTlsServer().use { server ->
            val result = profile("localhost:${server.port}",
                TMXProfilingConnections().setConnectionTimeout(2, TimeUnit.SECONDS).disableNonfatalLogs())
            assertEquals("s1", result.sessionID)
            assertEquals(TMXStatusCode.TMX_Internal_Error, result.status)
            assertHiddenStringFailure(uncaught.get(5, TimeUnit.SECONDS), StringDecoder::class.java)
            // The server accepted no connections, so the failure happened before any connection
            // was attempted.
            assertEquals(0, server.accepted.get())
        }
    }

    @Test
    fun initRegistersTheScreenReceiverThatPausesProfiling() {
        TMXProfiling.getInstance().init(TMXConfig().setOrgId("org").setContext(context))
        assertTrue(shadowOf(context).registeredReceivers.any {
            it.broadcastReceiver is ScreenStateReceiver && it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
        })
        // Pausing sets the location controller's connecting flag, which stops its updates.
        val controller = TMXProfiling::class.java.getDeclaredField("locationController")
            .apply { isAccessible = true }.get(TMXProfiling.getInstance())
        val connecting = ProfilingController::class.java.getDeclaredField("connecting").apply { isAccessible = true }
        // Resuming first makes the flag false, which gives the broadcast a known starting state.
        TMXProfiling.getInstance().resumeProfiling()
        assertFalse(connecting.getBoolean(controller))
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // The broadcast reaches the receiver only when the main looper is idled.
        shadowOf(context.mainLooper).idle()
        assertTrue(connecting.getBoolean(controller))
    }

    /** Connections that answer every request with one response code and body. */
    private class Answering(private val code: Int, private val body: String?) : TMXProfilingConnectionsInterface {
        override fun httpRequest(method: TMXProfilingConnectionsInterface.HttpMethod, url: String, headers: Map<String, String>?,
                                 body: ByteArray?, callback: TMXProfilingConnectionsInterface.TMXCallback) {
            val stream: InputStream? = this.body?.byteInputStream()
            callback.onComplete(TMXProfilingConnectionsInterface.TMXHttpResponseCode(code), stream)
        }
    }

    @Test
    fun failedConfigurationRequestsBecomeTheProfileStatus() {
        // Each code maps to one status: -4 to a timeout, -6 to a certificate error, -3 and 503 to
        // a connection error, and 200 with no body to a server configuration error.
        assertEquals(TMXStatusCode.TMX_NetworkTimeout_Error, profile("server", Answering(-4, null)).status)
        assertEquals(TMXStatusCode.TMX_Certificate_Error, profile("server", Answering(-6, null)).status)
        assertEquals(TMXStatusCode.TMX_Connection_Error, profile("server", Answering(-3, null)).status)
        assertEquals(TMXStatusCode.TMX_Connection_Error, profile("server", Answering(503, null)).status)
        assertEquals(TMXStatusCode.TMX_ServerConfig_Error, profile("server", Answering(200, null)).status)
        // A connection that never calls back leaves the "no response" code.
        assertEquals(TMXStatusCode.TMX_Connection_Error, profile("server") { _, _, _, _, _ -> }.status)
    }

    @Test
    fun theServerConfigurationStopsAtTheParsersHiddenElementNames() {
        val result = profile("server", Answering(200, "<config><title>t</title></config>"))
        assertEquals(TMXStatusCode.TMX_Internal_Error, result.status)
        // The failure may arrive as NoClassDefFoundError naming ProfileConfigParser once its
        // initialiser has failed, which is why the owner is passed as well.
        assertHiddenStringFailure(uncaught.get(5, TimeUnit.SECONDS), CharStrings::class.java, ProfileConfigParser::class.java)
    }
}
