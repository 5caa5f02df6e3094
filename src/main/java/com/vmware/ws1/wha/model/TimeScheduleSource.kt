/*
 * Possible schedule sources, with UNKNOWN among the four values.
 */
package com.vmware.ws1.wha.model

enum class TimeScheduleSource {
    UNKNOWN, UEM, HUB_SERVICES, UEM_SDK_PROFILE_CUSTOM_PAYLOAD
}
