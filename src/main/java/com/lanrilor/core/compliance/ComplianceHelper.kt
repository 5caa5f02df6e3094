/*
 * Fetches the compliance settings payload, keeps it in secure preferences, loads it into
 * ComplianceManager and runs the restriction tasks. A fetch stores and loads a good payload, and
 * otherwise falls back to the stored copy through loadStoredPolicies. The helper's own
 * TaskScheduler calls onTick, which starts the same fetch, and scheduleSettingsFetch starts that
 * scheduler now or later based on the stored fetch time. Most work stops while the SDK state is
 * IDLE.
 */
package com.lanrilor.core.compliance

import android.content.SharedPreferences
import android.text.TextUtils
import com.lanrilor.core.compliance.task.CompromisedProtectionTask
import com.lanrilor.core.compliance.task.EnrollmentStatusTask
import com.lanrilor.core.compliance.task.OfflineAccessTask
import com.lanrilor.login.scheduler.TaskScheduler
import com.lanrilor.sdk.configuration.ComplianceSettingsMessage
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ComplianceManager.clearCompliance
import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.math.abs

internal open class ComplianceHelper : KoinComponent, TaskScheduler.Listener  {

    private val sdkContext: SDKContext
        get() = get()

    private val securePreferences: SharedPreferences
        get() = get<SDKContext>().sdkSecurePreferences

    private val reportIntervalMillis = 12 * 60 * 60 * 1000
    private val taskScheduler = TaskScheduler(this)

    /**
     * With no stored report time the default 0 makes any current clock value exceed the interval,
     * so a missing entry counts as overdue.
     */
    private fun isReportOverdue(): Boolean {
        val lastReport = securePreferences.getLong("compliance_report_time", 0)
        return System.currentTimeMillis() - lastReport > reportIntervalMillis
    }

    override fun onTick() {
        fetchComplianceSettingsAndExecute()
    }

    open fun loadStoredPolicies() {
        // in IDLE state the unsecured copy of the settings is read
        val type =
            if (sdkContext.state == SDKContext.State.IDLE) "complianceSettings_Unsecured"
            else "complianceSettings"
        val policies = securePreferences.getString(type, "")

        // TextUtils.isEmpty is true for both null and an empty string, so policies is non-null in
        // this branch; with nothing stored, all compliance is cleared.
        if (!TextUtils.isEmpty(policies)) {
            ComplianceManager.instance.loadPolicies(policies!!, get(), isReportOverdue())
        } else {
            clearCompliance()
        }
    }

    open fun applyRestrictions() {
        if (sdkContext.state == SDKContext.State.IDLE) return

        AppLogger.infoWithTag("AWComplianceHelper", "Executing restrictions")

        // Each policy task runs only when the registry returns a policy, which needs an enrolled
        // device; the enrollment status task always runs.
        val offlinePolicy = ComplianceRegistry.offlineAccess()
        offlinePolicy?.let { ComplianceManager.instance.runTask(OfflineAccessTask.withOfflinePolicy(it), get()) }

        val compromisedPoliciesTask = ComplianceRegistry.compromisedPolicies()
        compromisedPoliciesTask?.let {
            ComplianceManager.instance.runTask(
                CompromisedProtectionTask(it),
                get()
            )
        }
        ComplianceManager.instance.runTask(EnrollmentStatusTask(), get())
    }

    open fun reapplyCompliance() {
        loadStoredPolicies()
        applyRestrictions()
    }

    open fun fetchComplianceSettingsAndExecute(onComplete: ((Boolean) -> Unit)? = null) {
        // An already scheduled tick is pushed a full interval out; this runs before the idle check,
        // so it still happens when the SDK is idle.
        if(taskScheduler.isScheduled()){
            taskScheduler.restart(true)
        }
        if (sdkContext.state == SDKContext.State.IDLE) return

        AppLogger.debugWithTag("AWComplianceHelper", "Fetch compliance settings initiated")

        get<ComplianceSettingsMessage.ComplianceFetcher>()
            .fetch(true) { compliancePayload, successful ->
                AppLogger.debugWithTag("AWComplianceHelper", "fetch compliance settings completed")
                // The fetch time is written on every completion, failed or not, and
                // scheduleSettingsFetch measures its delay from it.
                securePreferences.edit()
                    .putLong("compliance_settings_fetch_time", System.currentTimeMillis())
                    .apply()

                if (successful && sdkContext.state != SDKContext.State.IDLE) {
                    applyRestrictions()

                    // A blank payload removes both stored copies, so a later loadStoredPolicies
                    // also clears compliance.
                    if (compliancePayload.isBlank()) {
                        AppLogger.debugWithTag("AWComplianceHelper", "Compliance payload is empty")
                        clearCompliance()
                        securePreferences.edit().remove("complianceSettings").apply()
                        securePreferences.edit().remove("complianceSettings_Unsecured").apply()
                    } else {
                        try {
                            // Loading comes before storing, so a payload that throws
                            // ComplianceException is never saved and the previously stored copy is
                            // loaded instead.
                            ComplianceManager.instance.loadPolicies(compliancePayload, get(), true)
                            securePreferences.edit().putString("complianceSettings", compliancePayload).apply()
                            securePreferences.edit()
                                .putString("complianceSettings_Unsecured", compliancePayload).apply()
                        } catch (complianceException: ComplianceException) {
                            AppLogger.errorWithTagAndThrowable("AWComplianceHelper", "Bad compliance policy received", complianceException)
                            loadStoredPolicies()
                        }
                    }
                    onComplete?.invoke(true)
                } else {
                    // A failed fetch, or one finishing in IDLE, reapplies what is stored; the
                    // callback then gets the raw fetch result, so a successful fetch that ends in
                    // IDLE still reports true.
                    reapplyCompliance()
                    onComplete?.invoke(successful)
                }
            }
    }

    /**
     * With an interval of 3,600,000 and a fetch two hours ago, 7,200,000 exceeds it, so the
     * scheduler starts now and true is returned; a fetch thirty minutes ago gives a delayed start
     * and false. With no stored time the elapsed time is the whole clock value, so it starts now.
     */
    open fun scheduleSettingsFetch(interval: Long): Boolean {
        AppLogger.debugWithTag("AWComplianceHelper", "Scheduling compliance settings fetch for interval: $interval")
        val lastFetchTime = securePreferences.getLong("compliance_settings_fetch_time", 0)
        val now = abs(System.currentTimeMillis() - lastFetchTime)
        if (now > interval) {
            taskScheduler.startImmediately(interval)
        } else {
            taskScheduler.startDelayed(interval)
            return false
        }
        return true
    }
}
