package com.lanrilor.core.compliance

import android.os.Handler
import android.os.Looper

/**
 * A task whose verdict can change with time spent offline: after each run that leaves time before
 * the offline limit ([offlineMillis] above 0), the task runs again when that time is up.
 */
abstract class OfflineTask : ComplianceTask() {

    abstract val offlineMillis: Long

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reruns this task through the manager, so its verdict is taken again once the offline time is
     * up.
     */
    private val limitCheck = Runnable {
        ComplianceManager.runTask(this, ComplianceManager.appLifecycleDelegate)
    }

    /**
     * Drops the check planned by an earlier run, so only the latest offline state is followed.
     */
    protected fun refreshOfflineState() {
        // Removes every pending post of limitCheck, not only the latest one.
        handler.removeCallbacks(limitCheck)
    }

    override fun call(): ComplianceTaskResult = super.call().also {
        // Each run posts one more check; a zero or negative limit posts none.
        if (offlineMillis > 0) {
            handler.postDelayed(limitCheck, offlineMillis)
        }
    }
}
