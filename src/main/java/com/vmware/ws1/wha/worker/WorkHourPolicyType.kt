package com.vmware.ws1.wha.worker

/**
 * UNKNOWN marks a status not produced by a clock-in or schedule policy.
 */
enum class WorkHourPolicyType {
    UNKNOWN,
    CLOCK_IN,
    SCHEDULE
}
