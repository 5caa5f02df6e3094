/*
 * Working status with a processing flag and an expiration time in epoch milliseconds.
 */
package com.vmware.ws1.wha.workingstatus

data class WorkingStatusResponse(val status: Status,
                                 val processing: Boolean = false,
                                 val expiration: Long = 0)
