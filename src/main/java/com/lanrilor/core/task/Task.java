package com.lanrilor.core.task;

public interface Task {

    /**
     * Key under which the result is delivered to the listener; empty to skip delivery.
     */
    String getKey();

    /**
     * Implementer defines business logic.
     * Executed in the background, as configured by the taskRunner
     */
    TaskResult execute();

    /**
     * Fired post execution.
     */
    void onResult(TaskResult result);
}
