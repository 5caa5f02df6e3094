package com.lanrilor.tunnel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.tunnel.LanriLorSDKIntentService;
import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.TrafficRuleInfo;
import com.lanrilor.tunnel.util.ProfileParserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import standin.anchor.AnchorService;
import standin.console.ConsoleServer;

/**
 * Device traffic-rule sync: the selected profile names the console's tunnel-configuration URL; the
 * manager's fetch is an HMAC-signed GET with the device's token, and a newer rule set replaces the
 * profile's rules, tunnel mode and gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class TunnelConfigSyncTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own console, stopped in
     * tearDown.
     */
    private final ConsoleServer console = ConsoleServer.start();

    @After
    public void tearDown() {
        console.stop();
        ProcessState.reset();
    }

    @Test
    public void signedFetchAppliesNewerRulesToSelectedProfile() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The app named by the rule's bundle_id is installed before the rules are applied.
        ProcessState.installApp("com.example.mail", 10123);
        String url = console.url() + ConsoleServer.TUNNEL_CONFIGURATION;
        AnchorService anchor = new AnchorService().install(app);
        anchor.enrolled = true;
        anchor.deviceUid = "device-1";
        // The profile starts at rule-set Version 3 in per-app mode; the console's set carries
        // version 4, so it counts as newer and replaces it.
        anchor.profilesByType.put("com.lanrilor.android.vpn", new ArrayList<>(Collections.singletonList(
                "{\"uuid\":\"p1\",\"settings\":[{\"name\":\"Server\",\"value\":\"tcp://gateway.example:8443\"},"
                + "{\"name\":\"TunnelConfigSyncUrl\",\"value\":\"" + url + "\"},{\"name\":\"TunnelConfigSyncInterval\",\"value\":\"15\"},"
                + "{\"name\":\"TrafficRules\",\"value\":\"{\\\"DefaultAction\\\":\\\"Tunnel\\\",\\\"TunnelMode\\\":\\\"PERAPP_TUNNEL\\\",\\\"Version\\\":\\\"3\\\"}\"}]}")));
        ProfileParserUtil.retrieveProfilesFromAnchorApp(null);
        // Runs after the profiles are read from the anchor, so profile "p1" is known before the
        // sync.
        Robolectric.buildService(LanriLorSDKIntentService.class).create().get().handleProfileUpdate(false, "");

        byte[] token = "device-token".getBytes();
        // Same uid as the anchor's and the console's entry, so the signed request names a device
        // the console knows.
        LanriLorDevice.saveDeviceUid(app, "device-1");
        // A copy, so the console's key stays as it is whatever later happens to token.
        console.device("device-1").hmacKey = token.clone();
        console.device("device-1").tunnelConfiguration = "{\"device_traffic_rule_set\":{\"tunnel_mode\":\"FULL_TUNNEL\",\"default_action\":\"BYPASS\","
                + "\"payload\":[{\"platform\":\"android\",\"rules\":[{\"serial_number\":\"1\",\"destinations\":[\"*.corp.example\"],"
                + "\"applications\":[{\"bundle_id\":\"com.example.mail\"}],\"action\":{\"type\":\"TUNNEL\"}}]}]},"
                + "\"gateway\":{\"host\":\"gateway2.example\",\"port\":9443,\"tls_server_certificates\":[]},"
                + "\"configuration\":{\"sync_interval\":30},"
                + "\"meta\":{\"device_traffic_rule_set\":{\"version\":\"4\"},\"gateway\":{\"version\":\"2\"}}}";
        // What the SDK context's start leaves: its crypto and the device's console token.
        OpenSSLCryptUtil.initialize(app);
        KoinJavaComponent.get(SDKDataModel.class).setHmacToken(token, System.currentTimeMillis());

        TunnelConfigSyncManager manager = TunnelConfigSyncManager.getInstance();
        manager.setEtag(url);
        manager.setSyncInterval("15");
        // Starts one fetch at once instead of waiting out the interval.
        manager.onTick();
        // Read before the wait and polled below, so the fetch must update this same object; if it
        // were replaced, the loop would time out.
        NativeServerConfig config = StateStore.getInstance().getVpnProfilesManager().getServerConfig("p1");
        // The fetch runs on the SDK's task thread. The main looper is left paused: SecureWiper
        // zeroes the cached console token 100 ms after it is set, and the data model then signs
        // with that zeroed key, which the console refuses (401).
        for (int i = 0; i < 100 && config.getServerPort() != 9443; i++) {
            // Real sleep only: at most 100 × 50 ms, 5 s.
            Thread.sleep(50);
        }

        // The last request the console saw was the tunnel-configuration fetch.
        assertEquals(ConsoleServer.TUNNEL_CONFIGURATION, console.requests.get(console.requests.size() - 1).uri.getPath());
        assertEquals("gateway2.example", config.getServerAddress());
        assertEquals(9443, config.getServerPort());
        // FULL_TUNNEL from the console makes the profile full-device.
        assertTrue(config.getIsFullDevice());
        TrafficRuleInfo rule = config.getTrafficRules().get(0);
        assertEquals(1, rule.getAction());
        assertEquals(Collections.singletonList("*.corp.example"), rule.getDomainsInfo());
    }
}
