/*
 * Runs the card core's profiling request against an address where nothing is expected to answer.
 * It checks that the request still yields a failure profile with a non-empty token. Meanwhile the
 * SDK's profiling thread dies with an exception that assertHiddenStringFailure checks against
 * StringDecoder. The handler installed at construction captures that thread's exception into
 * uncaught, and the @After method restores the previous default handler.
 */
package com.pelvinex.mobileEnablement.displayCard.risk

import com.dalsalio.TrustDefender.RL.TMXStatusCode
import com.dalsalio.assertHiddenStringFailure
import com.dalsalio.internal.rl.tmxprofilingconnections.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.profiling.CardConfig
import com.pelvinex.mobileEnablement.displayCard.profiling.CardKey
import com.pelvinex.mobileEnablement.displayCard.profiling.CardRequestRunner
import com.pelvinex.mobileEnablement.displayCard.profiling.CardType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The card core's profiling run, as TokenProvider starts it: the factory's profiler configures the profiling SDK and
 * profiles a new session, and the SDK's result becomes the card core's profile.
 */
@RunWith(RobolectricTestRunner::class)
class DalsaLioProfilerTest {

    /**
     * Holds only the first throwable from the profiling thread, because completing an already
     * completed future has no effect.
     */
    private val uncaught = CompletableFuture<Throwable>()
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        // Installed in init so it is in place before execute starts the profiling thread.
        // Exceptions from threads with any other name are dropped, not passed on to the saved
        // default handler.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (t.name == "TMXProfiling") uncaught.complete(e) }
    }

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(defaultHandler)

    @Test
    fun profilingRunFailsWhereTheConfigurationRequestIsHidden() = runBlocking {
        val config = CardConfig(RuntimeEnvironment.getApplication(), "org", "localhost:1", 2)

        val profile = CardRequestRunner().execute(config)

        assertEquals(CardKey(CardType.Failure, TMXStatusCode.TMX_Internal_Error.desc), profile.profilingStatus)
        // The token must be 1 to 100 characters long, inclusive; on failure the token itself is
        // the assertion message.
        assertTrue(profile.token, profile.token.length in 1..100)
        // Waits at most 5 seconds for the profiling thread's exception; if none arrives, get
        // throws TimeoutException and the test fails.
        assertHiddenStringFailure(uncaught.get(5, TimeUnit.SECONDS), StringDecoder::class.java)
    }
}
