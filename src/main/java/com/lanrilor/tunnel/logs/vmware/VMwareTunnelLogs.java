/*
 * Second singleton log buffer, built like BasicTunnelLogs: the holder class creates the single
 * instance on the first getInstance call, the constructor sizes the queue, and a private static
 * lock keeps its locking apart from the other buffer's.
 */
package com.lanrilor.tunnel.logs.vmware;

import com.lanrilor.tunnel.logs.AbstractTunnelLogs;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public class VMwareTunnelLogs extends AbstractTunnelLogs {


    private static class SingletonHolder
    {
        static final VMwareTunnelLogs instance = new VMwareTunnelLogs();
    }

    private static final Object lock = new Object();

    @Override
    protected Object getLock() {
        return lock;
    }

    public static VMwareTunnelLogs getInstance() {
        return SingletonHolder.instance;
    }

    private VMwareTunnelLogs(){
        buffer = new CircularFifoQueue<>(MAX_LOG_BUFFER_SIZE);
    }

    @Override
    public String getName() {
        return "VMwareTunnelLogs";
    }
}
