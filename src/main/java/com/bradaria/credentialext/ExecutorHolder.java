package com.bradaria.credentialext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a lazily created, shared ExecutorService that runs each task on a free or new thread.
 */
public class ExecutorHolder {

    /**
     * Guarded by the class lock through getExecutor.
     */
    private static ExecutorService executor;

    /**
     * Synchronized so concurrent first calls create exactly one executor. Each pipe copy gets a
     * thread, so a session left open does not hold back the copies of the others.
     */
    public static synchronized ExecutorService getExecutor() {
        if(executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
