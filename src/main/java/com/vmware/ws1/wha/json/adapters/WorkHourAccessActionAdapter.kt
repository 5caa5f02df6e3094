/*
 * Translates the app access strings "allow" and "block" to WorkHourAccessAction. Unexpected values
 * become UNKNOWN rather than stopping deserialization.
 */
package com.vmware.ws1.wha.json.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.vmware.ws1.wha.model.WorkHourAccessAction

class WorkHourAccessActionAdapter {

    @FromJson
    fun fromJson(value: String): WorkHourAccessAction {
        return when (value) {
            "allow" -> WorkHourAccessAction.ALLOW
            "block" -> WorkHourAccessAction.BLOCK
            else -> WorkHourAccessAction.UNKNOWN
        }
    }

    @ToJson
    fun toJson(type: WorkHourAccessAction): String {
        // UNKNOWN serialises as "unknown_action", and reading that back gives UNKNOWN again. The
        // original unrecognised string is not kept.
        return when (type) {
            WorkHourAccessAction.ALLOW -> "allow"
            WorkHourAccessAction.BLOCK -> "block"
            WorkHourAccessAction.UNKNOWN -> "unknown_action"
        }
    }
}
