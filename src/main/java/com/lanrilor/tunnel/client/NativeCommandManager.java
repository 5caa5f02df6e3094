/*
 * Connects the tunnel client's Java code to the native VPN library in both directions. The do*
 * methods each send a fixed command id, two ints and an optional extra object through NativeAPI,
 * and return the code it gives back. The callbacks onCommandComplete, vpnNotification and
 * postEventToFsm turn numeric codes into TunnelEventsContract events and post them to the
 * StateStore event sender. vpnLogCallback turns codes into log lines, StateStore updates and
 * EventBus events. All of these share one instance from getInstance and read StateStore for the
 * tunnel config, thread pool and tunnel interface; doInit is where the native libraries get
 * loaded.
 */
package com.lanrilor.tunnel.client;

import android.os.Bundle;

import com.lanrilor.tunnel.app.events.DataUsageUpdateEvent;
import com.lanrilor.tunnel.app.events.LogUpdatedEvent;
import com.lanrilor.tunnel.app.events.TestConnectionResultEvent;
import com.lanrilor.tunnel.callbacks.INativeInterface;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.ErrorCode;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.Event;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;
import com.lanrilor.tunnel.client.knox.KnoxSocketInfo;
import com.lanrilor.tunnel.client.knox.ProxyConnectionTask;
import com.lanrilor.tunnel.client.knox.SocketReleaseTask;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.NetworkUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.util.NetworkUtility;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.List;

public class NativeCommandManager implements INativeInterface {

    /**
     * The one shared object, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static NativeCommandManager instance;
    /**
     * Set only by doInit, once the native libraries have loaded and the init command has been
     * sent, whatever code that command returned; read through hasInitialized.
     */
    private boolean initialized;

    /**
     * Adds a line to the basic tunnel log and then posts a LogUpdatedEvent, so EventBus
     * subscribers learn that the log has changed.
     */
    private void addBasicLogMessage(String str) {
        BasicTunnelLogs.getInstance().info(str);
        de.greenrobot.event.EventBus.getDefault().post(new LogUpdatedEvent());
    }

    /**
     * Names the codes that vpnNotification logs, for debug output only. Codes it does not list,
     * such as -15, -17, -18 and -19, get the fallback text with the raw number, for example
     * "Undefined nativeEvent: -18".
     */
    private static String getEventString(int nativeEvent) {
        switch (nativeEvent) {
            case -16:
                return "VNI_DISCONNECTED";
            case 0:
                return "VNI_OK";
            case 1:
                return "VNI_CONNECTING";
            case 2:
                return "VNI_AUTHENTICATING";
            case 4:
                return "VNI_CONNECTED";
            case 5:
                return "VNI_NEW_CONFIGURATION";
            case 9:
                return "VNI_TCP_UDP_MERGE_SUCCEEDED";
            default:
                return "Undefined nativeEvent: " + nativeEvent;
        }
    }

    /**
     * Creates the instance lazily under the class lock, so two threads making the first call at
     * the same time still get the same object.
     */
    public static synchronized NativeCommandManager getInstance() {
        NativeCommandManager nativeCommandManager;
        synchronized (NativeCommandManager.class) {
            if (instance == null) {
                instance = new NativeCommandManager();
            }
            nativeCommandManager = instance;
        }
        return nativeCommandManager;
    }

    private NativeCommandManager() {
    }

