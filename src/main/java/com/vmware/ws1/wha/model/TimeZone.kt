/*
 * Timezone setting for a time window: DEVICE, UTC or UNKNOWN.
 */
package com.vmware.ws1.wha.model

enum class TimeZone {
    UNKNOWN, DEVICE, UTC
}
