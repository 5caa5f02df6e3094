package com.lanrilor.sdk.context;

/**
 * Holds the process's current SDK context. The factory that start-up hands in makes it on first
 * use; it stays until reset, after which the next call makes a new one.
 */
public final class SdkContextHolder {

    private static SDKContextProvider factory;
    private static SDKContext instance;

    private SdkContextHolder() {
    }

    /**
     * Sets the factory of later contexts and drops the held one, so the next call is made by it.
     */
    public static synchronized void setFactory(SDKContextProvider contextFactory) {
        factory = contextFactory;
        instance = null;
    }

    public static synchronized SDKContext getInstance() {
        if (instance == null) {
            // Throws NullPointerException if no factory was set before first use.
            instance = factory.create();
        }
        return instance;
    }

    /**
     * Drops the held context; the next call makes a new one.
     */
    public static synchronized void reset() {
        // The factory stays, so the next getInstance builds with the same one.
        instance = null;
    }

    // The other names callers use for the two members above.

    public static SDKContext current() { return getInstance(); }

    /**
     * These names all return the same instance as getInstance.
     */
    public static SDKContext getSdkContext() { return getInstance(); }

    public static SDKContext getSDKContext() { return getInstance(); }

    public static SDKContext getContext() { return getInstance(); }

    public static void resetSdkContext() { reset(); }

    public static void clearInstance() { reset(); }
}
