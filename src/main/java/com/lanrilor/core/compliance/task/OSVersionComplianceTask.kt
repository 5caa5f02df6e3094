/*
 * Checks whether the device's Android release string meets a required version and turns the
 * outcome into a ComplianceTaskResult. Factory.fromRule builds the OSVersionPolicy from a rule's
 * values and operator. evaluate then reads Build.VERSION.RELEASE, trims it, compares it through
 * VersionString and builds a localized message from the current version, the operator and the
 * target. A null policy gives an UNKNOWN result and no comparison is made.
 */
package com.lanrilor.core.compliance.task

import android.os.Build

import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceLogger
import com.lanrilor.core.compliance.ComplianceResources
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.compliance.VersionString
import com.lanrilor.core.compliance.policymodel.Operators
import com.lanrilor.core.compliance.policymodel.Rule
import com.lanrilor.core.compliance.policymodel.RuleValue
import com.squareup.moshi.JsonClass

class OSVersionComplianceTask(private val policy: OSVersionPolicy?) : ComplianceTask() {
    override val taskName = "OsVersion"

    override fun evaluate(): ComplianceTaskResult {
        // fromRule leaves the policy null when no DeviceOperatingSystem value exists. The result
        // then has no UI string and no failure action.
        if (policy == null) {
            ComplianceLogger.info(taskName, "osVersion policy is null")
            return ComplianceTaskResult(
                ComplianceStatus.UNKNOWN,
                uiString = null,
                failureAction = null,
                complianceTaskName = taskName,
                payload = "OS version cannot be found in the rule"
            )
        }
        val osVersion = policy.version
        // Keeps only the first three dot-separated number groups and drops any suffix, so
        // "12.1.0-beta" becomes "12.1.0". A release with fewer parts, such as "13", does not match
        // and stays unchanged.
        val currentVersion = Build.VERSION.RELEASE.replace(Regex("(\\d+[.]\\d+[.]\\d+)(.*)"), "$1")
        val versionOfCurrent = VersionString(currentVersion)
        val versionToCompare = VersionString(osVersion)
        val compareVersion = VersionString.isVersionCompliant(versionOfCurrent, versionToCompare, policy.versionOperator, false)

        val message = String.format(
            context.getString(ComplianceResources.osVersionMessage),
            currentVersion,
            policy.versionOperator.value,
            osVersion
        )
        return if (compareVersion) {
            compliantResult(message)
        } else {
            // The non-compliant result passes the policy's failureAction on to the caller.
            ComplianceTaskResult(
                status = ComplianceStatus.NON_COMPLIANT,
                uiString = message,
                complianceTaskName = taskName,
                failureAction = policy.failureAction
            )
        }
    }

    @JsonClass(generateAdapter = true)
    data class OSVersionPolicy(
        val version: String,
        val versionOperator: Operators,
        val failureAction: ComplianceAction? = null
    )

    companion object Factory {
        fun fromRule(rule: Rule): OSVersionComplianceTask {
            var version: String? = null
            // Each rule value named DeviceOperatingSystem overwrites the one before it, so the
            // last match wins. A null rule_values list leaves version null.
            rule.rule_values?.forEach { ruleValue: RuleValue ->
                if (ruleValue.name == "DeviceOperatingSystem") {
                    version = ruleValue.value
                }
            }
            return if (version != null) {
                // No failureAction is given here, so the policy uses its default of null.
                OSVersionComplianceTask(OSVersionPolicy(version!!, rule.operator_type))
            } else {
                OSVersionComplianceTask(null)
            }

        }
    }
}
