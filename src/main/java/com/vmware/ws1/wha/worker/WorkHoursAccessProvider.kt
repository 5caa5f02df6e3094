/*
 * Suspending lookups of a worker's current status, optionally forced, and of an optional work-hour
 * access profile.
 */
package com.vmware.ws1.wha.worker

import com.vmware.ws1.wha.model.WorkHourAccessProfile

interface WorkHoursAccessProvider {
    suspend fun fetchWorkerCurrentStatus(force: Boolean): WorkerStatus
    suspend fun fetchWorkHourAccessProfile(): WorkHourAccessProfile?
}
