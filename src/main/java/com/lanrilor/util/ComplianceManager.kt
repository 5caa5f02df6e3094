package com.lanrilor.util

import android.content.Context
import androidx.work.WorkManager
import com.lanrilor.core.compliance.ComplianceAction.WIPE
import com.lanrilor.core.compliance.ComplianceAction.WIPE_APP_DATA
import com.lanrilor.core.compliance.ComplianceCallbacks
import com.lanrilor.core.compliance.ComplianceConfig
import com.lanrilor.core.compliance.ComplianceListener
import com.lanrilor.core.compliance.ComplianceResultStore
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.compliance.EncryptedStorage
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import com.lanrilor.storage.PreferenceErrorListener
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf

/**
 * Bridges the core compliance manager to SDK actions; as a ComplianceListener it reacts to every
 * batch of task results by checking for wipe actions.
 */
object ComplianceManager : KoinComponent, ComplianceListener {
    /**
     * Clears the compliance state held by the SDK.
     *
     * This function performs the following actions:
     * - Calls `clearAll()` on the core `ComplianceManager` to reset compliance state.
     * - Cancels any pending or ongoing inactivity monitoring work via `cancelInactivityWork()`.
     */
    @JvmStatic
    fun clearCompliance() {
        AppLogger.debugWithTag(
            "AWSDKCompliance",
            "Clearing compliance"
        )
        // Core state is cleared before the worker is cancelled, so no inactivity result survives
        // for a worker to act on.
        com.lanrilor.core.compliance.ComplianceManager.clearAll()
        cancelInactivityWork()
    }
    /**
     * The clear reason is worked out each time the parameters are built, so it reflects the stored
     * result at wipe time; true is passed only on this path.
     */
    private fun InactivityParamsProvider() = parametersOf(null, determineClearReason(), true)
    private fun NonCompliantParamsProvider() = parametersOf(null, ClearReasonCode.NON_COMPLIANT, false)
    private fun determineClearReason():ClearReasonCode{
        return  if(isInactive()) ClearReasonCode.APP_INACTIVITY
        else ClearReasonCode.NON_COMPLIANT
    }
    /**
     * Initializes the compliance framework for the AWSDK based on the configuration flags.
     *
     * This function retrieves the application context from Koin, reads its
     * configuration flags, then builds and applies a `ComplianceConfig` to
     * the core `ComplianceManager` instance.
     *
     * The configuration includes:
     * - Feature flag: "EnableInactivityComplianceFeature", taken from the
     *   "enableInactiveCompliance" flag and enabled when that flag is not set.
     * - Compliance callbacks: the `ComplianceCallbacks` provided by Koin.
     * - Encrypted storage: the `EncryptedStorage` provided by Koin.
     */

    @JvmStatic
    internal fun initCompliance() {
        val context : Context = get()
        val manager = com.lanrilor.core.compliance.ComplianceManager
        val builder = ComplianceConfig.Builder()
        builder.putBoolean(
            "EnableInactivityComplianceFeature",
            (context as ConfigSource).flags?.get("enableInactiveCompliance") as? Boolean
                ?: true
        )
        builder.setCallbacks(get<ComplianceCallbacks>())
        builder.setStorage(get<EncryptedStorage>())
        manager.initialize(
            context,
            builder.build()
        )
    }
    /**
     * Checks whether the app is in a non-compliant inactive state.
     *
     * This function queries the `ComplianceResultStore` for the compliance
     * result associated with the `"AndroidApplicationInactivityPolicy"` key.
     *
     * It returns `true` if:
     * - The compliance status is `NON_COMPLIANT`.
     * - The failure action is `WIPE_APP_DATA`.
     *
     * Otherwise, it returns `false`.
     *
     * @return `true` if the app is inactive and non-compliant, `false` otherwise.
     */

    private fun isInactive(): Boolean {
        // No stored result for this policy counts as not inactive.
        return ComplianceResultStore.getResult(
            "AndroidApplicationInactivityPolicy"
        )?.let { result ->
            result.status == ComplianceStatus.NON_COMPLIANT && WIPE_APP_DATA == result.failureAction
        } ?: false
    }
    /**
     * Handles recent compliance actions (WIPE or WIPE_APP_DATA)
     * and executes the corresponding wipe handler.
     *
     * @return `true` if a wipe action was found and executed, `false` otherwise.
     */
    @JvmStatic
    fun handleComplianceActions(): Boolean {
        val resultStore: ComplianceResultStore = ComplianceResultStore
        // WIPE is checked first, so when both WIPE and WIPE_APP_DATA results exist only the full
        // wipe runs, and with NON_COMPLIANT as its reason.
        return when {
            resultStore.findByAction(WIPE).isNotEmpty() -> {
                AppLogger.debugWithTag("AWSDKCompliance", "Device unenrolling because of WIPE action")
                get<AppWipeHandler> (parameters = { NonCompliantParamsProvider() }).wipeApp()
                true
            }

            resultStore.findByAction(WIPE_APP_DATA).isNotEmpty() -> {
                AppLogger.debugWithTag("AWSDKCompliance", "Wiping App data because of WIPE APP action")
                // The clear reason here is APP_INACTIVITY only if the inactivity policy itself
                // failed with WIPE_APP_DATA; any other WIPE_APP_DATA source falls back to
                // NON_COMPLIANT.
                get <AppWipeHandler>(parameters = {InactivityParamsProvider() }).wipeApp()
                true
            }

            else -> false
        }

    }



    @JvmStatic
    fun registerListener() {
        // Registering the same object again is left to the core manager to handle, as this method
        // does not check.
        com.lanrilor.core.compliance.ComplianceManager.addListener(this)
    }

    @JvmStatic
    internal fun unregisterListener() {
        com.lanrilor.core.compliance.ComplianceManager.removeListener(this)
    }

    override fun onComplianceTaskResults(taskResultList: List<ComplianceTaskResult>) {
        // The task results passed in are not read; the decision comes from ComplianceResultStore.
        handleComplianceActions()
    }
    /**
     * Cancels any ongoing or pending inactivity compliance work.
     *
     * This function uses `WorkManager` to cancel the unique background worker
     * named "InactiveComplianceWork", so that no further inactivity monitoring
     * tasks are executed.
     *
     * If `WorkManager` cannot be obtained, the resulting `IllegalStateException`
     * is caught and reported as `NOT_IN_APP_PROCESS`.
     */
    internal fun cancelInactivityWork() {
        try {
            // WorkManager throws IllegalStateException when it has not been initialised in this
            // process, as in processes other than the app's.
            WorkManager.getInstance(get<Context>())
                .cancelUniqueWork("InactiveComplianceWork")
        } catch (ex: IllegalStateException) {
            ReportAdapterUtils.reportPreferenceErrors(
                get<Context>(),
                PreferenceErrorListener.PreferenceErrorCode.NOT_IN_APP_PROCESS,
                "Unable to cancel inactivity worker ${ex.message}"
            )
        }
    }
}
