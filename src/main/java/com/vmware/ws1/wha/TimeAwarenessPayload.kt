/*
 * Parsed time-awareness settings: an on/off flag, the criterion to check, and the source of the
 * settings.
 */
package com.vmware.ws1.wha

data class TimeAwarenessPayload constructor(
    val enabled: Boolean,
    val criteria: Criteria,
    val source: Source
) {
    enum class Criteria {
        TIME_SCHEDULE,
        WORKING_STATUS
    }

    enum class Source {
        UEM,
        HUB_SERVICES
    }
}
