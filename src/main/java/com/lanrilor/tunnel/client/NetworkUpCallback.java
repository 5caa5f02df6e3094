/*
 * Listens for network availability and, only while the tunnel is IDLE, sends a local broadcast
 * with action "NotificationBroadcastReceiver" and networkAvailable set to true.
 */
package com.lanrilor.tunnel.client;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.VpnLogger;

public class NetworkUpCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        VpnLogger.info("NetworkUpdateReceiver: onReceive() invoked");
        // In any other tunnel state nothing is sent; each onAvailable call while IDLE sends its
        // own broadcast.
        if (StateStore.getInstance().getVpnState() == TunnelState.IDLE) {
            VpnLogger.info("NetworkCallback: Posting Network Up Event");
            final LocalBroadcastManager client = LocalBroadcastManager.getInstance(BaseSdkApplication.getAppContext());
            final Intent intent = new Intent("NotificationBroadcastReceiver");
            intent.putExtra("networkAvailable", true);
            client.sendBroadcast(intent);
        }
    };
}
