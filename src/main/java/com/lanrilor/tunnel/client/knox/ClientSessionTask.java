/*
 * Sets up one client session as a task that returns nothing. It first asks the tunnel starter to
 * connect using the stored callbacks and config. It then opens a socket through the inherited
 * connectTls, passing the config's server roots, client certificate id, server address and port.
 * The socket goes to the socket service's addClientSession, and a manage-server-connection event
 * carrying the returned unix descriptor is posted through the state store's event sender. Every
 * path returns null; failures show up only as logs, a failed test-connection result and an
 * optional failure event.
 */
package com.lanrilor.tunnel.client.knox;

import android.os.Bundle;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelFsmContext;
import com.lanrilor.tunnel.client.fsm.TunnelStarter;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.util.VpnLogger;

import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

public class ClientSessionTask extends TlsSocketConnector {

    /**
     * All four collaborators are stored as given. call() dereferences tunnelStarter and config
     * without null checks, while fsmContext may be null.
     */
    public ClientSessionTask(
            TunnelFsmContext fsmContext,
            TunnelStarter tunnelStarter,
            NativeTunnelCallbacks callback,
            NativeServerConfig config) {
        this.fsmContext = fsmContext;
        this.tunnelStarter = tunnelStarter;
        this.callback = callback;
        this.config = config;
    }

    /**
     * Shared failure path for every caught exception: it logs the message, records a failed test
     * connection in the state store and, when a context exists, posts a connection-failed event
     * carrying the error code.
     */
    private void reportFailure(final Exception exception, final TunnelEventsContract.ErrorCode errorCode) {
        VpnLogger.error("CST: Failed to establish connection " + exception.getMessage());
        StateStore.getInstance().setTestConnectionResult(false);
        // The reason text is derived from the enum name, for example INVALID_ARGUMENT becomes
        // "invalid argument".
        BasicTunnelLogs.getInstance().info("KNOX: Tunnel Session failed, Reason: " + errorCode.name().replace("_", " ").toLowerCase());
        // Without a context the failure is only logged and recorded in the state store; no event
        // is posted.
        if (fsmContext != null) {
            com.lanrilor.tunnel.client.fsm.TunnelEventsContract.Event
                    keychainServerConnectionFailed =
                    com.lanrilor.tunnel.client.fsm.TunnelEventsContract.obtain(
                            com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType
                                    .KEYCHAIN_SERVER_CONNECTION_FAILED);
            // The error code travels as a Serializable under KEY_FAILURE_REASON, so the receiving
            // handler must read it back with that same key.
            keychainServerConnectionFailed
                    .getData()
                    .putSerializable("KEY_FAILURE_REASON", errorCode);

            fsmContext.postEvent(keychainServerConnectionFailed);
        }
    }

    @Override
    public Void call() {
        VpnLogger.debug("Starting ClientSessionTask.");

        try {
            // A false result ends the task quietly: it logs and returns without calling
            // reportFailure, so no failure event is posted and the test-connection result is left
            // as it was.
            if (!tunnelStarter.connect(callback, config)) {
                VpnLogger.error("CST: Test Connection Failed");
                return null;
            }

            Socket socket =
                    connectTls(
                            "CST: ",
                            config.getServerRootList(),
                            config.getClientCertUID(),
                            config.getServerAddress(),
                            config.getServerPort());

            // A null socket is also logged only, with no failure event.
            if (socket == null) {
                VpnLogger.error("CST: Server Connection Failed");
                return null;
            }

            // The socket service takes over the socket, and the returned int is the descriptor
            // that later consumers use to reach it.
            int unixFd = KnoxSocketService.getInstance().addClientSession(socket);

            TunnelEventsContract.Event manageServerConnection = TunnelEventsContract.obtain(TunnelEventsContract.EventType.KNOX_MANAGE_SERVER_CONNECTION);
            Bundle bundle = new Bundle();
            // The descriptor is stored under "unixSocketFd"; the receiver of this event must use
            // that key.
            bundle.putInt("unixSocketFd", unixFd);

            manageServerConnection.setData(bundle);
            StateStore.getInstance().getEventSender().postEvent(manageServerConnection);

            return null;
        } catch (NoSuchMethodException
                | KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchFieldException
                | IllegalAccessException
                | InterruptedException
                | InvocationTargetException exception) {
            // Reflection, keystore, algorithm and interrupt failures are all reported as
            // INVALID_ARGUMENT.
            reportFailure(exception, TunnelEventsContract.ErrorCode.INVALID_ARGUMENT);
            return null;
        } catch (SocketTimeoutException exception) {
            reportFailure(exception, TunnelEventsContract.ErrorCode.CONNECTION_TIMEOUT);
            return null;
        } catch (ConnectException exception) {
            reportFailure(exception, TunnelEventsContract.ErrorCode.CONNECTION_REFUSED);
            return null;
        } catch (NoRouteToHostException exception) {
            reportFailure(exception, TunnelEventsContract.ErrorCode.HOST_UNREACHABLE);
            return null;
        } catch (PortUnreachableException exception) {
            reportFailure(exception, TunnelEventsContract.ErrorCode.PORT_UNREACHABLE);
            return null;
        } catch (UnknownHostException exception) {
            reportFailure(exception, TunnelEventsContract.ErrorCode.UNKNOWN_HOST);
            return null;
        } catch (SSLException exception) {
            reportFailure(exception, TunnelEventsContract.ErrorCode.SSL_EXCEPTION);
            return null;
        } catch (Exception exception) {
            // Anything not caught above, runtime exceptions included, becomes UNKNOWN. This catch
            // must stay last, because Java rejects a catch for a subclass placed after one for its
            // superclass.
            reportFailure(exception, TunnelEventsContract.ErrorCode.UNKNOWN);
            return null;
        }
    }

    private TunnelFsmContext fsmContext;
    private TunnelStarter tunnelStarter;
    private NativeTunnelCallbacks callback;
    private NativeServerConfig config;
}
