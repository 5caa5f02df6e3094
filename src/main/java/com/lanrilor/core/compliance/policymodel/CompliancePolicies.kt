/*
 * Wraps the list of policies read from a top-level JSON object.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompliancePolicies ( val policies: List<Policy> )
