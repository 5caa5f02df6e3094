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

    /** Fetches the compliance settings and runs them; [onComplete] gets whether the fetch succeeded. */
    fun runComplianceCheck(onComplete: (Boolean) -> Unit)

    /** Fetches the compliance settings every [intervalMillis]; false when the first fetch is deferred. */
    fun schedulePeriodicCheck(intervalMillis: Int): Boolean
}
