package com.lanrilor.core.compliance

import java.util.concurrent.TimeUnit

/**
 * Schedules or cancels deferred compliance work after a delay.
 */
interface ComplianceWorkScheduler {
    fun schedule(times: Long, scheduleTimeUnit: TimeUnit)

    fun cancel()
}
