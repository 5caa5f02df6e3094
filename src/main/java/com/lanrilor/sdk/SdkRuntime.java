package com.lanrilor.sdk;

/**
 * Holds the process-wide SDK runtime.
 */
public abstract class SdkRuntime {


    private static SdkRuntime instance;

    /**
     * Request the current SDK instance
     * @return current SdkRuntime or null if none is set
     */
    public static SdkRuntime getInstance() {
        // No setter is shown, so this may be null.
        return instance;
    }

    public abstract String getIdentifier();

}
