package com.lanrilor.net

import androidx.annotation.Keep

@Keep
enum class EnrollmentStatus
{
    // Order matters: getStatus picks by ordinal, so inserting or reordering entries shifts every
    // mapping.
    Unknown,
    Discovered,
    Registered,
    EnrollmentInProgress,
    Enrolled,
    EnterpriseWipePending,
    DeviceWipePending,
    Retired,
    UnEnrolled,
    StandaloneCatalog,
    Blacklisted,
    PendingAgent,
    PendingEnrollment,
    UnEnrolledByFeedbackService,
    DeviceNotFound,
    NotAvailable;

    @Keep
    companion object {
        // Maps the numeric server value to its ordinal; anything unparsable or out of range is Unknown
        fun getStatus(value: String): EnrollmentStatus {
            return try {
                // For example "4" gives Enrolled; "-1", "99" or "abc" throw and fall back.
                values().get(value.toInt())
            } catch (e: Exception) {
                Unknown
            }
        }
    }
}
