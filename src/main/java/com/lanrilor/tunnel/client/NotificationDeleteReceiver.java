/*
 * Posts a NotificationDeletedEvent on the default EventBus when a broadcast has exactly the
 * NotificationDeleteAction action; broadcasts with any other action are only logged.
 */
package com.lanrilor.tunnel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.tunnel.app.events.NotificationDeletedEvent;
import com.lanrilor.tunnel.util.VpnLogger;

public class NotificationDeleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		VpnLogger.debug("NotificationDeleteReceiver: received action " + intent.getAction());
		if(intent.getAction().equals("com.lanrilor.tunnel.NotificationDeleteAction"))
		{
			NotificationDeletedEvent event = new NotificationDeletedEvent();
			de.greenrobot.event.EventBus.getDefault().post(event);
		}		
	}
}
