package com.lanrilor.core.compliance

/**
 * Class representing an exception related to Compliance
 *
 */
internal class ComplianceException : Exception {

    constructor(reason: String, cause: Throwable?) : super(
        reason,
        cause
    )
    /**
     * For failures that have no underlying cause.
     */
    constructor(reason: String) : this(reason, null)
}
