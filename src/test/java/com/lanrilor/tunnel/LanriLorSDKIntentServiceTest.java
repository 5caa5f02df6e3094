/*
 * Drives the tunnel's intent service against an anchor service installed in the Robolectric
 * application. The anchor answers with enrollment, the device uid, VPN profiles by type and the
 * allowed apps for each profile. Each test calls onHandleWork directly with a fetch, update or
 * broadcast intent. It then reads the outcome from the StateStore singleton: server configs from
 * the profiles manager, raw profile JSON from VPN storage, and the selected profile id. Some tests
 * record the tunnel event types posted once the main looper is idled. Teardown resets ProcessState
 * after each test.
 */
package com.lanrilor.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import standin.anchor.AnchorService;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.TrafficRuleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Profile sync from the anchor app: a fetch stores the anchor's tunnel profiles and their
 * allowlisted apps, turns them into server configs and selects the default one; a profile the
 * anchor drops is dropped too; an enterprise wipe clears profiles, storage and selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanriLorSDKIntentServiceTest {
    /**
     * A single profile p1. Its TrafficRules value is itself a JSON string, so its quotes are
     * escaped twice. It holds one Bypass rule for *.intranet.example and com.example.mail, with
     * tunnel mode PERAPP_TUNNEL and version 3.
     */
    private static final String PROFILE = "{\"uuid\":\"p1\",\"type\":\"com.lanrilor.android.vpn\",\"settings\":["
            + "{\"name\":\"ConnectionName\",\"value\":\"Office\"},"
            + "{\"name\":\"Server\",\"value\":\"tcp://gateway.example:8443\"},"
            + "{\"name\":\"TrafficRules\",\"value\":\"{\\\"DefaultAction\\\":\\\"Tunnel\\\",\\\"TunnelMode\\\":\\\"PERAPP_TUNNEL\\\",\\\"Version\\\":\\\"3\\\","
            + "\\\"TrafficRules\\\":[{\\\"TrafficAction\\\":\\\"Bypass\\\",\\\"Destination\\\":[\\\"*.intranet.example\\\"],"
            + "\\\"Application\\\":[\\\"com.example.mail\\\"],\\\"SerialNumber\\\":1}]}\"}]}";

    private LanriLorSDKIntentService service;
    private AnchorService anchor;

    @Before
    public void setUp() {
        ProcessState.installApp("com.example.mail", 10123);
        anchor = new AnchorService().install(RuntimeEnvironment.getApplication());
        anchor.enrolled = true;
        anchor.deviceUid = "device-1";
        // A mutable list, because later tests clear it or add a second profile to it.
        anchor.profilesByType.put("com.lanrilor.android.vpn", new java.util.ArrayList<>(Collections.singletonList(PROFILE)));
        // Allowed apps are kept by profile uuid, apart from the profile JSON.
        anchor.vpnAllowedApps.put("p1", Collections.singletonList("com.example.mail"));
        // create() runs the service's onCreate; the tests then call onHandleWork on it directly.
        service = Robolectric.buildService(LanriLorSDKIntentService.class).create().get();
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void fetchStoresAnchorProfilesAndSelectsDefault() throws Exception {
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));

        NativeServerConfig config = StateStore.getInstance().getVpnProfilesManager().getServerConfig("p1");
        assertEquals("Office", config.getVpnName());
        assertEquals("gateway.example", config.getServerAddress());
        assertEquals(8443, config.getServerPort());
        assertEquals(Collections.singletonList("com.example.mail"), config.getAllowlistedPackagesList());
        TrafficRuleInfo rule = config.getTrafficRules().get(0);
        assertEquals(5, rule.getAction());
        assertEquals(Collections.singletonList("*.intranet.example"), rule.getDomainsInfo());
        assertEquals("3", config.getDtrVersionInProfile());
        // Storage keeps the anchor's profile JSON exactly as sent; load with an id returns a map
        // keyed by uuid.
        assertEquals(PROFILE, StateStore.getInstance().getVpnStorage().load("p1").get("p1"));
        // With only one profile present, that profile becomes the selection.
        assertEquals("p1", StateStore.getInstance().getSelectedProfileId());

        // Emptying the anchor's list and fetching again removes the config and the stored JSON.
        // The selection becomes the empty string, not null.
        anchor.profilesByType.get("com.lanrilor.android.vpn").clear();
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
        assertTrue(StateStore.getInstance().getVpnProfilesManager().getServerConfigs().isEmpty());
        assertTrue(StateStore.getInstance().getVpnStorage().load(null).isEmpty());
        assertEquals("", StateStore.getInstance().getSelectedProfileId());
    }

    @Test
    public void anchorBroadcastsReachTheTunnelsServiceAndRefreshItsProfiles() throws Exception {
        Intent broadcast = new Intent("com.lanrilor.sdk.BROADCAST").putExtra("message_type", "profile_broadcast")
                .putExtra("profileGroupType", "com.lanrilor.android.vpn").putExtra("profileGroupStatus", true);
        // Sending through the application and idling the main looper lets the registered receiver
        // run; the check below looks for a pending job whose service is this intent service.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertTrue(jobs.getAllPendingJobs().stream().map(JobInfo::getService)
                .anyMatch(job -> LanriLorSDKIntentService.class.getName().equals(job.getClassName())));

        // The job itself is not run; the same broadcast goes to onHandleWork directly, which loads
        // p1 and its allowed apps from the anchor.
        service.onHandleWork(broadcast);
        assertEquals(Collections.singletonList("com.example.mail"),
                StateStore.getInstance().getVpnProfilesManager().getServerConfig("p1").getAllowlistedPackagesList());
        assertEquals("p1", StateStore.getInstance().getSelectedProfileId());

        // The anchor changes the profile's app list and says so.
        anchor.vpnAllowedApps.put("p1", Collections.emptyList());
        // An app-list message names only the tunnel uuid; handling it reloads p1's allowed apps,
        // which are now empty.
        service.onHandleWork(new Intent("com.lanrilor.sdk.BROADCAST").putExtra("message_type", "profile_group_tunnel_appList")
                .putExtra("tunnel_UUID", "p1"));
        assertTrue(StateStore.getInstance().getVpnProfilesManager().getServerConfig("p1").getAllowlistedPackagesList().isEmpty());
    }

    @Test
    public void anAppOfTheRunningProfileInstalledAsksTheTunnelToUpdate() throws Exception {
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
        // The tunnel is marked active so the update below applies to a running profile.
        StateStore.getInstance().setVpnState(TunnelState.ACTIVE);
        List<TunnelEventsContract.EventType> posted = ProcessState.recordEventTypes();
        // The fetch's own events.
        ShadowLooper.idleMainLooper();
        // Clearing after the idle drops the fetch's events, so the list only gets what the updates
        // post.
        posted.clear();

        // com.example.games is not in p1's allowlist, so this update posts nothing.
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_UPDATE").putExtra("packageAdded", true)
                .putExtra("packageName", "com.example.games"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), posted);
        // com.example.mail is in p1's allowlist, so exactly one TUNNEL_PROFILE_UPDATED is posted.
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_UPDATE").putExtra("packageAdded", true)
                .putExtra("packageName", "com.example.mail"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED), posted);
    }

    @Test
    public void aRunningSelectionThatTheFetchBringsBackAsksTheTunnelToUpdate() throws Exception {
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
        // p2 is selected and marked active before any fetch has returned it.
        StateStore.getInstance().setSelectedProfileId("p2");
        StateStore.getInstance().setVpnState(TunnelState.ACTIVE);
        // Only the quoted uuid changes, so p2 carries the same settings as p1.
        anchor.profilesByType.get("com.lanrilor.android.vpn").add(PROFILE.replace("\"p1\"", "\"p2\""));
        List<TunnelEventsContract.EventType> posted = ProcessState.recordEventTypes();

        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
        ShadowLooper.idleMainLooper();
        // Only presence is checked; other posted events are not ruled out.
        assertTrue(posted.contains(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
    }

    @Test
    public void aProfileBroadcastWithoutItsTypeLeavesTheProfilesAlone() throws Exception {
        // Without profileGroupType, no config is created even though the anchor holds p1.
        service.onHandleWork(new Intent("com.lanrilor.sdk.BROADCAST").putExtra("message_type", "profile_broadcast")
                .putExtra("profileGroupStatus", true));
        assertTrue(StateStore.getInstance().getVpnProfilesManager().getServerConfigs().isEmpty());
    }

    @Test
    public void enterpriseWipeClearsProfilesStorageAndSelection() throws Exception {
        service.onHandleWork(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
        // Set to true first so that the wipe's reset to false can be seen.
        StateStore.getInstance().setIsEnrolled(true);

        service.onClearApplicationData(RuntimeEnvironment.getApplication(), ClearReasonCode.values()[0]);

        assertTrue(StateStore.getInstance().getVpnProfilesManager().getServerConfigs().isEmpty());
        assertTrue(StateStore.getInstance().getVpnStorage().load(null).isEmpty());
        assertEquals("", StateStore.getInstance().getSelectedProfileId());
        assertFalse(StateStore.getInstance().isEnrolled());
        // No config remains for p1, and looking it up gives null rather than an error.
        assertNull(StateStore.getInstance().getVpnProfilesManager().getServerConfig("p1"));
    }
}
