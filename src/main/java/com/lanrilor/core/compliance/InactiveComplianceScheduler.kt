/*
 * Implements the work scheduler with WorkManager for the one-shot timeout and ComplianceHelper for
 * every fetch or reload. One-shot calls create a fresh helper each time, while the periodic check
 * keeps one lazily created helper.
 */
package com.lanrilor.core.compliance

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class InactiveComplianceScheduler(private val context: Context) : ComplianceWorkScheduler {
    // kept, because its task scheduler holds it only weakly
    private val periodicHelper by lazy { ComplianceHelper() }

    /**
     * require throws IllegalArgumentException for zero or negative timeouts; REPLACE drops any
     * pending request under the same name, so each call restarts the delay.
     */
    override fun schedule(timeout: Long, timeoutUnit: TimeUnit) {
        require(timeout > 0)
        val request = OneTimeWorkRequestBuilder<InactiveComplianceWorker>()
            .setInitialDelay(timeout, timeoutUnit)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "InactiveComplianceWork",
            ExistingWorkPolicy.REPLACE,
            request)
    }

    override fun cancel() {
        // Cancels only the unique work queued by schedule.
        WorkManager.getInstance(context).cancelUniqueWork("InactiveComplianceWork")
    }

    override fun restartWorkWithInitialDelay() {
        ComplianceHelper().loadStoredPolicies()
    }

    override fun scheduleWork() {
        ComplianceHelper().fetchComplianceSettingsAndExecute()
    }

    override fun runComplianceCheck(onComplete: (Boolean) -> Unit) {
        ComplianceHelper().fetchComplianceSettingsAndExecute(onComplete)
    }

    override fun schedulePeriodicCheck(intervalMillis: Int): Boolean =
        periodicHelper.scheduleSettingsFetch(intervalMillis.toLong())
}
