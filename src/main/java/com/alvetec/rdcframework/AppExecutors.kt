package com.alvetec.rdcframework

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Holds four executors for the whole process. Disk and image tasks each run one at a time on their
 * own thread, and network tasks share three threads.
 */
class AppExecutors private constructor(
    // Executor that runs a task on a background thread.
    private val diskIO: Executor,
    // Executor that runs a task image processing thread.
    private val imageProcessing: Executor,
    // Executor that runs a task on a background thread.
    private val networkIO: Executor,
    // Executor that runs on the main thread (Android)
    private val mainThread: Executor
) {

    fun diskIO(): Executor {
        return diskIO
    }

    fun imageProcessing(): Executor {
        return imageProcessing
    }

    fun mainThread(): Executor {
        return mainThread
    }

    fun networkIO(): Executor {
        return networkIO
    }

    /**
     * Posts each runnable to the main looper, so it runs on the UI thread after messages already
     * queued there.
     */
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(runnable: Runnable) {
            mainThreadHandler.post(runnable)
        }
    }

    companion object {
        @Volatile
        private var sInstance: AppExecutors? = null

        /**
         * Creates the shared instance on the first call and returns the same one afterwards.
         */
        fun sharedInstance(): AppExecutors {
            if (sInstance == null) {
                synchronized(
                    AppExecutors::class.java
                ) {
                    if (sInstance == null) {
                        sInstance = AppExecutors(
                            Executors.newSingleThreadExecutor(),
                            Executors.newSingleThreadExecutor(),
                            Executors.newFixedThreadPool(3),
                            MainThreadExecutor()
                        )
                    }
                }
            }
            return sInstance!!
        }
    }

}
