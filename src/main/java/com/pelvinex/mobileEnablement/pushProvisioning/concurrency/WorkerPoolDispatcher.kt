/*
 * Runs coroutine blocks on a one-thread executor whose daemon worker does not keep the process
 * alive. getShared returns the single instance built when the class loads, while create builds a
 * new dispatcher with its own pool, which close shuts down.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.concurrency

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/**
 * Dispatcher that runs work on a single-thread pool of daemon worker threads.
 */
internal class WorkerPoolDispatcher private constructor() : ExecutorCoroutineDispatcher() {

    companion object {

        private val shared: WorkerPoolDispatcher = create()

        fun getShared(): WorkerPoolDispatcher = shared

        fun create(): WorkerPoolDispatcher = WorkerPoolDispatcher()

        private fun newWorkerThread(
            dispatcher: WorkerPoolDispatcher,
            r: Runnable
        ): Thread {
            // incrementAndGet starts at 1, so the first worker is CommonPool-worker-1, and a
            // thread the pool creates to replace a dead worker gets the next number.
            return Thread(
                r,
                "CommonPool-worker-" + dispatcher.threadCounter.incrementAndGet()
            ).apply { isDaemon = true }
        }
    }

    private val threadCounter = AtomicInteger()

    override val executor: Executor = run {
        Executors.newFixedThreadPool(1) { runnable ->
            newWorkerThread(this, runnable)
        }
    }

    override fun close() {
    (executor as ExecutorService).shutdown()
}

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.execute(block)
    }
}
