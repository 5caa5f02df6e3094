/*
 * Runs submitted callables on a cached thread pool that can be shut down and recreated on demand:
 * shutdownNow marks the pool as gone, and the next submit builds a fresh one before queuing its
 * task.
 */
package com.lanrilor.tunnel.client;

import com.lanrilor.tunnel.util.VpnLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorWrapper implements TaskExecutor {
	protected ExecutorService executor;
	protected boolean needsCreate = true;

	public ExecutorWrapper() {	
		ensureExecutor();		
	}

	private void ensureExecutor() {
		if (needsCreate) {
			executor = Executors.newCachedThreadPool();
			needsCreate = false;
		}
	}
	
	@Override
	public synchronized void shutdownNow() {
		VpnLogger.debug("TTP: Shutting down executor service");
		executor.shutdownNow();

		// Without this flag the next submit would hand work to a terminated pool, which rejects
		// new tasks.
		needsCreate = true;
	}

	@Override
	public synchronized Future submit(Callable task) {
		VpnLogger.debug("TTP: Adding callable to pool: " + task);
		
		if (needsCreate) {
			ensureExecutor();
		}
		
		return executor.submit(task);
	}
}
