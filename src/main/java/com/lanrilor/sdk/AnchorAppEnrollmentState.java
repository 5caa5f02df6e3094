package com.lanrilor.sdk;

/**
 * How the anchor app is enrolled; SDKManager maps the anchor's reply by constant name, any other
 * name gives UNKNOWN.
 */
public enum AnchorAppEnrollmentState {
    PROFILE_OWNER,
    PROFILE_OWNER_COPE,
    DEVICE_OWNER,
    LEGACY_ENROLLED,
    UNKNOWN
}
