/*
 * Operations the state handlers call back into: posting events to the machine's own queue,
 * querying launch, setup, manual-VPN and app-install status, building tunnel configs and reporting
 * errors.
 */
package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;

import java.util.List;

/**
 * Context for the FSM that is passed to the state event handlers.
 */

public interface TunnelFsmContext {
    boolean isPreparing();

    void postEvent(TunnelEventsContract.Event event);

    boolean isProfileLoaded();

    /**
     * PreparedStateHandler calls this on SETUP_NAT and stores the result as the current tunnel
     * configuration.
     */
    NativeTunnelConfig createTunnelConfig(StateStore stateStore);

    boolean isVpnActive();

    boolean hasInstalledApps(List<String> allowedPackages);

    void scheduleManualVpnTimeout();

    void startTunnelSetup(TunnelStarter tunnelStarter, NativeTunnelCallbacks nativeTunnelCallbacks, NativeServerConfig nativeServerConfig);

    void stopTunnel();

    void resetState();

    void enterIdle();

    boolean isSetupComplete();

    void retryPrepare();

    boolean hasLaunched();

    boolean isManualVpnEnabled();

    void setProfileId(String profileId);

    void reportError(TunnelEventsContract.ErrorCode errorCode);

    void startNat();

    void manageServerConnection();
}
