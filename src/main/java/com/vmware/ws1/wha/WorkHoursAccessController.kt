/*
 * Decides whether the app should be blocked under a work-hours policy, and pushes the result both
 * to a block screen and to a status listener. checkPolicyCriteria loads the access profile from
 * the repository inside a main-thread coroutine and then picks a check by policy type. Clock-in
 * asks the provider for the worker's live status, and schedule evaluates the profile locally. Any
 * other type, or a disabled or missing profile, yields the not-restricted status. The block
 * screen's callback feeds back into refreshSettings and checkPolicyCriteria.
 */
package com.vmware.ws1.wha

import com.vmware.ws1.wha.model.WorkHourAccessProfile
import com.vmware.ws1.wha.storage.CachePolicy
import com.vmware.ws1.wha.storage.ConfigStorage
import com.vmware.ws1.wha.ui.BlockUI
import com.vmware.ws1.wha.ui.UIProvider
import com.vmware.ws1.wha.worker.ApplicationAccessStatus
import com.vmware.ws1.wha.worker.NOT_RESTRICTED_STATUS
import com.vmware.ws1.wha.worker.WorkHourPolicyType
import com.vmware.ws1.wha.worker.WorkHoursAccessPolicyCriteria
import com.vmware.ws1.wha.worker.WorkHoursAccessPolicyRepository
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider
import com.vmware.ws1.wha.worker.toApplicationAccessStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class WorkHoursAccessController(
    private val workHoursAccessProvider: WorkHoursAccessProvider,
    private val uiProvider: UIProvider,
    private val applicationAccessStatusListener: ApplicationAccessStatusListener,
    configStorage: ConfigStorage
) {
    /**
     * Parent of each coroutine launched by checkPolicyCriteria; the scope runs on the main
     * dispatcher, so the block UI is updated on the main thread.
     */
    private val job = Job()
    private val controllerScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Handed only to the repository; the controller's own scope does not use it.
     */
    private val dispatcher = Dispatchers.Default
    /**
     * Created on the first schedule check.
     */
    private val scheduleEvaluator by lazy { WorkHoursAccessPolicyCriteria() }

    private val blockUICallback = object : BlockUI.Callback {
        override fun refreshSettings() {
            this@WorkHoursAccessController.refreshSettings()
        }

        // Re-runs the check with the cache ignored; only the clock-in path reads the cache policy,
        // so a schedule check behaves the same either way.
        override fun refreshStatus() {
            checkPolicyCriteria(CachePolicy.IGNORE)
        }
    }

    private var workHoursAccessPolicyRepository =
        WorkHoursAccessPolicyRepository(workHoursAccessProvider, configStorage, dispatcher)

    private fun checkScheduleAccess(workHourPolicy: WorkHourAccessProfile) =
        scheduleEvaluator.checkWorkAccessProfile(workHourPolicy).toApplicationAccessStatus()

    /**
     * A null profile or configuration counts as disabled.
     */
    private fun isEnabled(workHourProfile: WorkHourAccessProfile?) =
        workHourProfile?.configuration?.isEnabled ?: false

    private fun notifyApplicationStatusListener(accessStatus: ApplicationAccessStatus) {
        applicationAccessStatusListener.completed(accessStatus)
    }

    private fun updateWorkAccessDisplay(accessStatus: ApplicationAccessStatus) {
        // A custom block UI takes over, so the default one is reset to unrestricted
        var blockUI = uiProvider.getBlockUI()?.also {
            defaultBlockUI?.applyStatus(NOT_RESTRICTED_STATUS)
        } ?: defaultBlockUI

        // Reattached on every update, so whichever UI is shown this time can trigger refreshes.
        blockUI?.callback = blockUICallback

        // When blocking is not allowed, the screen shows not-restricted, while the listener still
        // receives the real status.
        blockUI?.applyStatus(
            if (!uiProvider.allowApplicationBlock()) NOT_RESTRICTED_STATUS
            else accessStatus
        )
    }

    internal suspend fun checkClockInAccess(cachePolicy: CachePolicy): ApplicationAccessStatus {
        // Only IGNORE bypasses the provider's cache; ACTIVE or any other policy allows a cached
        // status.
        val ignoreCache = (cachePolicy == CachePolicy.IGNORE)
        return workHoursAccessProvider.fetchWorkerCurrentStatus(ignoreCache).toApplicationAccessStatus()
    }

    fun checkPolicyCriteria(cachePolicy: CachePolicy = CachePolicy.ACTIVE) {
        controllerScope.launch {
            val workHourAccessProfile: WorkHourAccessProfile? = workHoursAccessPolicyRepository.getWorkHourAccessProfile()
            // On every path the display is updated before the listener is notified.
            if (!isEnabled(workHourAccessProfile)) NOT_RESTRICTED_STATUS.apply {
                updateWorkAccessDisplay(this)
                notifyApplicationStatusListener(this)
            }
            else workHourAccessProfile?.configuration?.policyType?.let { workHourPolicyType ->
                when (workHourPolicyType) {
                    // A null policyType, or a type other than these two, gives null and falls
                    // through to the not-restricted branch below.
                    WorkHourPolicyType.CLOCK_IN -> checkClockInAccess(cachePolicy).apply {
                        updateWorkAccessDisplay(this)
                        notifyApplicationStatusListener(this)
                    }
                    WorkHourPolicyType.SCHEDULE -> checkScheduleAccess(workHourAccessProfile).apply {
                        updateWorkAccessDisplay(this)
                        notifyApplicationStatusListener(this)
                    }
                    else -> null
                }
            } ?: NOT_RESTRICTED_STATUS.let { notRestrictedStatus ->
                    updateWorkAccessDisplay(notRestrictedStatus)
                    notifyApplicationStatusListener(notRestrictedStatus)
            }
        }
    }

    fun refreshSettings() {
        // Only drops the cached profile; nothing is rechecked here, and the next
        // checkPolicyCriteria call reloads it.
        workHoursAccessPolicyRepository.invalidateCache()
    }
}
