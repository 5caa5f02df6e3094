/*
 * Tracks the active network from connectivity broadcasts and turns real changes into NETWORK_UP
 * and NETWORK_DOWN tunnel events. onReceive reads the active NetworkInfo, and isNetworkChanged
 * compares it with the remembered state, type, local IP and SSID and updates that memory. The
 * resulting previous/current state pair then decides which events sendEvent posts to the tunnel
 * event sender and to EventBus. While the network is down, a system network callback is registered
 * as a second source of notifications, and it is removed once a connection returns. register and
 * unregister attach this receiver to the application context, guarded by a flag.
 */
package com.lanrilor.tunnel.common;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.events.TunnelEvent;
import com.lanrilor.tunnel.client.NativeCommandManager;
import com.lanrilor.tunnel.client.NetworkUpCallback;
import com.lanrilor.tunnel.client.NetworkUpdateReceiver;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.logs.vmware.VMwareTunnelLogs;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.NetworkUtil;
import com.lanrilor.tunnel.util.VpnLogger;

public class ConnectivityUpdateReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = ConnectivityUpdateReceiver.class.getSimpleName();
    /**
     * Both states start as UNKNOWN, which isDisconnectedState treats as down, so the first
     * connected broadcast takes the NETWORK_UP path.
     */
    private NetworkInfo.State currentState;
    private NetworkInfo.State previousState;
    /**
     * Static, so every receiver instance registers and unregisters the same callback object; on
     * Android O and above, unregistering needs that same instance.
     */
    private static NetworkUpCallback networkCallback = new NetworkUpCallback();
    /**
     * Last value from NetworkUtil.getWifiSsid(); compared only on Wi-Fi, and sent as the payload
     * of every TunnelEvent.
     */
    private String networkInfoExtra = "";
    /**
     * Last seen local IP address, compared to detect an address change on the same network type.
     */
    private String networkId = "";
    // 8 is the type used while there is no active network
    private int networkType = 8;
    /**
     * Keeps register from adding the receiver twice and keeps unregister from calling
     * unregisterReceiver on a receiver that is not registered, which would throw.
     */
    private boolean registered = false;
    public ConnectivityUpdateReceiver() {
        currentState = NetworkInfo.State.UNKNOWN;
        previousState = NetworkInfo.State.UNKNOWN;
    }

    /**
     * Returns true and stores the new snapshot when the state, type or local IP differs, or, on
     * Wi-Fi only, when the SSID differs. A null NetworkInfo counts as DISCONNECTED with type 8 and
     * an empty name and address. Example: moving between two Wi-Fi networks with the same state
     * and type but a different SSID returns true, with previous and current both CONNECTED.
     */
    private boolean isNetworkChanged(NetworkInfo networkInfo) {
        VpnLogger.info(LOG_TAG + ": isNetworkChanged: Active Network Info: " + networkInfo);
        String networkName = "";
        String localIpAddress = "";
        int type = 8;
        try {
            NetworkInfo.State state;
            if (networkInfo == null) {
                state = NetworkInfo.State.DISCONNECTED;
            } else {
                state = networkInfo.getState();
                networkName = NetworkUtil.getWifiSsid();
                localIpAddress = NetworkUtil.getLocalIpAddress();
                type = networkInfo.getType();
            }

            if (this.currentState != state ||
                    this.networkType != type ||
                    !GeneralUtil.areEqual(this.networkId, localIpAddress) ||
                    (type == ConnectivityManager.TYPE_WIFI &&
                            !GeneralUtil.areEqual(this.networkInfoExtra, networkName))) {
                VpnLogger.info(LOG_TAG + ": isNetworkChanged: true");
                this.previousState = this.currentState;
                this.currentState = state;
                this.networkType = type;
                this.networkId = localIpAddress;
                this.networkInfoExtra = networkName;

                // Network has updated state
                return true;
            }

        } catch (NullPointerException ex) {
            VpnLogger.errorWithException(LOG_TAG + ": Got null pointer exception while checking for network connectivity change. Exc: " + ex, ex);
            // A NullPointerException counts as a change so the caller still reacts, but the stored
            // snapshot is not updated, so onReceive picks events from the old previous/current
            // pair.
            return true;
        }
        VpnLogger.info(LOG_TAG + ": isNetworkChanged: false");
        return false;
    }

    /**
     * UNKNOWN counts as down alongside DISCONNECTED and SUSPENDED. CONNECTING and DISCONNECTING
     * count as neither connected nor down, so a change into them posts no event.
     */
    private boolean isDisconnectedState(NetworkInfo.State networkInfoState) {
        return networkInfoState == NetworkInfo.State.DISCONNECTED ||
                networkInfoState == NetworkInfo.State.SUSPENDED ||
                networkInfoState == NetworkInfo.State.UNKNOWN;
    }

    /**
     * Each event goes to two places: the tunnel state machine through the StateStore event sender,
     * with the broadcast extras attached when present, and EventBus as a TunnelEvent carrying the
     * stored SSID.
     */
    private void sendEvent(TunnelEventsContract.EventType eventType, Bundle extra) {
        VpnLogger.info(LOG_TAG + ": Sending the event to service: " + eventType);
        TunnelEventsContract.Event networkEvent = TunnelEventsContract.obtain(eventType);
        if (extra != null) {
            networkEvent.setData(extra);
        }
        StateStore.getInstance().getEventSender().postEvent(networkEvent);
        de.greenrobot.event.EventBus.getDefault().post(new TunnelEvent(eventType, networkInfoExtra));
    }

    /**
     * Asks the system to report a cellular, Wi-Fi or Ethernet network with Internet access. From
     * Android O the request also requires a validated network and uses the shared callback object,
     * and a SecurityException is only logged. Below O a PendingIntent broadcast to
     * NetworkUpdateReceiver is used instead, and any exception it throws reaches the caller.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void registerNetworkCallback(Context context) throws IllegalArgumentException{
        VpnLogger.info(LOG_TAG + ": registerNetworkCallback");
        ConnectivityManager connectivityManager = NetworkUtil.getConnectivityManager();

        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        // Capability : have access to the Internet
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (GeneralUtil.isAndroidOOrAbove()) {
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            try {
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            } catch (SecurityException securityException){
                VpnLogger.error(LOG_TAG + ": NetworkUpdateCallback not registered");
                VMwareTunnelLogs.getInstance().info(LOG_TAG + ": Security Exception: NetworkUpdateCallback not registered");
            }
        } else {
            Intent intent = new Intent(context, NetworkUpdateReceiver.class);
            // Request code 0 with no flags; unregisterNetworkCallback builds an identical intent
            // so the system matches it to this registration.
            PendingIntent callbackIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            connectivityManager.registerNetworkCallback(builder.build(), callbackIntent);
        }

    }

    public void register() {
        VpnLogger.info(LOG_TAG + ": Registering receiver. Current State: " + registered);
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            BaseSdkApplication.getAppContext().registerReceiver(this, intentFilter);
            registered = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void unregisterNetworkCallback(Context context){
        VpnLogger.info(LOG_TAG + ": unregisterNetworkCallback");
        ConnectivityManager connectivityManager = NetworkUtil.getConnectivityManager();
        // Uses the same version split as registerNetworkCallback so the matching kind of callback
        // is removed; removing one that was never registered throws IllegalArgumentException,
        // which is only logged.
        if (GeneralUtil.isAndroidOOrAbove()) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException illegalArgumentException){
                VpnLogger.error(LOG_TAG + ": NetworkUpdateCallback not registered");
            }
        } else {
            Intent intent = new Intent(context, NetworkUpdateReceiver.class);
            PendingIntent callbackIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            try {
                connectivityManager.unregisterNetworkCallback(callbackIntent);
            } catch (IllegalArgumentException illegalArgumentException){
                VpnLogger.error(LOG_TAG + ": NetworkUpdateCallback not registered");
            }
        }
    }

    public void unregister() {
        VpnLogger.info(LOG_TAG + ": Unregistering receiver. Current State: " + registered);
        if(registered) {
            // The flag is cleared before unregisterReceiver, so an exception there still leaves
            // the receiver marked as unregistered.
            registered = false;
            BaseSdkApplication.getAppContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        VpnLogger.info(LOG_TAG + "::onReceive() IN " + action);
        if (action != null) {

            NetworkInfo networkInfo = null;
            try {
                // If reading the active network fails, networkInfo stays null, which
                // isNetworkChanged treats as a disconnection.
                networkInfo = NetworkUtil.getActiveNetworkInfo();
            } catch (Exception e) {
                VpnLogger.errorWithException(LOG_TAG + "::onReceive() Failed to get Network Info: " + e.getMessage(), e);
            }

            VpnLogger.info(LOG_TAG + ": N/w change: Extra networkInfo: " + (networkInfo != null ? networkInfo : "null"));
            if (isNetworkChanged(networkInfo)) {
                VpnLogger.info(LOG_TAG + " : Previous State: " + previousState + " Current State: " + currentState);

                // Runs on every detected change, whatever the new state, and before any event is
                // posted.
                NativeCommandManager.getInstance().doUpdateNonTunnelDNSServersAndResetConnectivity(true);

                // Connected to connected means the type, IP or SSID changed, so NETWORK_DOWN is
                // posted and then NETWORK_UP, letting the tunnel see the old network end before
                // the new one starts.
                if (NetworkInfo.State.CONNECTED == this.currentState && NetworkInfo.State.CONNECTED == this.previousState) {
                    sendEvent(TunnelEventsContract.EventType.NETWORK_DOWN, intent.getExtras());
                    sendEvent(TunnelEventsContract.EventType.NETWORK_UP, intent.getExtras());
                } else if (NetworkInfo.State.CONNECTED == this.currentState && isDisconnectedState(this.previousState)) {
                    // Send network up
                    sendEvent(TunnelEventsContract.EventType.NETWORK_UP, intent.getExtras());
                    // Once connected again, the system callback registered while offline is
                    // removed on Android M and above.
                    if (GeneralUtil.isAndroidMOrAbove()){
                        unregisterNetworkCallback(context);
                    }
                } else if (isDisconnectedState(this.currentState)) {
                    // Send network down
                    sendEvent(TunnelEventsContract.EventType.NETWORK_DOWN, intent.getExtras());
                    // While down, the service notification switches to the no-Internet text.
                    GeneralUtil.updateServiceNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_profile_no_internet));

                    //Register network callback
                    if (GeneralUtil.isAndroidMOrAbove()){
                        try {
                            // Registered only while down, giving a second, system-driven signal of
                            // when a network returns.
                            registerNetworkCallback(context);
                        } catch (IllegalArgumentException ex){
                            VpnLogger.errorWithException(LOG_TAG + ": failed to register network callback", ex);
                        }
                    }
                }
            } else {
                // When nothing changed, NETWORK_UP is repeated only if the tunnel is IDLE and the
                // network is connected; every other unchanged broadcast posts nothing.
                if (StateStore.getInstance().getVpnState() == TunnelState.IDLE
                        && NetworkInfo.State.CONNECTED == this.currentState) {
                    // If the native layer comes up later, then the profile will not be activated.
                    // This is to handle that particular case.
                    sendEvent(TunnelEventsContract.EventType.NETWORK_UP, intent.getExtras());
                }
            }
        } else {
            VpnLogger.error(LOG_TAG + "::onReceive() Intent action is null");
        }
    }
}
