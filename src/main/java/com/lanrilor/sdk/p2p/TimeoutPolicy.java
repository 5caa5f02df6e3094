/*
 * Per-channel timeout, unit and retry count, plus a retrying flag.
 */
package com.lanrilor.sdk.p2p;

import java.util.concurrent.TimeUnit;

public interface TimeoutPolicy {
	TimeUnit getTimeUnit(String channelId);
	int getRetryCount(String channelId);
	int getTimeout(String channelId);

	/**
	 * toSeconds truncates: 1500 ms gives 1, 500 ms gives 0.
	 */
	default int getTimeoutSeconds(String channelId) {
		return (int) getTimeUnit(channelId).toSeconds(getTimeout(channelId));
	}

	void setRetrying(boolean state);
}
