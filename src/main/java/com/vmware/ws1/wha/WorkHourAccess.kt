/*
 * Enforces work-hour access rules only while the application's "workHourAccessEnabled" flag is
 * true and enablePolicy has set enabled. It takes an activity lifecycle delegate, a UI provider, a
 * worker provider and config storage from Koin and passes them to one controller. When the
 * delegate reports an activity opening, check runs the controller's access check on a background
 * scope and then restarts a recurring scheduler that repeats the check, while any other UI state
 * cancels that schedule. disablePolicy undoes enablePolicy and reports a not-restricted status to
 * the block UI and to listeners.
 */
package com.vmware.ws1.wha

import android.app.Activity
import android.app.Application
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.util.AppLogger
import com.vmware.ws1.wha.ActivityLifecycleDelegate.UIChangeCallback
import com.vmware.ws1.wha.storage.CachePolicy
import com.vmware.ws1.wha.storage.ConfigStorage
import com.vmware.ws1.wha.ui.BlockUI
import com.vmware.ws1.wha.ui.UIProvider
import com.vmware.ws1.wha.worker.ApplicationAccessStatus
import com.vmware.ws1.wha.worker.NOT_RESTRICTED_STATUS
import com.vmware.ws1.wha.worker.WorkHourPolicyType
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent

private const val TAG = "WorkHourAccess"

/**
 * Entry point of the WorkHourAccess module.
 * Application can enable/disable this feature or can customize the block UI.
 */
class WorkHourAccess(private val application: Application) {

    private val applicationStatusProxy = ApplicationAccessStatusProxy

    /**
     * OPEN triggers an immediate check with the ACTIVE cache policy, and every other state cancels
     * the schedule, so periodic checks stop while the delegate reports no open activity.
     */
    private val uiCallback = object : ActivityLifecycleDelegate.UIChangeCallback {
        override fun onUIChange(state: UIChangeCallback.State, activity: Activity) {
            AppLogger.debugWithTag(
                TAG,
                "onUIChange() called with [$state] and [${activity.javaClass.canonicalName}]"
            )
            when {
                state == UIChangeCallback.State.OPEN -> check()
                else -> stopScheduler()
            }
        }
    }

    /**
     * Kotlin initializes properties in declaration order, so uiCallback must be declared above
     * this property or the delegate would receive null.
     */
    private val uiDelegate: ActivityLifecycleDelegate =
        KoinJavaComponent.get(ActivityLifecycleDelegate::class.java, null) {
            parametersOf(uiCallback)
        }
    /**
     * The UI provider receives the delegate, so it must be declared after uiDelegate.
     */
    private val uiProvider: UIProvider = KoinJavaComponent.get(UIProvider::class.java, null) {
        parametersOf(uiDelegate)
    }
    private val workerProvider: WorkHoursAccessProvider =
        KoinJavaComponent.get(WorkHoursAccessProvider::class.java)

    private val configStorage: ConfigStorage =
        KoinJavaComponent.get(ConfigStorage::class.java)

    private var controller =
        AndroidWorkHoursAccessController(
            application.applicationContext,
            workerProvider,
            uiProvider,
            applicationStatusProxy,
            configStorage
        )

    var enabled: Boolean = false
        private set

    /**
     * Each tick calls check, which restarts the scheduler after the controller returns, so the
     * cycle continues until stopScheduler cancels it or check returns early.
     */
    private val scheduler = RecurrentScheduler {
        check(CachePolicy.ACTIVE)
    }

    /**
     * SupervisorJob keeps one failing check from cancelling the scope, so later launches still
     * run.
     */
    private val checkScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // To check if featureFlag `workHourAccessEnabled` is enabled.
    private fun isFeatureEnabled(): Boolean {
        // This yields false when the application is not a ConfigSource, when flags is null, or
        // when the flag is missing or false, because only an exact true passes.
        return (application as? ConfigSource)?.flags?.getBoolean("workHourAccessEnabled") == true
    }

