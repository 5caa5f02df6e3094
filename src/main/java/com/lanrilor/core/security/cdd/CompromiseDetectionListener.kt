package com.lanrilor.core.security.cdd

/**
 * onSuccess also receives the engine's status code, which callers should check alongside
 * checksResult.
 */
interface CompromiseDetectionListener {
    /**
     * Triggered when dynamic compromise detection is completed successfully.
     *
     * @param rulesId         Id of rules used for detection.
     * @param checksResult    Map of results, key: check name, value compromised flag.
     * @param failedReasonCodes List of reason codes of the failed checks.
     */
    fun onSuccess(rulesId: String, checksResult: Map<String, Boolean>, code: ErrorCode, failedReasonCodes: List<Int> = emptyList())

    /**
     * Triggered when dynamic compromise detection engine fails to execute.
     */
    fun onFailure(errorCode: ErrorCode)
}
