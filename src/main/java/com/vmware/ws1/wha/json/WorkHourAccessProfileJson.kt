/*
 * Top-level profile mapping with a required configuration object plus optional policies and time
 * window lists, where a missing list stays null rather than empty. The time windows are read under
 * the camelCase key timeWindows.
 */
package com.vmware.ws1.wha.json

import com.squareup.moshi.Json
import com.vmware.ws1.wha.model.WorkHourAccessProfile

internal class WorkHourAccessProfileJson(
    @Json(name = "configuration")
    val configurationJson: ConfigurationMoshi,

    @Json(name = "policies")
    val policiesJson: List<WorkAccessProfileConfigurationPolicyJson>?,

    @Json(name = "timeWindows")
    val timeWindowsJson: List<TimeWindowJson>?
) : WorkHourAccessProfile(
    configurationJson,
    policiesJson,
    timeWindowsJson
)
