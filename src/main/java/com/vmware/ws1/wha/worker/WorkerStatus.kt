/*
 * Immutable worker status: a three-state value with a sync state, an expiration (0 by default) and
 * an optional message.
 */
package com.vmware.ws1.wha.worker

data class WorkerStatus(val value: Status,
                        val dataSynchronization: DataSynchronization = DataSynchronization.COMPLETED,
                        val expiration: Long = 0,
                        val message: String? = null)
{
    enum class Status {
        UNKNOWN,
        WORKING,
        NOT_WORKING
    }
}
