package com.lanrilor.tunnel.callbacks;

import com.lanrilor.tunnel.client.knox.KnoxSocketInfo;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;

import java.net.Socket;

/**
 * Every method returns an int status code, including calls that only start or stop the tunnel.
 */
public interface NativeTunnelCallbacks {
    int getFileDescriptor();

    int getProcessId();

    int protect(Socket socket);

    int getStatus();

    int stopTunnel();

    int connectKnox(KnoxSocketInfo socketInfo);

    int startTunnel(NativeTunnelConfig config, NativeServerConfig serverConfig);

    int configureServer(NativeServerConfig serverConfig);

    int getSessionId();

    int handleState(int state);

    int getNetworkType();

    int getVersion();

    int getErrorCode();

    /**
     * Despite the parameter name, the value is a boolean switch, not a level.
     */
    int setLogging(boolean logLevel);

    int releaseSocket(KnoxSocketInfo socketInfo);
}
