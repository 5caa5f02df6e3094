package com.lanrilor.sdk.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.lanrilor.crypto.SecureKeyStore;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.TestSdkContext;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Two SDK apps share one process here: this app, and a ContextWrapper over it that reports a
 * different package and keeps its own channel registry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class P2PTest {
    private static final String PEER = "com.lanrilor.peer";
    private static final int CALLER_UID = 4242;

    /** A sibling SDK app on the device: its package, with the channels its application registers. */
    static class SiblingApp extends ContextWrapper implements ChannelRegistry {
        final MapChannelRegistry channels = new MapChannelRegistry();

        SiblingApp(Context base) {
            super(base);
        }

        @Override public String getPackageName() { return PEER; }
        /**
         * Code that reaches for the application context from the peer must still see PEER and its
         * registry, not the real application.
         */
        @Override public Context getApplicationContext() { return this; }
        @Override public P2PChannel getChannel(String channelId) { return channels.getChannel(channelId); }
        @Override public void unregisterChannel(String channelId) { channels.unregisterChannel(channelId); }
        @Override public void removeChannel(String channelId) { channels.removeChannel(channelId); }
        @Override public void addChannel(String channelId, P2PChannel channel) { channels.addChannel(channelId, channel); }
        @Override public boolean isEmpty() { return channels.isEmpty(); }
    }

    private Application app;
    private SiblingApp peer;
    private Bundle allowedApps;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OpenSSLCryptUtil.initialize(app);
        // Both apps are signed alike and the SDK settings' allow list names them.
        TypedSettingsAccess settings = TestSdkContext.Companion.allowOwnPackage(app);
        // The peer gets the same allow-list value as this package, so each app passes the other's
        // allow-list check.
        allowedApps = settings.getBundle("");
        allowedApps.putString(PEER, allowedApps.getString(app.getPackageName()));
        SdkContextHolder.setFactory(() -> new TestSdkContext(app, new SecureKeyStore(app, "1234".getBytes()), settings));

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PEER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PEER;
        info.applicationInfo.targetSdkVersion = 30;
        // The peer is given this app's signatures, so a signature comparison between the two
        // matches.
        info.signatures = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        packages.installPackage(info);
        ComponentName receiver = new ComponentName(PEER, P2PReceiverV2.class.getName());
        // The receiver and its action filter let a broadcast for that action resolve to the peer
        // package.
        packages.addReceiverIfNotPresent(receiver);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter("com.lanrilor.sdk.p2p.P2PProvider.action"));

        peer = new SiblingApp(app);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PEER + ".p2p";
        P2PProvider peerProvider = new P2PProvider();
        // Attaching to the peer context binds the provider to the peer's registry, so queries see
        // only channels added to peer.
        peerProvider.attachInfo(peer, provider);
        ShadowContentResolver.registerProviderInternal(provider.authority, peerProvider);
        // The peer's provider is called by this app.
        ShadowBinder.setCallingUid(CALLER_UID);
        // The last test remaps this uid to an unlisted package to check that the caller is
        // refused.
        packages.setNameForUid(CALLER_UID, app.getPackageName());
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s. It returns null on timeout, which the caller then
     * fails on when it reads the component.
     */
    private Intent nextClearRequest() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aWipeIsPushedToAndPulledFromTheSiblingWithItsReason() throws Exception {
        EnterpriseWipeChannel own = new EnterpriseWipeChannel(app);
        EnterpriseWipeChannel sibling = new EnterpriseWipeChannel(peer);
        peer.addChannel(sibling.getId(), sibling);

        own.setClearReason(ClearReasonCode.MAX_ATTEMPT_VIOLATION);
        // A push starts the peer's intent service with this app's reason.
        own.pushLocalData();
        Intent pushed = nextClearRequest();
        assertEquals(PEER + ".LanriLorSDKIntentService", pushed.getComponent().getClassName());
        assertEquals(ClearReasonCode.MAX_ATTEMPT_VIOLATION, pushed.getSerializableExtra("clear_app_request_code"));

        sibling.setClearReason(ClearReasonCode.ANCHOR_APP_UN_INSTALLED);
        // A refresh pulls the sibling's reason and starts this app's own intent service with it.
        own.refresh();
        Intent pulled = nextClearRequest();
        assertEquals(app.getPackageName() + ".LanriLorSDKIntentService", pulled.getComponent().getClassName());
        assertEquals(ClearReasonCode.ANCHOR_APP_UN_INSTALLED, pulled.getSerializableExtra("clear_app_request_code"));
    }

    @Test
    public void theProviderAnswersOnlyATrustedCallerOnTheChannelsOwnId() {
        EnterpriseWipeChannel sibling = new EnterpriseWipeChannel(peer);
        peer.addChannel(sibling.getId(), sibling);
        Uri uri = P2PProvider.buildChannelUri(PEER, sibling);

        // The selection argument carries the channel id. It must equal the id the channel is
        // registered under, and then one row comes back.
        assertEquals(1, app.getContentResolver().query(uri, null, sibling.getId(), null, null).getCount());
        // A refused query gives null rather than an empty cursor.
        assertNull(app.getContentResolver().query(uri, null, "OtherChannel", null, null));
        assertNull(app.getContentResolver().query(Uri.parse("content://" + PEER + ".p2p/NoSuchChannel"), null, sibling.getId(), null, null));
        shadowOf(app.getPackageManager()).setNameForUid(CALLER_UID, "com.example.untrusted");
        assertNull(app.getContentResolver().query(uri, null, sibling.getId(), null, null));
    }
}
