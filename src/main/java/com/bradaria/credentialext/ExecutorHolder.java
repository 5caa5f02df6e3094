package com.bradaria.credentialext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a lazily created, shared single-thread ExecutorService.
 */
public class ExecutorHolder {

    /**
     * Guarded by the class lock through getExecutor.
     */
    private static ExecutorService executor;

    /**
     * Synchronized so concurrent first calls create exactly one executor; all callers share one
     * thread, so tasks run in submission order.
     */
    public static synchronized ExecutorService getExecutor() {
        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
