package com.lanrilor.sdk;

/**
 * How the anchor app is enrolled; SDKManager maps the anchor's reply by constant name, any other
 * name gives UNKNOWN.
 */
public enum AnchorAppEnrollmentState {
    /**
     * The anchor's reply is matched by constant name, so renaming a constant makes that reply map
     * to UNKNOWN.
     */
    PROFILE_OWNER,
    PROFILE_OWNER_COPE,
    DEVICE_OWNER,
    DEVICE_OWNER_COPE,
    KNOX,
    KNOX_PLAY_FOR_WORK,
    AOSP,
    LEGACY_ENROLLED,
    HUB_REGISTERED,
    UNENROLLED,
    UNKNOWN
}
