/*
 * Lazily created singleton that reads this app uid's transmitted and received byte totals from
 * Android TrafficStats.
 */
package com.lanrilor.tunnel.client;

import android.net.TrafficStats;

public class TrafficCounter
{
    private static TrafficCounter instance;

    private TrafficCounter()
    {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TrafficCounter getInstance()
    {
        if (instance == null)
        {
            instance = new TrafficCounter();
        }
        return instance;
    }

    public long getRxBytes()
    {
        // An unsupported counter returns a negative value.
        return TrafficStats.getUidRxBytes(Application.getAppUid());
    }

    public long getTxBytes()
    {
        return TrafficStats.getUidTxBytes(Application.getAppUid());
    }
}
