package com.lanrilor.core.compliance

import java.util.concurrent.TimeUnit

/**
 * Schedules or cancels deferred compliance work after a delay.
 */
interface ComplianceWorkScheduler {
    fun schedule(times: Long, scheduleTimeUnit: TimeUnit)

    fun cancel()

    /**
     * Checks compliance again from the stored policies; a task that checks later schedules its
     * next run while it is evaluated.
     */
    fun restartWorkWithInitialDelay()

    /**
     * Fetches the compliance settings again and runs them, so that a fresh report is sent.
     */
    fun scheduleWork()
}
