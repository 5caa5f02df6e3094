/*
 * Holds a list of ApplicationStatus samples, serialized through a JSON adapter.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportSamples(val sdk_samples: List<ApplicationStatus>)
