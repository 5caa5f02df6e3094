/*
 * Checks the device's security patch date against a date required by policy and reports the result
 * as a ComplianceTaskResult. Factory.fromRule builds SecurityPatchPolicy from a rule. evaluate
 * reads the patch level from Build or from a system property, parses it as yyyy-MM-dd, and formats
 * both dates and the operator into a localized message. Only IS_BEFORE leads to a date comparison.
 * A null policy or any other operator gives UNKNOWN, while a missing or blank patch level gives
 * NON_COMPLIANT.
 */
package com.lanrilor.core.compliance.task

import android.os.Build

import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceLogger
import com.lanrilor.core.compliance.ComplianceResources
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.compliance.DateParser
import com.lanrilor.core.compliance.policymodel.Operators
import com.lanrilor.core.compliance.policymodel.Rule
import com.lanrilor.core.compliance.policymodel.RuleValue
import com.squareup.moshi.JsonClass

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SecurityPatchComplianceTask(private val policy: SecurityPatchPolicy?) : ComplianceTask() {
    override val taskName = "SecurityPatch"
    /**
     * This key is looked up in System.getProperties() only when the API level is below 23.
     */
    private val securityPatchProperty = "ro.build.version.security_patch"
    override fun evaluate(): ComplianceTaskResult {
        if(policy == null){
            ComplianceLogger.info(taskName, "securityPatch policy is null")
            return ComplianceTaskResult(
                ComplianceStatus.UNKNOWN,
                uiString = null,
                failureAction = null,
                complianceTaskName = taskName,
                payload = "Security patch data cannot be found in the rule"
            )
        }
        // Build.VERSION.SECURITY_PATCH is used from API 23 on. Below that, the property may be
        // absent, which gives null.
        val currentSecurityPatch = if (Build.VERSION.SDK_INT >= 23) {
            Build.VERSION.SECURITY_PATCH
        } else {
            (System.getProperties()[securityPatchProperty] as String?)
        }
        val patchDate = policy.patchDate
        val op = policy.versionOperator

        // A null or blank patch level is reported as NON_COMPLIANT with the policy's failure
        // action, not as UNKNOWN.
        if(currentSecurityPatch == null || currentSecurityPatch.isBlank()){
            ComplianceLogger.error(taskName, "Device patch level is empty.")
            return ComplianceTaskResult(
                ComplianceStatus.NON_COMPLIANT,
                uiString = context.getString(ComplianceResources.emptyPatchMessage),
                complianceTaskName = taskName,
                failureAction = policy.failureAction
            )
        }
        val simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // parse throws ParseException for text that does not begin with a yyyy-MM-dd date, and
        // evaluate lets it propagate.
        val currentSecurityPatchDate = simpleDateFormat.parse(currentSecurityPatch)
        // Both dates go through the same format, so any time of day in patchDate is dropped from
        // the message.
        val message = String.format(context.getString(ComplianceResources.securityPatchMessage),
                simpleDateFormat.format(currentSecurityPatchDate),
                op.value,
                simpleDateFormat.format(patchDate))

        return when(op){
            Operators.IS_BEFORE
            ->{
                // NON_COMPLIANT only when the required date is strictly later. For example, a
                // required date of 2023-05-01 with a device date of 2023-03-05 fails, while equal
                // dates or a newer device patch are compliant.
                if(patchDate.after(currentSecurityPatchDate)) {
                    ComplianceTaskResult(
                            status = ComplianceStatus.NON_COMPLIANT,
                            uiString = message,
                            complianceTaskName = taskName,
                            failureAction = policy.failureAction
                    )
                } else compliantResult(message)
            }else ->{
                // An operator other than IS_BEFORE returns UNKNOWN with no failure action, but the
                // message is still included.
                return ComplianceTaskResult(
                        status = ComplianceStatus.UNKNOWN,
                        uiString = message,
                        complianceTaskName = taskName,
                        failureAction = null,
                        payload = "Security patch operator is not recognized")
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class SecurityPatchPolicy(val patchDate: Date, val versionOperator: Operators, val failureAction: ComplianceAction? = null)

    companion object Factory{
        fun fromRule(rule: Rule): SecurityPatchComplianceTask {
            var patchDate: Date? = null
            // The parsed value of the last SecurityPatchVersionDate entry is kept. If that value
            // is null, or rule_values is null, the task gets no policy and evaluates to UNKNOWN.
            rule.rule_values?.forEach { ruleValue: RuleValue ->
                if(ruleValue.name == "SecurityPatchVersionDate"){
                    patchDate = DateParser.parseDate(ruleValue.value)
                }
            }
            return if(patchDate != null){
                SecurityPatchComplianceTask(SecurityPatchPolicy(patchDate!!, rule.operator_type))
            }else{
                SecurityPatchComplianceTask(null)
            }

        }
    }
}
