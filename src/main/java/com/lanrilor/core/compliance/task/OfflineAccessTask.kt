/*
 * Enforces the offline-access policy as a singleton compliance task that re-runs itself whenever
 * connectivity changes. A policy must be set through withOfflinePolicy first; until then evaluate
 * returns defaultResult. While offline, it blocks when offline use is disallowed and stamps the
 * start of the offline period on the first evaluation. It then blocks once the elapsed time
 * reaches the limit and reports the time left in offlineMillis. Coming back online clears the
 * stamp, so the next offline period starts a new countdown.
 */
package com.lanrilor.core.compliance.task

import android.annotation.SuppressLint
import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceLogger
import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.core.compliance.ComplianceResources
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.compliance.ConnectivityMonitor
import com.lanrilor.core.compliance.OfflineTask

@SuppressLint("StaticFieldLeak")
object OfflineAccessTask : OfflineTask(), ConnectivityMonitor.ConnectivityObserver {
    abstract class OfflinePolicy {
        /**
         * Whether offline access is enabled.
         * @return True if enabled.
         */
        abstract val isOfflineAllowed: Boolean

        /**
         * Whether there's an offline limit (in milliseconds).
         * @return The offline limit in milliseconds.
         */
        abstract val offlineLimit: Long

        /**
         * Gets the time at which the device last went offline.
         * @return The offline start time value.
         */
        abstract var startTime: Long
    }

    /**
     * Sets the offline policy to apply.
     * @param offlinePolicy An offline policy.
     */
    @JvmStatic
    fun withOfflinePolicy(offlinePolicy: OfflinePolicy): OfflineAccessTask {
        // Replaces any earlier policy and returns the singleton so the call can be chained.
        this.offlinePolicy = offlinePolicy
        return this
    }

    override val taskName: String
        get() = "OfflineAccessTask"
    /**
     * Remaining offline time from the last evaluate, reset to 0 at its start. It stays 0 when
     * online, when there is no limit, or when the task blocks.
     */
    override var offlineMillis: Long = 0
        private set
    private var offlinePolicy: OfflinePolicy? = null
    /**
     * The isConnected argument is ignored; the rerun reads connectivity itself through
     * ConnectivityMonitor.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        val manager: ComplianceManager = ComplianceManager.instance
        manager.runTask(OfflineAccessTask, manager.appLifecycleDelegate)
    }

    override fun evaluate(): ComplianceTaskResult {
        offlineMillis = 0
        if (offlinePolicy == null) {
            return defaultResult()
        }
        if (!ConnectivityMonitor.isConnected()) {
            if (!offlinePolicy!!.isOfflineAllowed) {
                return ComplianceTaskResult(
                    ComplianceStatus.NON_COMPLIANT,
                    context.getString(ComplianceResources.offlineDisabled),
                    taskName,
                    ComplianceAction.BLOCK
                )
            }
            // A limit of 0 means offline time is unlimited, and no start time is recorded.
            if (offlinePolicy!!.offlineLimit == 0L) {
                return defaultResult()
            }
            // 0 marks a period not yet started: the first offline evaluation reports the full
            // limit as remaining and stamps the current time.
            if (offlinePolicy!!.startTime == 0L) {
                offlineMillis = offlinePolicy!!.offlineLimit
                offlinePolicy!!.startTime = System.currentTimeMillis()
            } else {
                refreshOfflineState()
                val time = System.currentTimeMillis()
                if (time - offlinePolicy!!.startTime >= offlinePolicy!!.offlineLimit) {
                    ComplianceLogger.warn(taskName, "Offline limit exceeded")
                    return ComplianceTaskResult(
                        ComplianceStatus.NON_COMPLIANT,
                        context.getString(ComplianceResources.offlineLimitExceeded),
                        taskName,
                        ComplianceAction.BLOCK
                    )
                }
                // Example: limit 3,600,000, start 1,000,000, now 2,000,000 gives 3,600,000 +
                // 1,000,000 − 2,000,000 = 2,600,000 ms left.
                offlineMillis = offlinePolicy!!.offlineLimit + offlinePolicy!!.startTime - time
            }
        } else {
            offlinePolicy!!.startTime = 0
            refreshOfflineState()
        }
        return defaultResult()
    }

    /**
     * Hooks this task up to the ConnectivityMonitor.
     */
    init {
        // Runs once, when the object is first accessed, so connectivity callbacks begin only after
        // something touches OfflineAccessTask.
        ConnectivityMonitor.register(this)
    }
}
