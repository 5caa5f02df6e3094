/*
 * Maps time_schedule_source strings to WorkHourPolicyType: both UEM sources mean SCHEDULE, and
 * hub_services means CLOCK_IN. The companion constants hold the strings used in both directions.
 */
package com.vmware.ws1.wha.json.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.vmware.ws1.wha.worker.WorkHourPolicyType

class WorkHourPolicyTypeAdapter {

    @FromJson
    fun fromJson(value: String): WorkHourPolicyType {
        return when (value) {
            UEM -> WorkHourPolicyType.SCHEDULE
            HUB_SERVICES -> WorkHourPolicyType.CLOCK_IN
            // This second source also gives SCHEDULE, so reading is many-to-one.
            UEM_CUSTOM_PAYLOAD -> WorkHourPolicyType.SCHEDULE
            else -> WorkHourPolicyType.UNKNOWN
        }
    }

    @ToJson
    fun toJson(type: WorkHourPolicyType): String {
        return when (type) {
            WorkHourPolicyType.CLOCK_IN -> HUB_SERVICES
            // SCHEDULE always writes "uem", so a value read from "uem_sdk_profile_custom_payload"
            // is written back as "uem".
            WorkHourPolicyType.SCHEDULE -> UEM
            WorkHourPolicyType.UNKNOWN -> UNKNOWN_SOURCE
        }
    }

    companion object {
        internal const val UEM = "uem"
        internal const val HUB_SERVICES = "hub_services"
        internal const val UNKNOWN_SOURCE = "unknown_source"
        internal const val UEM_CUSTOM_PAYLOAD = "uem_sdk_profile_custom_payload"
    }
}
