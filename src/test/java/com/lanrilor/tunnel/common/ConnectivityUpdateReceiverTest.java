package com.lanrilor.tunnel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The connectivity receiver the tunnel registers turns network changes into the NETWORK_UP and
 * NETWORK_DOWN events the tunnel and the home screen follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityUpdateReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set once recording starts; connect() clears it so each call returns only its own broadcast's
     * events.
     */
    private List<EventType> posted;

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    private List<EventType> connect(NetworkInfo network) {
        posted.clear();
        // The broadcast carries no extras, so the active network has to be set on the manager
        // before it is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // events are copied.
        ShadowLooper.idleMainLooper();
        // A copy, since the next connect() clears the recorded list.
        return new ArrayList<>(posted);
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkChangesBecomeTunnelUpAndDownEvents() {
        posted = ProcessState.recordEventTypes();
        new ConnectivityUpdateReceiver().register();

        assertEquals(List.of(EventType.NETWORK_UP), connect(connected(ConnectivityManager.TYPE_MOBILE)));
        // The same network again, with the tunnel idle, asks it to try again.
        assertEquals(List.of(EventType.NETWORK_UP), connect(connected(ConnectivityManager.TYPE_MOBILE)));
        // Another network: the tunnel goes down on the old one and up on the new one.
        assertEquals(List.of(EventType.NETWORK_DOWN, EventType.NETWORK_UP), connect(connected(ConnectivityManager.TYPE_WIFI)));
        // No active network at all posts NETWORK_DOWN alone.
        assertEquals(List.of(EventType.NETWORK_DOWN), connect(null));
    }
}
