/*
 * Builds the policy objects that the restriction tasks run on, from the SDK configuration bundles
 * and data model. Each factory returns null when the device is not enrolled. The returned objects
 * read the configuration on every property access, so they follow later configuration changes
 * instead of holding copied values.
 */
package com.lanrilor.core.compliance

import com.lanrilor.core.compliance.task.CompromisedProtectionTask
import com.lanrilor.core.compliance.task.OfflineAccessTask
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.koin.core.KoinComponent
import org.koin.core.get

internal object ComplianceRegistry : KoinComponent {

    private val configuration get() = get<SDKContext>().getSdkConfiguration()

    fun compromisedPolicies(): CompromisedProtectionTask.CompromisedPolicy? =
        if (get<SDKDataModel>().isEnrolled()) {
            object : CompromisedProtectionTask.CompromisedPolicy() {

                override val isEnabled: Boolean get() {
                    val settings = configuration.getBundle("CompromisedPoliciesV2")
                    // An empty bundle or a missing key means disabled; only a value of "true", in
                    // any letter case, enables it.
                    if (settings.size() > 0) {
                        return settings.getString("CompromisedProtection")?.toBoolean() ?: false
                    }
                    return false
                }
            }
        } else {
            null
        }

    internal fun offlineAccess(): OfflineAccessTask.OfflinePolicy? =
        get<SDKDataModel>().let { model ->
            if (model.isEnrolled()) {
                object : OfflineAccessTask.OfflinePolicy() {
                    /**
                     * Reads and writes go straight to the data model, so the start time outlives
                     * this object.
                     */
                    override var startTime: Long
                        get() = model.getStartTime()
                        set(startTime) {
                            model.setStartTime(startTime)
                        }

                    override val offlineLimit: Long get() {
                        val offlineSettings = configuration.getBundle("OfflineAccessPoliciesV2")
                        if (offlineSettings.size() <= 0) {
                            return 0L
                        }
                        // The setting is in seconds: "3600" gives 3,600,000 ms; a missing value
                        // gives 0, and zero or negative values pass through unchanged. A
                        // non-numeric value makes toLong throw NumberFormatException.
                        return offlineSettings.getString("MaximumPeriodAllowedOffline")?.toLong().let {
                            val limit = it ?: 0L
                            if (limit > 0) {
                                // convert to milliseconds from seconds
                                limit * 1000
                            } else {
                                limit
                            }
                        }
                    }

                    override val isOfflineAllowed: Boolean get() {
                        val offlineSettings = configuration.getBundle("OfflineAccessPoliciesV2")
                        if (offlineSettings.size() <= 0) {
                            return true
                        }
                        // Here a missing bundle or key allows offline use, while any value other
                        // than "true" in any letter case, such as "no", disallows it.
                        return offlineSettings.getString("EnableOfflineAccess")?.toBoolean() ?: true
                        //default true
                    }

                }
            } else {
                null
            }
        }
}
