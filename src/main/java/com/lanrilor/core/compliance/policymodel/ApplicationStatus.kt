/*
 * Holds one compliance report for the app, made of per-policy samples, package name, evaluation
 * time, sample type and reason, and derives an overall status from the samples when the object is
 * built.
 */
package com.lanrilor.core.compliance.policymodel

import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.core.compliance.ComplianceStatus
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * The bundle_id default dereferences ComplianceManager.context with `!!`, so that context must be
 * set before an instance omits bundle_id.
 */
@JsonClass(generateAdapter = true)
data class ApplicationStatus(
    val policy_samples: List<PolicyStatus>? = null,
    val bundle_id: String = ComplianceManager.context!!.packageName,
    val compliance_evaluation_time: Date = Date(),
    var compliance_sample_type: SampleType = SampleType.CURRENT,
    val status_reason: String? = null)
{

    /**
     * ORs the status bits of every sample together. Any NON_COMPLIANT bit wins; COMPLIANT plus
     * UNKNOWN gives COMPLIANT_WITH_EXCEPTION; COMPLIANT alone gives COMPLIANT. A null list gives
     * UNKNOWN, and so does an empty list, because fold returns 0.
     */
    private fun getComplianceStatus(): ComplianceStatus = policy_samples?.fold(
        initial = 0,
        operation = { acc, item ->
        acc.or(item.compliance_status.value)
    })
            ?.let { value ->
                when {
                    (ComplianceStatus.NON_COMPLIANT.value and value) > 0 -> ComplianceStatus.NON_COMPLIANT
                    (ComplianceStatus.COMPLIANT.value and value) > 0 -> when {
                        (ComplianceStatus.UNKNOWN.value and value) > 0 -> ComplianceStatus.COMPLIANT_WITH_EXCEPTION
                        else -> ComplianceStatus.COMPLIANT
                    }
                    else -> ComplianceStatus.UNKNOWN
                }
            }
        ?: ComplianceStatus.UNKNOWN

    /**
     * This is computed once at construction. The adapter never writes it, so it is recomputed
     * whenever an instance is read.
     */
    val application_compliance_status: ComplianceStatus = getComplianceStatus()
}
