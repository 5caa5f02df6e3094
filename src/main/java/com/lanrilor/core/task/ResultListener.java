package com.lanrilor.core.task;

public interface ResultListener {

    /**
     * Receives the result of a task under the task's key.
     */
    void deliver(String key, TaskResult result);
}
