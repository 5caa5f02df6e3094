/*
 * Holds one policy rule as decoded from JSON and turns it into the matching compliance task by its
 * rule_type string.
 */
package com.lanrilor.core.compliance.policymodel

import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.task.AppInactivityComplianceTask
import com.lanrilor.core.compliance.task.AppVersionComplianceTask
import com.lanrilor.core.compliance.task.OSVersionComplianceTask
import com.lanrilor.core.compliance.task.SecurityPatchComplianceTask
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Rule(
    val rule_uuid: String,
    val rule_type: String,
    val operator_type: Operators,
    val rule_values: List<RuleValue>?

) {

    /**
     * Picks the task factory by exact rule_type match. Unknown types yield null, and
     * ApplicationInactivitySdk also yields null unless isFeatureEnabled reports
     * EnableInactivityComplianceFeature as on in ComplianceManager.config.
     */
    fun getComplianceTask(): ComplianceTask? {
        // Matching is case-sensitive, so a differently cased type falls through to else and gives
        // no task.
        return when (rule_type) {
            "DeviceOsVersionSdk" -> OSVersionComplianceTask.fromRule(this)
            "SecurityPatchDateSdk" -> SecurityPatchComplianceTask.fromRule(this)
            "ApplicationVersionSdk" -> AppVersionComplianceTask.create(this)
            "ApplicationInactivitySdk" -> if (ComplianceManager.config
                    .isFeatureEnabled("EnableInactivityComplianceFeature")
            ) {
                AppInactivityComplianceTask.create(this)
            } else {
                null
            }
            else -> null
        }
    }
}
