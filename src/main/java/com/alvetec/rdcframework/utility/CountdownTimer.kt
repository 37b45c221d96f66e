/*
 * Counts down timerCount ticks on a java.util.Timer background thread and calls the handler's
 * completion once the count reaches zero or below. Counting starts at construction, and stop
 * cancels it.
 */
package com.alvetec.rdcframework.utility

import com.alvetec.rdcframework.model.DepositModel
import java.util.Timer
import java.util.TimerTask

/**
 * Simple Countdown Timer
 */
class CountdownTimer(
    private var timerCount: Int,
    interval: Long,
    handler: DepositModel.CompletionHandler
) {
    private val timer = Timer()
    var handler: DepositModel.CompletionHandler =
        handler

    init {
        val task: TimerTask = object : TimerTask() {
            /**
             * The run of the timer
             */
            override fun run() {
                // For example, a count of 3 and an interval of 1000 ms completes after about 3000
                // ms; a count of 0 or less completes on the first tick.
                timerCount -= 1

                if (timerCount <= 0) {
                    // Cancelling before the completion call means no further ticks can fire.
                    timer.cancel()

                    this@CountdownTimer.handler.completion()
                }
            }
        }

        // The first tick comes one interval after construction, not immediately.
        timer.scheduleAtFixedRate(task, interval, interval)
    }

    /**
     * Remaining ticks before completion.
     */
    val count: Int
        get() = timerCount

    /**
     * Stop the timer if it's running
     */
    fun stop() {
        // Stopping before the count runs out means completion is never called, and a cancelled
        // Timer cannot be restarted.
        timer.cancel()
    }
}
