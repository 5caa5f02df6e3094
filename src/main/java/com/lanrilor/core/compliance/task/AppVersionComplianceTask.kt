/*
 * Checks the installed app's versionName against a required version using the policy's operator.
 * evaluate looks up the package info before anything else, so a failed lookup yields a
 * non-compliant result with a BLOCK action even when no policy is set. Otherwise a null policy is
 * compliant with no text. The Factory builds the policy from the rule's ApplicationVersion value
 * and operator_type, leaving failureAction null.
 */
package com.lanrilor.core.compliance.task

import android.content.pm.PackageManager
import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceLogger
import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.core.compliance.ComplianceResources
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.compliance.VersionString
import com.lanrilor.core.compliance.policymodel.Operators
import com.lanrilor.core.compliance.policymodel.Rule
import com.squareup.moshi.JsonClass

class AppVersionComplianceTask(private val policy: AppVersionPolicy?) : ComplianceTask() {
    private val name = "ApplicationVersion"
    override val taskName: String
        get() = name

    @Suppress("NAME_SHADOWING")
    override fun evaluate(): ComplianceTaskResult {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // The returns inside let leave evaluate itself, so the debug log and default result
            // below run only when policy is null.
            policy?.let {
                val actualVersion = pInfo.versionName
                val requiredVersion = it.version
                //Compliance Operation
                val isCompliant = VersionString.isVersionCompliant(VersionString(actualVersion), VersionString(requiredVersion), it.versionOperator, true)
                // The same formatted text serves both outcomes, as the argument to compliantResult
                // and as the violation text.
                val violationText = String.format(context.getString(ComplianceResources.appVersionComplianceDesc, actualVersion, it.versionOperator.value, requiredVersion))
                return if (isCompliant) {
                    compliantResult(violationText)
                } else {
                    ComplianceTaskResult(ComplianceStatus.NON_COMPLIANT, violationText, taskName, it.failureAction)
                }
            }
            ComplianceLogger.debug(taskName, "No matched AppVersion policy")
            return ComplianceTaskResult(ComplianceStatus.COMPLIANT, null, taskName, null)
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            ComplianceLogger.error(taskName, "resolving packagemanager", nameNotFoundException)
            ComplianceTaskResult(ComplianceStatus.NON_COMPLIANT, "Rule cannot be evaluated", taskName, ComplianceAction.BLOCK, "Error: ${nameNotFoundException.message}")
        }
    }

    @JsonClass(generateAdapter = true)
    data class AppVersionPolicy(val version: String, val versionOperator: Operators, val failureAction: ComplianceAction? = null)

    companion object Factory {
        fun create(rule: Rule): AppVersionComplianceTask? {
            rule.rule_values?.forEach {
                // A rule aimed at another ApplicationID gives a task with no policy;
                // ComplianceManager.context must already be set.
                if (it.name == "ApplicationID" && it.value != ComplianceManager.context!!.packageName)
                    return AppVersionComplianceTask(null)
            }
            // The last ApplicationVersion value wins; without one, create returns null.
            val version = rule.rule_values?.lastOrNull { it.name == "ApplicationVersion" }?.value
            return version?.run { AppVersionComplianceTask(AppVersionPolicy(version, rule.operator_type)) }
        }
    }
}
