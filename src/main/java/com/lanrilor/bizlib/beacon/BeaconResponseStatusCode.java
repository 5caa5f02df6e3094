package com.lanrilor.bizlib.beacon;

/**
 * Outcome of a beacon, from the status the server answers with.
 */
public enum BeaconResponseStatusCode {
    /**
     * Ordinals follow declaration order, so new constants belong at the end.
     */
    UNKNOWN,
    SUCCESS,
    DEVICE_RECORD_INVALID,
    HTTP_PRECON_FAILED
}
