package com.lanrilor.sdk.context;

/**
 * Actions the state manager publishes to its SDKActionListeners.
 */
public enum SDKAction {
    /**
     * Listeners receive each action with a data map, empty when none is given.
     */
    AUTHENTICATION_SUCCESS,
    ERROR,
    SDK_RESET
}
