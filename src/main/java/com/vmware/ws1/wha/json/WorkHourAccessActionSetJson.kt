/*
 * Wraps the single app_access action. Because it is a data class, its equality and copy are based
 * on that one field.
 */
package com.vmware.ws1.wha.json

import com.squareup.moshi.Json
import com.vmware.ws1.wha.model.WorkHourAccessAction
import com.vmware.ws1.wha.model.WorkHourAccessActionSet

internal data class WorkHourAccessActionSetJson(
    @Json(name = "app_access")
    val appAccessJson: WorkHourAccessAction
) : WorkHourAccessActionSet(appAccessJson)
