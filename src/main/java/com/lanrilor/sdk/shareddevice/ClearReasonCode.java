/*
 * Lists reasons, each with a fixed integer code, and maps an integer back to its reason through
 * fromCode.
 */
package com.lanrilor.sdk.shareddevice;

public enum ClearReasonCode {
    ANCHOR_APP(1),
    ANCHOR_APP_UN_INSTALLED(2),
    MAX_ATTEMPT_VIOLATION(3),
    USER_DELETE_ACCOUNT_AND_SERVICE(4),
    APP_STATUS_ENDPOINT(5),
    BREAK_MDM_COMMAND(6),
    COMPROMISE_DETECTED_AW(8),
    COMPROMISE_DETECTED_ENSURE_IT(9),
    COMPROMISE_DETECTED_GUARD_IT(10),
    REQUESTED_BY_APP(11),
    CTS_INCOMPATIBLE(12),
    UNKNOWN(13),
    NON_COMPLIANT(14),
    APP_NOT_SUPPORTED(15),
    APP_INACTIVITY(16),
    APP_INITIALIZATION_FAILED(17);


    private int code;

    ClearReasonCode(int code) {
        this.code = code;
    }

    /**
     * Searches values() in order and falls back to UNKNOWN when no constant has the code. So
     * fromCode(5) returns APP_STATUS_ENDPOINT, while fromCode(7) and fromCode(13) both return
     * UNKNOWN.
     */
    public static ClearReasonCode fromCode(int value) {
        for (ClearReasonCode code : ClearReasonCode.values()) {
            if (value == code.getCode()) {
                return code;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
