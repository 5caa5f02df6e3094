/*
 * PreparedStateHandler uses isHostReachable to probe trusted-network hosts by host and port.
 */
package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.model.NativeServerConfig;

public interface TunnelStarter {
    boolean isHostReachable(String hostname, int portNumber);
    boolean connect(NativeTunnelCallbacks callback, NativeServerConfig config);
}
