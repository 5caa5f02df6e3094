/*
 * Immutable result of an access check: whether apps are restricted, which policy kind decided it,
 * and the data sync state.
 */
package com.vmware.ws1.wha.worker

data class ApplicationAccessStatus(
    val value: Status,
    val policyType: WorkHourPolicyType,
    val expiration: Long = 0,
    val message: String? = null,
    val dataSynchronization: DataSynchronization = DataSynchronization.COMPLETED
) {
    enum class Status {
        RESTRICTED,
        NOT_RESTRICTED
    }
}