    private fun registerActivityLifecycleDelegate() {
        application.registerActivityLifecycleCallbacks(uiDelegate)
    }

    private fun restartScheduler() {
        AppLogger.debugWithTag(TAG, "restartScheduler() called")
        scheduler.restartSchedule()
    }

    private fun stopScheduler() {
        AppLogger.debugWithTag(TAG, "stopScheduler() called")
        scheduler.cancelSchedule()
    }

    private fun unregisterActivityLifecycleDelegate() {
        application.unregisterActivityLifecycleCallbacks(uiDelegate)
        uiDelegate.disable()
    }

    /**
     * Check the state of work hour access policies
     */
    @Synchronized
    fun check(cachePolicy: CachePolicy = CachePolicy.ACTIVE) {
        // @Synchronized guards only this gate and the launch, and the controller call runs later
        // on the Default dispatcher, so two quick calls can start two checks.
        if (!isFeatureEnabled() || !enabled) return

        checkScope.launch {
            AppLogger.warnWithTag(TAG, "check Task called")
            controller.checkWorkHoursAccess(cachePolicy)
            restartScheduler()
        }
    }

    /**
     * Set custom UI to be used as block UI.
     * This Module allows customisation of UI when device is treated as blocked.
     *
     */
    fun setCustomBlockUI(uiBlock: BlockUI) {
        // If uiProvider is not a MutableUIProvider, the safe cast makes this call do nothing.
        AppLogger.debugWithTag(TAG, "setCustomBlockUI() called")
        (uiProvider as? MutableUIProvider)?.withBlockUI(uiBlock)
    }

    /**
     * Clear the custom block UI previously set by `setCustomBlockUI()`
     */
    fun clearCustomBlockUI() {
        AppLogger.debugWithTag(TAG, "clearCustomBlockUI() called")
        (uiProvider as? MutableUIProvider)?.clearBlockUI()
    }

    @Synchronized
    fun disablePolicy() {
        AppLogger.debugWithTag(TAG, "disablePolicy() called")

        unregisterActivityLifecycleDelegate()

        stopScheduler()

        // The block UI may be null, in which case only the listeners are told the app is not
        // restricted.
        uiProvider.getBlockUI()?.applyStatus(NOT_RESTRICTED_STATUS)
        applicationStatusProxy.completed(
            ApplicationAccessStatus(ApplicationAccessStatus.Status.NOT_RESTRICTED, WorkHourPolicyType.UNKNOWN)
        )
        // Unlike enablePolicy, this path ignores the feature flag, so disabling always resets
        // enabled.
        enabled = false
    }

    @Synchronized
    fun enablePolicy() {
        AppLogger.debugWithTag(TAG, "enablePolicy() called")
        // A repeat call returns here, so the delegate is not registered twice.
        if (!isFeatureEnabled() || enabled) return

        registerActivityLifecycleDelegate()
        enabled = true

        restartScheduler()
    }

    /**
     * Refresh the work hour access profile
     */
    fun refreshPolicy() {
        AppLogger.debugWithTag(TAG, "refreshPolicy() called")
        if (!isFeatureEnabled()) return
        // Refreshing depends only on the feature flag, not on enabled.
        controller.refreshWorkHourAccessProfile()
    }

    /**
     * Register an ApplicationAccessStatusListener to get the callback for application allowed status
     */
    fun registerApplicationAccessStatusListener(listener: ApplicationAccessStatusListener) {
        applicationStatusProxy.registerListener(listener)
    }

    /**
     * Unregister an ApplicationAccessStatusListener
     */
    fun unregisterApplicationAccessStatusListener(listener: ApplicationAccessStatusListener) {
        applicationStatusProxy.unregisterListener(listener)
    }

    companion object {
        /**
         * This resolves the Koin-registered WorkHourAccess on each access and is unrelated to the
         * private controller field.
         */
        val controller: WorkHourAccess get() = KoinJavaComponent.get(WorkHourAccess::class.java)
    }
}
