/*
 * Shared default status: not restricted, unknown policy type, zero expiration, completed sync.
 */
package com.vmware.ws1.wha.worker

val NOT_RESTRICTED_STATUS = ApplicationAccessStatus(
    ApplicationAccessStatus.Status.NOT_RESTRICTED,
    WorkHourPolicyType.UNKNOWN
)
