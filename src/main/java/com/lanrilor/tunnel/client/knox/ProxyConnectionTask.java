/*
 * Opens one client connection to the proxy described by a KnoxSocketInfo when call() runs. call()
 * reads the server config of the profile currently selected in StateStore, then opens a TLS socket
 * through the inherited connectTls or a plain socket through openSocket. On success it registers
 * the socket with KnoxSocketService and then tells the tunnel interface to manage the proxy
 * connection. Each failure is mapped to a TunnelEventsContract error code, and that code is used
 * only for the log lines that reportConnectionError writes.
 */
package com.lanrilor.tunnel.client.knox;

import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.util.VpnLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

/**
 * Opens a connection to the Knox proxy for the given socket info and hands it over to the tunnel.
 */
public class ProxyConnectionTask extends TlsSocketConnector {

    /**
     * Proxy host, port and TLS flag for this one connection; reportConnectionError also uses the
     * host and port in its log text.
     */
    private KnoxSocketInfo socketInfo;

    public ProxyConnectionTask(KnoxSocketInfo socketInfo) {
        this.socketInfo = socketInfo;
    }

    @Override
    public Void call() {
        VpnLogger.debug("Starting ProxyConnectionTask");
        try {
            Socket clientToProxySocket;
            NativeServerConfig config = StateStore.getInstance().getVpnProfilesManager()
                    .getServerConfig(StateStore.getInstance().getSelectedProfileId());

            // Only the TLS path uses the profile config, passing the selected profile's client
            // certificate UID to connectTls; the plain path opens a bare socket.
            if (socketInfo.isSSL()) {
                clientToProxySocket = connectTls("PCT: ",null,config.getClientCertUID(),
                        socketInfo.getProxyHost(), socketInfo.getProxyPort());
            } else {
                clientToProxySocket = openSocket(socketInfo.getProxyHost(),socketInfo.getProxyPort());
            }

            // The socket is added to KnoxSocketService before the tunnel interface is told about
            // the same socketInfo. If connectTls returns null, neither step happens and nothing is
            // logged.
            if (clientToProxySocket != null) {
                KnoxSocketService.getInstance().addUnixSocket(clientToProxySocket, socketInfo);
                StateStore.getInstance().getTunnelInterface().manageProxyConnection(socketInfo);
            }
        } catch (NoSuchMethodException | KeyStoreException | NoSuchAlgorithmException | NoSuchFieldException | IllegalAccessException | InterruptedException | InvocationTargetException ex) {
            // Reflection, key-store and interruption failures are all reported as
            // INVALID_ARGUMENT.
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.INVALID_ARGUMENT);
        } catch (java.net.SocketTimeoutException ex) {
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.CONNECTION_TIMEOUT);
        } catch (ConnectException ex) {
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.CONNECTION_REFUSED);
        } catch (NoRouteToHostException ex) {
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.HOST_UNREACHABLE);
        } catch (PortUnreachableException ex) {
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.PORT_UNREACHABLE);
        } catch (UnknownHostException ex) {
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.UNKNOWN_HOST);
        } catch (SSLException ex) {
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.SSL_EXCEPTION);
        } catch (Exception ex) {
            // Any other failure lands here, including IOExceptions not matched above; because
            // Exception is caught last, each more specific catch still takes priority.
            reportConnectionError(ex, TunnelEventsContract.ErrorCode.UNKNOWN);
        }
        // The result is always null, so callers learn of a failure only through the logs.
        return null;
    }

    /**
     * Opens an IP socket and connects it to the specified location (host and port)
     *
     * @param smaServerHost a {@link String} containing the host to connect to.
     * @param port          an {@code int} containing the port to connect to.
     * @return the client {@link Socket} instance
     * @throws IOException               if an IOException occurs while connecting
     */
    private Socket openSocket(String smaServerHost, int port) throws IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
        Socket socket;

        // InetSocketAddress resolves the host here; if resolution fails the address stays
        // unresolved, connect throws UnknownHostException, and call() reports it as UNKNOWN_HOST.
        SocketAddress smaServerAddress = new InetSocketAddress(smaServerHost, port);
        socket = new Socket();
        // connect is called without a timeout argument, which means a timeout of zero, so how long
        // it waits is bounded only by the operating system.
        socket.connect(smaServerAddress);
        return socket;
    }

    private void reportConnectionError(Exception ex, TunnelEventsContract.ErrorCode errorCode) {
        String logMsg = "PCT: Failed to establish connection " + ex.getMessage();
        VpnLogger.error(logMsg);

        // The error code is turned into readable text, e.g. CONNECTION_TIMEOUT becomes "connection
        // timeout", in the basic tunnel log.
        BasicTunnelLogs.getInstance().info("KNOX: Proxy Connection to " + socketInfo.getProxyHost() + ":"
                + socketInfo.getProxyPort() + "  failed, Reason: " + errorCode.name().replace("_", " ").toLowerCase());
    }
}
