package com.lanrilor.core.compliance

import androidx.annotation.Keep
import com.lanrilor.core.compliance.policymodel.Policy
import com.squareup.moshi.JsonClass

/**
 * Class representing a compliance policy's result
 *
 */

@JsonClass(generateAdapter = true)
@Keep
data class CompliancePolicyResult(val status: ComplianceStatus, val policy: Policy, val reason: String? = null)
