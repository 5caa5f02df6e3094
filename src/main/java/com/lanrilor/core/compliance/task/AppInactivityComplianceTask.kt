/*
 * Decides whether the app has gone unused for longer than a policy timeout. In the foreground,
 * evaluate reports compliant and hands the full timeout to the scheduler. In the background it
 * compares the time since the last interaction with the timeout. It then either cancels the
 * scheduler and reports non-compliant, or schedules a check for the time still left. The Factory
 * reads the timeout in days from rule values, and a null policy makes evaluate report compliant
 * and leave the scheduler alone.
 */
package com.lanrilor.core.compliance.task

import com.lanrilor.core.compliance.ComplianceLogger
import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.core.compliance.ComplianceResources
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.compliance.policymodel.Rule
import com.squareup.moshi.JsonClass
import java.util.concurrent.TimeUnit

/**
 * Compliance task to check application inactivity.
 *
 * @property policy Policy structure with timeout value and unit
 */
class AppInactivityComplianceTask(private val policy: AppInactivePolicy?) : ComplianceTask() {

    private val name = "AppInactivityComplianceTask"
    override val taskName: String
        get() = name

    override fun evaluate(): ComplianceTaskResult {
        // With a null policy this block is skipped and the method falls through to COMPLIANT;
        // otherwise scheduler must already be set, or the !! calls throw.
        policy?.let {
            val instance = ComplianceManager
            if (instance.appLifecycleDelegate.isInForeground()) {
                ComplianceLogger.debug(taskName, "App in foreground. Application considered active")
                scheduler!!.apply { schedule(policy.timeout.toLong(), policy.timeoutUnit) }
            } else {
                ComplianceLogger.debug(taskName, "App in background. Application considered inactive")
                val timeout = policy.timeoutUnit.toMillis(policy.timeout.toLong())
                val now = System.currentTimeMillis()

                // Check if timeout occurred
                if ((now - instance.appLifecycleDelegate.getLastInteractionTime()) > timeout) {
                    ComplianceLogger.debug(taskName, "Inactive timeout exceeded. App non-compliant")
                    scheduler!!.apply { cancel() }
                    return ComplianceTaskResult(
                        ComplianceStatus.NON_COMPLIANT,
                        String.format(context.getString(ComplianceResources.inactivityComplianceDesc), ": ${policy.timeoutUnit.toDays(policy.timeout.toLong())}"),
                        taskName,
                        null)
                }

                // Time left before the timeout runs out: a 30-day timeout (2,592,000,000 ms) with
                // the last interaction 10 days ago gives 1,728,000,000 ms, logged as 1,728,000
                // seconds.
                val nextCheck = timeout + instance.appLifecycleDelegate.getLastInteractionTime() - now
                ComplianceLogger.debug(taskName, "Inactive timeout not exceeded. Application considered compliant. Next interval: ${nextCheck/1000} seconds")

                // App not inactive yet. Schedule next check for when it will become inactive
                scheduler!!.apply { schedule(nextCheck, TimeUnit.MILLISECONDS) }
            }
        }

        return ComplianceTaskResult(ComplianceStatus.COMPLIANT, null, taskName, null)
    }

    override fun isSchedulable(): Boolean {
        return true
    }

    /**
     * Compliance policy for application inactivity
     *
     * @property timeout Timeout value with time unit
     * @property timeoutUnit Time unit for timeout value
     */
    @JsonClass(generateAdapter = true)
    data class AppInactivePolicy(val timeout: Int, val timeoutUnit: TimeUnit)

    companion object Factory {
        fun create(rule: Rule): AppInactivityComplianceTask? {
            rule.rule_values?.forEach {
                // Any ApplicationID value other than this package yields a task with no policy,
                // which always evaluates compliant; ComplianceManager.context must be set before
                // create is called.
                if (it.name == "ApplicationID" && it.value != ComplianceManager.context!!.packageName)
                    return AppInactivityComplianceTask(null)
            }

            // The last ApplicationInactivityDays value wins; with none, create returns null, and a
            // non-integer value makes toInt throw NumberFormatException.
            val timeoutStr = rule.rule_values?.lastOrNull { it.name == "ApplicationInactivityDays" }?.value
            return timeoutStr?.run {
                return AppInactivityComplianceTask(AppInactivePolicy(toInt(), TimeUnit.DAYS))
            }
        }
    }
}
