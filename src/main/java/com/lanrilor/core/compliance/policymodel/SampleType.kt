package com.lanrilor.core.compliance.policymodel

/**
 * Whether a reported sample is the current status or a queued earlier one.
 */
enum class SampleType {
    /**
     * The status taken for this report.
     */
    CURRENT,
    /**
     * A sample queued earlier and sent with a later report.
     */
    HISTORY
}
