package com.vmware.ws1.wha.worker

/**
 * Status of the last data refresh that a caller can attach to an access decision.
 */
enum class DataSynchronization {
    FAILED,
    PENDING,
    COMPLETED,
}
