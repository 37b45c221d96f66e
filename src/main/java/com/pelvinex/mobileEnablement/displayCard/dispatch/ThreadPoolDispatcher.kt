/*
 * Coroutine dispatcher that runs every dispatched block on a one-thread pool, so blocks execute
 * one at a time in submission order, and close shuts that pool down.
 */
package com.pelvinex.mobileEnablement.displayCard.dispatch

import app.strings.StringUtil2
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class ThreadPoolDispatcher : ExecutorCoroutineDispatcher() {
    private val threadCount = AtomicInteger()

    /**
     * shutdown lets blocks already queued finish but rejects any later dispatch.
     */
    override fun close() {
        (executor as ExecutorService).shutdown()
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.execute(block)
    }

    // Single-thread pool whose threads are daemons named with a running counter
    override val executor: Executor = Executors.newFixedThreadPool(1) { runnable ->
        Thread(runnable, StringUtil2.decodeStringSecure("18470") + threadCount.incrementAndGet()).apply {
            // Daemon threads do not keep the JVM alive once other threads end.
            isDaemon = true
        }
    }
}
