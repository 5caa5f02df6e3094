package com.lanrilor.tunnel.client;

import android.net.TrafficStats;

/**
 * Reads this app's traffic totals from the system counters for its own UID.
 */
public class TrafficCounter
{
    private static TrafficCounter instance;

    private TrafficCounter()
    {

    }

    public static synchronized TrafficCounter getInstance()
    {
        if (instance == null)
        {
            instance = new TrafficCounter();
        }
        return instance;
    }

    public int getRxBytes()
    {
        // TrafficStats returns a long; the int cast truncates large totals, and an unsupported
        // counter returns a negative value.
        return (int) TrafficStats.getUidRxBytes(Application.getAppUid());
    }

    public int getTxBytes()
    {
        return (int) TrafficStats.getUidTxBytes(Application.getAppUid());
    }
}
