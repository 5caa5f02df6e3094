/*
 * Declares the callbacks for tunnel work: connecting to and disconnecting from the server,
 * protecting sockets and file descriptors, starting and stopping NAT, resolving proxy addresses,
 * handling Knox sockets, updating server state and stopping the VPN service. Every method returns
 * an int result code.
 */
package com.lanrilor.tunnel.callbacks;

import com.lanrilor.tunnel.client.knox.KnoxSocketInfo;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;

import java.net.Socket;

public interface NativeTunnelCallbacks {
    int deInit();

    int connectToServer();

    int protectSocket(Socket socket);

    int stopVpnService();

    int resolveAndStoreProxyAddresses();

    int manageConnection(KnoxSocketInfo socketInfo);

    int startNAT(NativeTunnelConfig config, NativeServerConfig serverConfig);

    int setServerConfig(NativeServerConfig serverConfig);

    int stopNAT();

    int protectFd(int socketFileDescriptor);

    int disconnectFromServer();

    int runInBackground();

    int cleanupTunnelInterface();

    int updateServerState(boolean isPassthrough);

    int manageProxyConnection(KnoxSocketInfo socketInfo);
}
