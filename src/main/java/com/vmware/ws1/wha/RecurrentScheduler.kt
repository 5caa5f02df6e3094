/*
 * Runs a task repeatedly on the main dispatcher, with a fixed delay before each run.
 */
package com.vmware.ws1.wha

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class RecurrentScheduler(private val task: () -> Unit) {

    private var scheduleJob: Deferred<Unit>? = null
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Each restart or cancel bumps this counter, so queued restarts that are no longer current can
     * detect that and exit.
     */
    @Volatile
    private var generation = 0

    @Synchronized
    open fun cancelSchedule() {
        generation++
        scheduleJob?.cancel()
    }

    @Synchronized
    open fun restartSchedule(defer: Long = ONE_MINUTE_IN_MS) {
        // If restartSchedule is called twice in a row, it gets gen 1 and gen 2. When the first
        // coroutine runs, it sees generation 2 and returns, so only one schedule survives.
        val gen = ++generation
        mainScope.launch {
            if (gen != generation) return@launch
            cancelSchedule()

            scheduleJob = async {
                delay(defer)
                task()
                // Chains the next run. With the default delay, the task runs about every 60000 ms
                // until cancelSchedule is called.
                restartSchedule(defer)
            }
        }
    }
}
