package com.lanrilor.sdk.p2p;

import java.util.concurrent.TimeUnit;

/**
 * Times are in getTimeUnit units; setRetrying is a global flag shared by every channel.
 */
public interface TimeoutPolicy {
	TimeUnit getTimeUnit(String channelId);
	int getRetryCount(String channelId);
	int getTimeout(String channelId);

	void setRetrying(boolean state);
}
