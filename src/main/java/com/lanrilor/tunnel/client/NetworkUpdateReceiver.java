/*
 * Posts a NETWORK_UP event on any broadcast it receives, but only while the StateStore tunnel
 * state is IDLE; in any other state the broadcast is only logged.
 */
package com.lanrilor.tunnel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.tunnel.client.fsm.EventDispatcher;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.util.VpnLogger;

public class NetworkUpdateReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		VpnLogger.debug("NetworkUpdateReceiver: onReceive() invoked");
		if (StateStore.getInstance().getVpnState() == TunnelState.IDLE) {
            VpnLogger.debug("NetworkUpdateReceiver: Posting Network Up Event");
            EventDispatcher dispatcher = StateStore.getInstance().getEventSender();
            // When no event sender is set, the broadcast is dropped without posting anything.
            if (dispatcher != null)
                dispatcher.postEvent(TunnelEventsContract.obtain(EventType.NETWORK_UP));
        }
	}
}
