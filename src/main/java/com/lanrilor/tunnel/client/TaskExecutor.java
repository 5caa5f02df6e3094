/*
 * Minimal executor contract: submit a Callable for a Future, or call shutdownNow.
 */
package com.lanrilor.tunnel.client;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface TaskExecutor
{
    Future submit(Callable callable);
    void shutdownNow();
}
