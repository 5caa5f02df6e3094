package com.lanrilor.sdk.context;

/**
 * Preferences that the SDK context lets go of when it is destroyed.
 */
interface ReleasablePreferences {
    /**
     * Stops listening to the state manager and empties the memory; stored values stay.
     */
    void release();
}
