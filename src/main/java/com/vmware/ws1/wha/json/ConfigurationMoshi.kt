/*
 * Maps the JSON configuration object onto Configuration. It renames the snake_case keys and keeps
 * the nested default actions and metadata as their JSON-specific subclasses, which are passed
 * straight to the base constructor.
 */
package com.vmware.ws1.wha.json

import com.squareup.moshi.Json
import com.vmware.ws1.wha.model.Configuration
import com.vmware.ws1.wha.worker.WorkHourPolicyType

internal class ConfigurationMoshi(
    @Json(name = "is_enabled")
    isEnabled: Boolean,

    @Json(name = "default_actions")
    val defaultActionsJson: WorkHourAccessActionSetJson,

    @Json(name = "time_schedule_source")
    policyType: WorkHourPolicyType,

    @Json(name = "metadata")
    val metadataJson: TimeScheduleMetadataJson
) : Configuration(
    isEnabled,
    defaultActionsJson,
    policyType,
    metadataJson
)
