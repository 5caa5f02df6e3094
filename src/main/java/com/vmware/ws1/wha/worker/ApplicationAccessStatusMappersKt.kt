/*
 * Converts worker clock-in status and schedule action sets into ApplicationAccessStatus, and
 * restricts access when worker data has gone stale.
 */
package com.vmware.ws1.wha.worker

import com.vmware.ws1.wha.model.WorkHourAccessActionSet
import com.vmware.ws1.wha.model.WorkHourAccessAction
import com.vmware.ws1.wha.util.TimeParser

// a status counts as expired 30 minutes after its expiration time
private val WorkerStatus.isStatusExpired: Boolean
    get() = expiration > 0L &&
            expiration + 1800000 <= TimeParser.getCurrentEpochTime()

/**
 * Branches are checked in order, so staleness overrides the worker's own status. For example,
 * expiration 1000 at current time 1801000 gives RESTRICTED with FAILED sync, even for a working
 * status.
 */
fun WorkerStatus.toApplicationAccessStatus(): ApplicationAccessStatus = when {
    isStatusExpired ->
        // status is stale (it wasn't refreshed in time), so access is restricted
        ApplicationAccessStatus(
            ApplicationAccessStatus.Status.RESTRICTED,
            WorkHourPolicyType.CLOCK_IN,
            expiration,
            dataSynchronization = DataSynchronization.FAILED
        )

    // Only NOT_WORKING restricts access, and the worker's own sync state is carried over; every
    // other value falls to the unrestricted branch.
    value == WorkerStatus.Status.NOT_WORKING -> ApplicationAccessStatus(
        ApplicationAccessStatus.Status.RESTRICTED,
        WorkHourPolicyType.CLOCK_IN,
        expiration,
        dataSynchronization = dataSynchronization
    )

    else -> ApplicationAccessStatus(
        ApplicationAccessStatus.Status.NOT_RESTRICTED,
        WorkHourPolicyType.CLOCK_IN,
        expiration,
        dataSynchronization = dataSynchronization
    )
}

/**
 * Schedule results carry no expiration or message, so both keep their defaults of 0 and null.
 */
fun WorkHourAccessActionSet.toApplicationAccessStatus() = when (appAccess) {
    // UNKNOWN is treated like ALLOW and leaves access open.
    WorkHourAccessAction.ALLOW,
    WorkHourAccessAction.UNKNOWN ->
        ApplicationAccessStatus(
            ApplicationAccessStatus.Status.NOT_RESTRICTED,
            WorkHourPolicyType.SCHEDULE
        )

    WorkHourAccessAction.BLOCK ->
        ApplicationAccessStatus(
            ApplicationAccessStatus.Status.RESTRICTED,
            WorkHourPolicyType.SCHEDULE
        )
}
