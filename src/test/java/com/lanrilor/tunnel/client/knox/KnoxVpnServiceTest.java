/*
 * Tests KnoxVpnService as the vendor framework sees it, through a VendorVpnFramework wrapper
 * around the binder from onBind. The framework creates a connection from a JSON vendor profile,
 * reads it back, lists, starts, stops and removes it; the tests check the return codes and the
 * NativeServerConfig stored in StateStore. Other tests post package-added broadcasts to an
 * ApplicationsMonitor and record the posted event types, and ask NativeCommandManager for a proxy
 * connection to a closed port and then poll the tunnel log.
 */
package com.lanrilor.tunnel.client.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.ApplicationsMonitor;
import com.lanrilor.tunnel.client.NativeCommandManager;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;

import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import standin.vpnframework.VendorVpnFramework;

/**
 * The vendor VPN framework drives the tunnel as its VPN provider: it creates a connection from a
 * vendor profile, reads and lists it, starts, stops and removes it; callers other than the system
 * are refused. An app of its profile installed updates the tunnel; a proxy connection the engine
 * asks for and the proxy refuses is logged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KnoxVpnServiceTest {
    /**
     * profileName becomes the config id knox-1, the Server URI yields the address and port, and
     * WhiteListedApps becomes the allowlist.
     */
    private static final String PROFILE = "{\"KNOX_VPN_PARAMETERS\":{"
            + "\"profile_attribute\":{\"profileName\":\"knox-1\",\"vpn_type\":\"tunnel\",\"vpn_route_type\":1},"
            + "\"knox\":{\"uidpid_search_enabled\":0,\"connectionType\":\"tcp\"},"
            + "\"vendor\":{\"ConnectionName\":\"Office\",\"Server\":\"tcp://gateway.example:8443\","
            + "\"WhiteListedApps\":[\"com.example.mail\"],"
            + "\"caCert\":{\"settings\":[{\"name\":\"CertificateData\",\"value\":\"TUlJQg==\"}]}}}}";

    private VendorVpnFramework framework;

    @Before
    public void setUp() {
        ProcessState.installApp("com.example.mail", 0);
        // setupService creates the service, and the binder from onBind is the only thing the
        // framework talks to.
        framework = new VendorVpnFramework(Robolectric.setupService(KnoxVpnService.class).onBind(new Intent()));
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void frameworkCreatesStartsStopsAndRemovesConnection() throws Exception {
        // A caller with uid 10050 is refused with 1, and the empty list read back as the system
        // uid shows that nothing was stored.
        assertEquals(1, framework.callingAs(10050).createConnection(PROFILE));
        assertEquals(Collections.emptyList(), framework.callingAs(VendorVpnFramework.SYSTEM_UID).getAllConnections());

        // Without callingAs the framework's default caller is used, and creation succeeds with 0.
        assertEquals(0, framework.createConnection(PROFILE));
        assertTrue(Application.isInstalledInKnox());
        NativeServerConfig config = StateStore.getInstance().getVpnProfilesManager().getServerConfig("knox-1");
        assertEquals("gateway.example", config.getServerAddress());
        assertEquals(8443, config.getServerPort());
        assertEquals(Collections.singletonList("com.example.mail"), config.getAllowlistedPackagesList());
        // The only profile with an installed app is selected.
        assertEquals("knox-1", StateStore.getInstance().getSelectedProfileId());
        // The connection is read back as exactly the JSON string it was created from.
        assertEquals(PROFILE, framework.getConnection("knox-1"));
        assertEquals(Collections.singletonList(PROFILE), framework.getAllConnections());

        // Starting returns -1 in this setup while stopping returns 0; the test pins both codes.
        assertEquals(-1, framework.startConnection("knox-1"));
        assertEquals(0, framework.stopConnection("knox-1"));

        assertEquals(0, framework.removeConnection("knox-1"));
        assertNull(framework.getConnection("knox-1"));
        assertNull(StateStore.getInstance().getVpnProfilesManager().getServerConfig("knox-1"));
        // Removing a profile that no longer exists returns 1 instead of 0.
        assertEquals(1, framework.removeConnection("knox-1"));
    }

    @Test
    public void aVendorProfileWithoutACaCertificateIsCreated() throws Exception {
        // The caCert block is cut out by string replacement; the rest of the profile must still
        // parse and be stored.
        assertEquals(0, framework.createConnection(PROFILE.replace(",\"caCert\":{\"settings\":[{\"name\":\"CertificateData\",\"value\":\"TUlJQg==\"}]}", "")));
        assertEquals("gateway.example", StateStore.getInstance().getVpnProfilesManager().getServerConfig("knox-1").getServerAddress());
    }

    @Test
    public void anInstalledAppOfTheVendorProfileUpdatesTheTunnel() throws Exception {
        framework.createConnection(PROFILE);
        // Idling and then clearing the list drops events from the creation, so only events caused
        // by the broadcasts below are counted.
        List<TunnelEventsContract.EventType> posted = ProcessState.recordEventTypes();
        ShadowLooper.idleMainLooper();
        posted.clear();
        new ApplicationsMonitor(RuntimeEnvironment.getApplication()).register();

        // An app that is not in any vendor profile posts nothing; installing the allowlisted mail
        // app posts exactly one TUNNEL_PROFILE_UPDATED.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.games")));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), posted);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED), posted);
    }

    @Test
    public void aProxyConnectionTheProxyRefusesIsLoggedWithItsReason() throws Exception {
        int port;
        // The socket is bound and closed at once, which leaves a port nothing listens on, so a
        // connect to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        // The engine asks for a plain connection through the profile's proxy.
        NativeCommandManager.getInstance().createProxyConnection(7, "127.0.0.2", 4, "intranet.example", 5000, "127.0.0.1", port, false, "");

        // The entry must match exactly, including the two spaces before failed.
        String expected = "KNOX: Proxy Connection to 127.0.0.1:" + port + "  failed, Reason: connection refused";
        // Polls up to 100 times at 50 ms, about 5 s, because the entry may be logged after
        // createProxyConnection returns.
        for (int i = 0; i < 100 && BasicTunnelLogs.getInstance().snapshot().stream().noneMatch(entry -> expected.equals(entry.message)); i++) {
            Thread.sleep(50);
        }
        assertTrue(BasicTunnelLogs.getInstance().snapshot().stream().anyMatch(entry -> expected.equals(entry.message)));
    }
}
