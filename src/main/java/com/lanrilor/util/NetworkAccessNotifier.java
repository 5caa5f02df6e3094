/*
 * Keeps the last known network-access state in a static flag and sends a local broadcast with the
 * new value only when a fresh check differs from it.
 */
package com.lanrilor.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Helper to broadcast network access state changes.
 */
public class NetworkAccessNotifier {

    /**
     * Starts false, so the first update broadcasts only if access is allowed.
     */
    private static boolean networkAccessValid;

    private static void broadcastValidity(Context context) {
        Intent intent = new Intent("com.lanrilor.sdk.network_access_validity_changed");
        intent.putExtra("is_network_access_valid", networkAccessValid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void updateValidity(Context context){
        boolean isAllowedNow = new NetworkAccessValidator().isNetworkAccessAllowed(context);
        if(isAllowedNow != networkAccessValid){
            networkAccessValid = isAllowedNow;
            broadcastValidity(context);
        }
    }
}
