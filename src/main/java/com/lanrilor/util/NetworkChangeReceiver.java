/*
 * On each connectivity broadcast, dispatches the new network state to NetworkUtility listeners and
 * then calls NetworkAccessNotifier, both with the application context.
 */
package com.lanrilor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        NetworkUtility.dispatchNetworkState(appContext);
        NetworkAccessNotifier.updateValidity(appContext);
    }
}
