package com.lanrilor.sdk;

/**
 * Result of the SSO checks and prompts that SDKManager makes through the anchor app.
 */
public enum SsoSessionReturnCode {
    SUCCESS,
    FAIL,
    AUTH_IN_PROGRESS,
    SSO_MODE_DISABLED,
    /**
     * These two tell a missing anchor app apart from one that is present but not enrolled.
     */
    BROKER_APP_NOT_AVAILABLE,
    BROKER_APP_NOT_ENROLLED
}
