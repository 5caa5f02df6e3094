/*
 * Provides one process-wide log buffer, created lazily the first time getInstance loads the holder
 * class, with its own static lock so its locking stays separate from other subclasses.
 */
package com.lanrilor.tunnel.logs;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public class BasicTunnelLogs extends AbstractTunnelLogs {


    private static class SingletonHolder
    {
        static final BasicTunnelLogs instance = new BasicTunnelLogs();
    }

    private static final Object lock = new Object();

    @Override
    protected Object getLock() {
        return lock;
    }

    public static BasicTunnelLogs getInstance() {
        return SingletonHolder.instance;
    }

    private BasicTunnelLogs(){
        buffer = new CircularFifoQueue<>(MAX_LOG_BUFFER_SIZE);
    }

    @Override
    public String getName() {
        return "BasicVMwareTunnelLogs";
    }
}
