/*
 * Reads one policy entry. Category and priority keep their own key names, and scheduled_actions
 * becomes a WorkHourAccessActionSetJson that is passed up as the action set.
 */
package com.vmware.ws1.wha.json

import com.squareup.moshi.Json
import com.vmware.ws1.wha.model.WorkAccessProfileConfigurationPolicy

internal class WorkAccessProfileConfigurationPolicyJson(
    category: String,

    @Json(name = "scheduled_actions")
    val scheduledActionsJson: WorkHourAccessActionSetJson,

    priority: Int
) : WorkAccessProfileConfigurationPolicy(category, scheduledActionsJson, priority)