    /**
     * Only codes 5, -15, -16, -17, -18 and -19 build an event for the state machine. Codes 1, 2, 4
     * and 9 are only logged, and any other code logs an error and posts nothing. The return value
     * is 0 in every case.
     */
    public int vpnNotification(int eventCode, Object data) {
        Event event = null;
        VpnLogger.debug("NativeCommandManager: nativeEvent: " + getEventString(eventCode));
        switch (eventCode) {
            case 1:
                VpnLogger.debug("NativeCommandManager : VpnSession - Connecting");
                break;
            case 2:
                VpnLogger.debug("NativeCommandManager : VpnSession - Authenticating");
                break;
            case 4:
                VpnLogger.debug("NativeCommandManager : VpnSession - Connected");
                break;
            case 5:
                VpnLogger.debug("NativeCommandManager : Configuration available");
                event = TunnelEventsContract.obtain(EventType.NEW_TUNNEL_CONFIGURATION);
                // For code 5 the data argument is cast to NativeTunnelConfig, so any other object
                // type throws ClassCastException before an event is posted.
                event.getData().putParcelable("KEY_TUNNEL_CONFIG", (NativeTunnelConfig) data);
                break;
            case 9:
                VpnLogger.debug("NativeCommandManager: DTLS Channel Successfully Created");
                break;
            case -16:
                VpnLogger.debug("NativeCommandManager : VpnSession - disconnected");
                event = TunnelEventsContract.obtain(EventType.DISCONNECT_NOTIFICATION);
                break;
            // Both -18 and -19 become SERVER_CONNECTION_LOST with reason CONNECTION_CLOSED. The
            // raw code is also stored under KEY_NATIVE_CODE, so receivers can tell the two apart.
            case -19:
            case -18:
                VpnLogger.debug("NativeCommandManager : VpnSession - Server disconnected");
                event = TunnelEventsContract.obtain(EventType.SERVER_CONNECTION_LOST);
                event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.CONNECTION_CLOSED);
                event.getData().putSerializable("KEY_NATIVE_CODE", Integer.valueOf(eventCode));
                break;
            // Unlike -18 and -19, these two codes carry only the SERVER_FULL reason and no native
            // code.
            case -17:
            case -15:
                VpnLogger.debug("NativeCommandManager : VpnSession - Server Full");
                event = TunnelEventsContract.obtain(EventType.SERVER_CONNECTION_LOST);
                event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.SERVER_FULL);
                break;
            default:
                VpnLogger.error("NativeCommandManager: Alert! Fallen in to default");
                break;
        }
        if (event != null) {
            StateStore.getInstance().getEventSender().postEvent(event);
        }
        return 0;
    }

    public boolean isDeviceCompliant() {
        return true;
    }

    /**
     * Maps 1001, 1002 and 1003 to on-demand session, non-compliance and tampering events. Any
     * other eventCode posts nothing, and notifCode is not read.
     */
    public int postEventToFsm(int eventCode, int notifCode) {
        EventType evt = null;
        switch (eventCode) {
            case 1001:
                evt = EventType.ONDEMAND_TUNNEL_SESSION_REQD;
                break;
            case 1002:
                evt = EventType.DEVICE_NOT_COMPLIANT;
                break;
            case 1003:
                evt = EventType.TAMPERING_DETECTED;
                break;
        }
        if (evt != null) {
            Event event = TunnelEventsContract.obtain(evt);
            StateStore.getInstance().getEventSender().postEvent(event);
        }
        return 0;
    }

    /**
     * Routes a native log line by its level. Levels -11 to -14 mark the connection test as failed.
     * Negative levels down to -3 go only to the reporting library. Level 3 goes to the diagnostics
     * log only when debug logging is on, and any unlisted level goes to both the info log and the
     * diagnostics log.
     */
    public int vpnLogCallback(int logLevel, String message) {
        switch (logLevel) {
            // Levels -11, -12 and -14 follow one pattern: store the level as the connection error
            // code, record the test as failed, post TestConnectionResultEvent, then log. When the
            // FilterDiagnosticsView preference is true, a fixed summary replaces the native text
            // in the diagnostics log.
            case -11:
                StateStore.getInstance().setConnectionErrorCode(logLevel);
                StateStore.getInstance().setTestConnectionResult(false);
                de.greenrobot.event.EventBus.getDefault().post(new TestConnectionResultEvent());
                addBasicLogMessage(PreferenceStore.getInstance().getBoolean("FilterDiagnosticsView", false) ? "Test Connectivity: DNS resolution failed" : message);
                break;
            case -12:
                StateStore.getInstance().setConnectionErrorCode(logLevel);
                StateStore.getInstance().setTestConnectionResult(false);
                de.greenrobot.event.EventBus.getDefault().post(new TestConnectionResultEvent());
                addBasicLogMessage(PreferenceStore.getInstance().getBoolean("FilterDiagnosticsView", false) ? "Tunnel Session TLS Handshake failed" : message);
                break;
            // Level -13 follows the same failure steps but always logs the native message,
            // whatever the filter preference says.
            case -13:
                StateStore.getInstance().setConnectionErrorCode(logLevel);
                StateStore.getInstance().setTestConnectionResult(false);
                de.greenrobot.event.EventBus.getDefault().post(new TestConnectionResultEvent());
                addBasicLogMessage(message);
                break;
            case -14:
                StateStore.getInstance().setConnectionErrorCode(logLevel);
                StateStore.getInstance().setTestConnectionResult(false);
                de.greenrobot.event.EventBus.getDefault().post(new TestConnectionResultEvent());
                addBasicLogMessage(PreferenceStore.getInstance().getBoolean("FilterDiagnosticsView", false) ? "Connectivity failure for server" : message);
                break;
            // Level -15 is written to the error log and still posts LogUpdatedEvent, but nothing
            // is added to the basic diagnostics log.
            case -15:
                VpnLogger.error(message);
                de.greenrobot.event.EventBus.getDefault().post(new LogUpdatedEvent());
                break;
            // Level -16 always reaches the info log. It is copied to the diagnostics log only when
            // filtering is off.
            case -16:
                VpnLogger.info(message);
                if (!PreferenceStore.getInstance().getBoolean("FilterDiagnosticsView", false)) {
                    addBasicLogMessage(message);
                    break;
                }
                break;
            // These three levels are passed to the Crittercism calls only and never reach
            // VpnLogger or the diagnostics log.
            case -3:
                Crittercism.i(message);
                break;
            case -2:
                Crittercism.g(message);
                break;
            case -1:
                Crittercism.d(message);
                break;
            case 3:
                VpnLogger.debug(message);
                if (VpnLogger.isDebugEnabled()) {
                    addBasicLogMessage(message);
                    break;
                }
                break;
            default:
                VpnLogger.info(message);
                addBasicLogMessage(message);
                break;
        }
        return 0;
    }

    public String[] getNonTunnelLocalIPAddresses() {
        List<String> nonTunnelLocalIPAddresses = new ArrayList();
        return (String[]) nonTunnelLocalIPAddresses.toArray(new String[nonTunnelLocalIPAddresses.size()]);
    }

    /**
     * Returns the device's DNS servers followed by four fixed public resolvers, which are added
     * only when the network type is not 1. Any resolver already in the device list is skipped, so
     * no address appears twice.
     */
    public String[] getNonTunnelDNSServerAddresses() {
        List<String> tunnelInterfaceIPs = new ArrayList();
        if (1 != NetworkUtility.getNetworkType(BaseSdkApplication.getInstance().getApplicationContext())) {
            tunnelInterfaceIPs.add("8.8.8.8");
            tunnelInterfaceIPs.add("8.8.4.4");
            tunnelInterfaceIPs.add("2001:4860:4860::8888");
            tunnelInterfaceIPs.add("2001:4860:4860::8844");
        }
        List localIPs = NetworkUtil.getDnsServers();
        tunnelInterfaceIPs.removeAll(localIPs);
        localIPs.addAll(tunnelInterfaceIPs);
        return (String[]) localIPs.toArray(new String[localIPs.size()]);
    }

    /**
     * Posts a new DataUsageUpdateEvent on the default EventBus and always returns 0.
     */
    public int postDataUsageUpdate() {
        VpnLogger.info("NativeCommandManager: postDataUsageUpdate");
        DataUsageUpdateEvent event = new DataUsageUpdateEvent();
        de.greenrobot.event.EventBus.getDefault().post(event);
        return 0;
    }

    /**
     * Each command method sends one fixed command id and returns NativeAPI's code. Where
     * onCommandComplete lists that id (2001 to 2006, 2008 to 2010), it later turns the result into
     * SUCCESS or FAILED events; 2003 here maps to the CONNECT_TO_SERVER events.
     */
    public int doConnectToServer() {
        VpnLogger.debug("NativeCommandManager::doConnectoServer()");
        return NativeAPI.executeCommand(2003, 0, 0, null);
    }

    public int doDisconnectFromServer() {
        VpnLogger.debug("NativeCommandManager::doDisconnectFromServer()");
        return NativeAPI.executeCommand(2004, 0, 0, null);
    }

    /**
     * The init command is sent only when loadLibraries returns true. The log tag travels in a
     * Bundle, and mode is passed as the first int argument.
     */
    public int doInit(int mode, String logTag) {
        VpnLogger.debug("NativeCommandManager::doInit()");
        if (NativeAPI.loadLibraries()) {
            Bundle extraData = new Bundle();
            extraData.putString("logTag", logTag);
            int nCode = NativeAPI.executeCommand(2001, mode, 0, extraData);
            // Set after executeCommand returns, whatever nCode is, so hasInitialized reports that
            // libraries loaded, not that init succeeded.
            this.initialized = true;
            return nCode;
        }
        // native libraries could not be loaded: report the init command as failed
        onCommandComplete(2001, -1, -1004);
        // The init failure reaches the state machine only through the NATIVE_CMD_INIT_FAILED
        // event. Because -1004 is not in the reason table, that event carries no failure reason.
        return 0;
    }

    /**
     * The tun descriptor and parameter array go through executeCommandObjArray, and a completion
     * for 2002 becomes a CONFIG_TUNNEL success or failure event.
     */
    public int doPrepareTunnelInterface(int iTunDescriptor, Object[] tunParams) {
        VpnLogger.debug("NativeCommandManager::doPrepareTunnelInterface()");
        return NativeAPI.executeCommandObjArray(2002, iTunDescriptor, 0, tunParams);
    }

    /**
     * Type 2001 returns the current tunnel config's IP address and 2002 its subnet mask. With no
     * current config, or any other type, the result is null.
     */
    public Object getConfiguration(int nConfigType) {
        Object objReturn = null;
        switch (nConfigType) {
            case 2002:
                NativeTunnelConfig activeConfiguration = StateStore.getInstance().getCurrentTunnelConfiguration();
                if (activeConfiguration != null) {
                    objReturn = activeConfiguration.getSubnetMask();
                    break;
                }
                break;
            case 2001:
                NativeTunnelConfig tunnelConfiguration = StateStore.getInstance().getCurrentTunnelConfiguration();
                if (tunnelConfiguration != null) {
                    objReturn = tunnelConfiguration.getIPAddress();
                    break;
                }
                break;
        }
        return objReturn;
    }

    /**
     * A completion for 2008 becomes a START_NAT event, or VPN_PERMISSION_NOT_GRANTED when the
     * secondary status is -1006.
     */
    public int doStartNAT(int iTunDescriptor, Object[] echoParams) {
        VpnLogger.debug("NativeCommandManager::doStartNAT()");
        return NativeAPI.executeCommandObjArray(2008, iTunDescriptor, 0, echoParams);
    }

    public int doStopNAT() {
        VpnLogger.debug("NativeCommandManager::doStopNAT()");
        return NativeAPI.executeCommand(2009, 0, 0, null);
    }

    public int doCleanupTunnelInterface() {
        VpnLogger.debug("NativeCommandManager::doCleanupTunnel()");
        return NativeAPI.executeCommand(2005, 0, 0, null);
    }

    public int doDeInit() {
        VpnLogger.debug("NativeCommandManager::doDeinit()");
        return NativeAPI.executeCommand(2006, 0, 0, null);
    }

    public int doSetServerConfig(NativeServerConfig serverConfig) {
        VpnLogger.debug("NativeCommandManager::doSetServerConfig()");
        return NativeAPI.executeCommand(2010, 0, 0, serverConfig);
    }

    /**
     * The boolean is sent as the first int argument, 1 for true and 0 for false.
     */
    public int doUpdateNonTunnelDNSServersAndResetConnectivity(boolean shouldResetConnectivity) {
        VpnLogger.debug("NativeCommandManager::doUpdateNonTunnelDNSServers()");
        return NativeAPI.executeCommand(2011, shouldResetConnectivity ? 1 : 0, 0, null);
    }

    /**
     * onCommandComplete has no case for 2011 to 2019, so a completion for this and the later
     * commands posts no event.
     */
    public int doUpdateNonTunnelLocalIPAddresses() {
        VpnLogger.debug("NativeCommandManager::doUpdateNonTunnelLocalIPAddresses()");
        return NativeAPI.executeCommand(2012, 0, 0, null);
    }

    /**
     * The socket description goes to the native side as the extra object. doManageProxyConnection
     * sends the same kind of object under 2014.
     */
    public int doManageConnection(KnoxSocketInfo socketInfo) {
        VpnLogger.debug("NativeCommandManager::doManageConnection()");
        return NativeAPI.executeCommand(2013, 0, 0, socketInfo);
    }

    public int doManageProxyConnection(KnoxSocketInfo socketInfo) {
        VpnLogger.debug("NativeCommandManager::doManageProxyConnection()");
        return NativeAPI.executeCommand(2014, 0, 0, socketInfo);
    }

    /**
     * Picks an event from the command id and status, then adds a failure reason only when the
     * status is exactly -1. A command id that is not listed posts nothing.
     */
    public int onCommandComplete(int nCmdId, int nStatus, int nSecondaryStatus) {
        VpnLogger.debug("NativeCommandManager::onCommandComplete() cmd-" + nCmdId + " status-" + nStatus + " secStatus=" + nSecondaryStatus);
        // Any nonzero status still picks a FAILED event, but only -1 gets a reason attached; a
        // status of -2, for example, posts a failure event with no reason.
        boolean isFailure = nStatus == -1;
        Event event = null;
        switch (nCmdId) {
            case 2009:
                if (nStatus != 0) {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_STOP_NAT_FAILED);
                    break;
                } else {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_STOP_NAT_SUCCESS);
                    break;
                }
            case 2005:
                if (nStatus != 0) {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_CLEANUP_TUNNEL_FAILED);
                    break;
                } else {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_CLEANUP_TUNNEL_SUCCESS);
                    break;
                }
            case 2006:
                if (nStatus != 0) {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_DEINIT_FAILED);
                    break;
                }
                event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_DEINIT_SUCCESS);
                break;
            case 2008:
                if (nStatus != 0) {
                    // For start NAT, a secondary status of -1006 replaces the generic failure
                    // event with VPN_PERMISSION_NOT_GRANTED.
                    if (nSecondaryStatus != -1006) {
                        event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_START_NAT_FAILED);
                        break;
                    } else {
                        event = TunnelEventsContract.obtain(EventType.VPN_PERMISSION_NOT_GRANTED);
                        break;
                    }
                } else {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_START_NAT_SUCCESS);
                    break;
                }
            case 2001:
                if (nStatus != 0) {
                    // For init, a nonzero status other than -1 falls through with no event, so
                    // nothing is posted.
                    if (nStatus != -1) {
                        break;
                    }
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_INIT_FAILED);
                    break;
                }
                event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_INIT_SUCCESS);
                break;
            case 2002:
                if (nStatus != 0) {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_CONFIG_TUNNEL_FAILED);
                    break;
                }
                event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_CONFIG_TUNNEL_SUCCESS);
                break;
            case 2003:
                if (nStatus != 0) {
                    // For connect, the secondary status picks a specific event: -1003 gives
                    // ALLOWLISTED_APPS_EMPTY, -1002 gives TUNNEL_CONFIG_ERROR, -1005 gives
                    // NO_ALLOW_LISTED_APP_INSTALLED, and any other value gives
                    // NATIVE_CMD_CONNECT_TO_SERVER_FAILED.
                    if (nSecondaryStatus != -1003) {
                        if (nSecondaryStatus != -1002) {
                            if (nSecondaryStatus != -1005) {
                                event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_CONNECT_TO_SERVER_FAILED);
                                break;
                            }
                            event = TunnelEventsContract.obtain(EventType.NO_ALLOW_LISTED_APP_INSTALLED);
                            break;
                        }
                        event = TunnelEventsContract.obtain(EventType.TUNNEL_CONFIG_ERROR);
                        break;
                    }
                    event = TunnelEventsContract.obtain(EventType.ALLOWLISTED_APPS_EMPTY);
                    break;
                }
                event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_CONNECT_TO_SERVER_SUCCESS);
                break;
            case 2004:
                if (nStatus != 0) {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_DISCONNECT_FAILED);
                    break;
                }
                event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_DISCONNECT_SUCCESS);
                break;
            case 2010:
                if (nStatus != 0) {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_SET_SERVER_CONFIG_FAILED);
                    break;
                } else {
                    event = TunnelEventsContract.obtain(EventType.NATIVE_CMD_SET_SERVER_CONFIG_SUCCESS);
                    break;
                }
        }
        // attach a failure reason derived from the secondary status; unmapped codes carry none
        if (isFailure && event != null) {
            // Example: onCommandComplete(2003, -1, -3) picks NATIVE_CMD_CONNECT_TO_SERVER_FAILED
            // and attaches NO_CONNECTIVITY. With secondary status -1003, the event is
            // ALLOWLISTED_APPS_EMPTY with reason NO_ALLOWLISTED_APPS.
            switch (nSecondaryStatus) {
                case -1005:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.NO_ALLOWLISTED_APP_INSTALLED);
                    break;
                case -4:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.CONNECTION_CLOSED);
                    break;
                case -3:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.NO_CONNECTIVITY);
                    break;
                case -1003:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.NO_ALLOWLISTED_APPS);
                    break;
                case -1002:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.INVALID_TUNNEL_CONFIG);
                    break;
                case -1001:
                case -1000:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.UNKNOWN);
                    break;
                case -403:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.DE_INIT_FAILED);
                    break;
                case -402:
                case -401:
                case -202:
                case -201:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.INIT_OR_CONNECT_FAILED);
                    break;
                case -303:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.INVALID_TUN_NETMASK);
                    break;
                case -302:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.INVALID_TUN_IP_ADDR);
                    break;
                case -301:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.INVALID_SOCKET);
                    break;
                case -203:
                    event.getData().putSerializable("KEY_FAILURE_REASON", ErrorCode.INVALID_SERVER_CONFIG);
                    break;
                default:
                    break;
            }
        }
        if (event != null) {
            StateStore.getInstance().getEventSender().postEvent(event);
        }
        return 0;
    }

    /**
     * Hands the descriptor to the StateStore tunnel interface and returns its result unchanged.
     */
    public int protectFd(int fd) {
        VpnLogger.debug("VSM: Protecting fd: " + fd);
        return StateStore.getInstance().getTunnelInterface().protectFd(fd);
    }

    public int testCrash() {
        VpnLogger.debug("NativeCommandManager::testCrash()");
        return NativeAPI.executeCommand(2007, 0, 0, null);
    }

    public int doUpdateServerState(boolean bCompliant) {
        VpnLogger.debug("NativeCommandManager::doUpdateServerState()");
        // Compliance is sent as a pair of ints: compliant sends (1, 0) and non-compliant sends (0,
        // 1).
        return NativeAPI.executeCommand(2015, bCompliant ? 1 : 0, bCompliant ? 0 : 1, null);
    }

    public boolean hasInitialized() {
        return this.initialized;
    }

    public int doUpdateDataUsage() {
        VpnLogger.debug("NativeCommandManager::doUpdateDataUsage()");
        return NativeAPI.executeCommand(2019, 0, 0, null);
    }

    public int doResolveAndStoreProxyAddresses() {
        VpnLogger.debug("NativeCommandManager::doResolveAndStoreProxyAddresses()");
        return NativeAPI.executeCommand(2016, 0, 0, null);
    }

    /**
     * The release runs later on the StateStore thread pool, so the 0 returned here does not
     * reflect whether the socket was released.
     */
    public int closeProxyConnection(int handle) {
        VpnLogger.debug("NativeCommandManager: Closing Proxy Connection: " + String.valueOf(handle));
        StateStore.getInstance().getThreadPoolExecutor().submit(new SocketReleaseTask(handle));
        return 0;
    }

    /**
     * Packs the arguments into a KnoxSocketInfo and submits a ProxyConnectionTask to the thread
     * pool. It returns 0 at once, before any connection attempt is made.
     */
    public int createProxyConnection(int handle, String ipAddress, int ipVersion, String domain, int connectTimeout, String proxyIp, int port, boolean isHTTPS, String nonProxyIPs) {
        KnoxSocketInfo knoxSocketInfo = new KnoxSocketInfo(handle, ipAddress, ipVersion, domain, connectTimeout, proxyIp, port, isHTTPS, nonProxyIPs);
        VpnLogger.debug("NativeCommandManager: Creating Proxy Connection: " + proxyIp + ":" + String.valueOf(port) + " ssl=" + (isHTTPS ? "on" : "off"));
        StateStore.getInstance().getThreadPoolExecutor().submit(new ProxyConnectionTask(knoxSocketInfo));
        return 0;
    }

    public int doSetConnectionFailed() {
        VpnLogger.debug("NativeCommandManager::doSetConnectionFailed()");
        return NativeAPI.executeCommand(2018, 0, 0, null);
    }

    public int doSetLogLevelAndTag(int logLevel, String tag) {
        VpnLogger.debug("NativeCommandManager::doSetLogLevel()");
        // The level is sent as the first int argument and the tag as the extra object.
        return NativeAPI.executeCommand(2017, logLevel, 0, tag);
    }
}
