package com.lanrilor.sdk.certificate.scep;

/**
 * Outcome of a SCEP enrollment or poll.
 */
public enum SCEPEnrollmentStatus {
    SUCCESS,
    /**
     * The CA has not issued yet, so a later poll has to ask again.
     */
    PENDING,
    FAILURE
}
