/*
 * Turns a connect action broadcast, restricted to senders holding the app's broadcast permission,
 * into a retry attempt. On receive it posts CONNECTION_RETRY_TIMER_EXPIRED to the event dispatcher
 * and then opens SplashActivity. register must come before unregister, since Android throws when
 * unregistering a receiver that is not registered.
 */
package com.lanrilor.tunnel.client.fsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrilor.tunnel.ui.activities.SplashActivity;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * Handle connect broadcast
 */
public class NotificationConnectReceiver extends BroadcastReceiver {

    private static final String tag = NotificationConnectReceiver.class.getSimpleName();
    /**
     * Derived from the fully qualified class name, so senders must build the intent with this
     * exact constant.
     */
    final static String connectAction = NotificationConnectReceiver.class.getName() + ".CONNECT_ACTION";
    private final Context context;
    private final EventDispatcher service;

    public NotificationConnectReceiver(EventDispatcher service, Context context) {
        this.service = service;
        this.context = context;
    }

    public void register() {
        // A null scheduler means onReceive runs on the main thread.
        context.registerReceiver(this, new IntentFilter(connectAction), "com.lanrilor.tunnel.BROADCAST", null);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!connectAction.equals(intent.getAction())) {
            VpnLogger.error(tag + " received intent with unexpected action: " + intent.getAction());
            return;
        }
        // Obtained from the event pool; the dispatcher takes ownership once it is posted.
        TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.CONNECTION_RETRY_TIMER_EXPIRED);
        VpnLogger.debug(tag + " Sending the event to service: " + event.getType());
        service.postEvent(event);

        // The stored context is used, and FLAG_ACTIVITY_NEW_TASK is required because it may not be
        // an Activity.
        this.context.startActivity(
                (new Intent(this.context, SplashActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
