package com.lanrilor.sdk.certificate

/**
 * Retry state for a pending enrollment; only the time remaining is exposed to callers.
 */
data class PendingRetryDataModel(
    private val retryAttemptsRemaining: Int,
    private val timeRemainingForNextRetryAttempt: Long
) {
    /**
     * Returns the time remaining in milliseconds until the next certificate fetch request can be sent.
     */
    fun getTimeRemaining() = timeRemainingForNextRetryAttempt
}
