/*
 * Robolectric tests that start the keys application, check which token components its start-up
 * builds, and then drive UnifiedPinService with intents. They also cover the boot and notification
 * broadcasts, the timeout policy and the login-chain handler. Each test reads the components
 * through the KeysApp getters, so it sees the same instances the service and the receiver use, and
 * tearDown ends the process after every test. The cases for versions before Android 6 set the
 * static Build.VERSION.SDK_INT to 22 and restore it in finally, because the storage type follows
 * that field. The hardware-keystore case installs a keystore provider and clears two static
 * singletons so the storage is built again.
 */
package com.lanrilor.keymanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import java.security.Security;
import java.time.Duration;
import com.lanrilor.crypto.AesGcmCipher;
import com.lanrilor.crypto.SDKAndroidKeystore;
import com.lanrilor.keymanagement.unifiedpin.storage.HWBackedTokenStorage;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import org.robolectric.shadows.ShadowSystemClock;
import standin.keystore.AndroidKeyStoreProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel;
import com.lanrilor.keymanagement.unifiedpin.PinNotificationManager;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinChangeChannel;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinHandler;
import com.lanrilor.keymanagement.unifiedpin.storage.AlarmTokenStorage;
import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.SessionTokenStorage;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.login.ui.activity.SDKSplashActivity;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.p2p.CommonIdChannel;
import com.lanrilor.sdk.p2p.TimeoutPolicy;
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider;

import org.junit.After;
import org.koin.java.KoinJavaComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The PIN service, receiver and components as start-up and the manifest join them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeysApp.class)
public class UnifiedPinServiceTest {
    private final KeysApp app = (KeysApp) RuntimeEnvironment.getApplication();
    /**
     * One fixed token shared by the tests: rs1 {1}, timestamp 5, part names "ep1" and "ep2", null
     * metadata and version argument 1.
     */
    private final PinToken token = new BundleToken(new byte[]{1}, 5L, "ep1", "ep2", new byte[]{2}, new byte[]{3}, null, "", "", 1);

    @After
    public void tearDown() {
        // Ends the application's process state after each test, so the next test builds its
        // components again.
        KeysApp.endProcess(app);
    }

    @Test
    public void startUpBuildsOneSetOfComponentsWithTheSessionStorageOffHardwareKeys() {
        // Two calls give the same object, so start-up builds one token service rather than one per
        // call.
        assertSame(app.getTokenService(), app.getTokenService());
        assertTrue(app.getTokenService() instanceof DefaultTokenChannel);
        assertTrue(app.getChannel() instanceof UnifiedPinChangeChannel);
        assertTrue(app.getRetryCounter() instanceof PinNotificationManager);
        // the JVM has no Android keystore: KeyUtils falls back from the hardware-backed storage
        assertTrue(app.getNotifier() instanceof SessionTokenStorage);
        // The unlock intent points at SDKSplashActivity by class name.
        assertEquals(SDKSplashActivity.class.getName(), app.getUnlockIntent().getComponent().getClassName());
    }

    @Test
    public void theServiceStoresAndClearsTheTokenAndReArmsTheYearlyAlarm() {
        // setupService creates the service and runs it through onCreate, so handleIntent can be
        // called on it directly.
        UnifiedPinService service = Robolectric.setupService(UnifiedPinService.class);

        // The storage action carries the token as a bundle under "data"; afterwards the notifier's
        // cache holds an equal token.
        service.handleIntent(new Intent("com.lanrilor.unifiedpin.intent.action.TOKEN_STORAGE").putExtra("data", TokenBundles.toBundle(token)));
        assertEquals(token, app.getNotifier().getCachedToken());
        // The clear action empties the cache, which then reads back as null.
        service.handleIntent(new Intent("com.lanrilor.intent.action.AW_CLEAR_TOKEN_STORAGE"));
        assertNull(app.getNotifier().getCachedToken());

        // The alarm-storage action carries raw bytes under "alarm_manager_key", and the service
        // answers by scheduling an alarm that hands them back.
        service.handleIntent(new Intent("com.lanrilor.intent.action.TOKEN_AW_STORAGE").putExtra("alarm_manager_key", new byte[]{7}));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The trigger is now plus one year of elapsed time: 365 × 24 × 3600 × 1000 =
        // 31,536,000,000 ms. The L suffix keeps the product in long arithmetic, because the value
        // is past the int range.
        assertEquals(SystemClock.elapsedRealtime() + 365L * 24 * 3600 * 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent is read through its shadow, which shows that it fires at this
        // service with the same bytes.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UnifiedPinService.getComponentName(app), fired.getComponent());
        assertArrayEquals(new byte[]{7}, fired.getByteArrayExtra("alarm_manager_key"));
    }

    @Test
    public void beforeAndroid6TheTokenIsKeptInAYearLongAlarmThatGivesItBackWhenFired() throws Exception {
        // Saves the real SDK level so the finally block can put it back.
        int sdk = Build.VERSION.SDK_INT;
        // Level 22 is below Android 6 (level 23), so the notifier fetched after this is the
        // alarm-based storage.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertTrue(app.getNotifier() instanceof AlarmTokenStorage);
            app.getNotifier().storeToken(token);
            app.getNotifier().resetCachedToken(); // a new process holds nothing
            // hasStoredToken still reports true once the cache is empty, so the token is held
            // outside the cache.
            assertTrue(app.getNotifier().hasStoredToken());

            // retrieveToken returns true and schedules an alarm only 1 ms ahead to bring the token
            // back.
            assertTrue(app.getNotifier().retrieveToken());
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(SystemClock.elapsedRealtime() + 1, alarm.getTriggerAtMs());
            // Delivering the saved alarm intent to a new service refills the cache, and getToken
            // then waits up to one second for it.
            Robolectric.setupService(UnifiedPinService.class).handleIntent(shadowOf(alarm.operation).getSavedIntent());
            PinToken back = app.getNotifier().getToken(1, TimeUnit.SECONDS);
            // The returned token matches by isSameAs and has the same rs1 bytes.
            assertTrue(back.isSameAs(token));
            assertArrayEquals(token.getRs1(), back.getRs1());
            assertTrue(back.isPzleBoxEmpty()); // the puzzle box is not put in the alarm

            // Clearing the token and emptying the cache leaves nothing stored.
            app.getNotifier().clearToken();
            app.getNotifier().resetCachedToken();
            assertFalse(app.getNotifier().hasStoredToken());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void beforeAndroid6ARefreshStoresTheCurrentStateWithTheStoredTokensRs1() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // Runs the same refresh check against the alarm storage chosen at level 22.
            refreshStoresTheCurrentStateWithTheStoredTokensRs1();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void refreshStoresTheCurrentStateWithTheStoredTokensRs1() throws Exception {
        // Stores the original token with rs1 {1}, then puts a newer one (rs1 {9}, timestamp 6,
        // "-new" part names) straight into the PIN store.
        app.getNotifier().storeToken(token);
        app.getPinStore().getStore().putToken(new BundleToken(new byte[]{9}, 6L, "ep1-new", "ep2-new", new byte[]{2}, new byte[]{3}, null, "", "", 1));

        // refreshToken builds the cached token again from the store's current state.
        app.getNotifier().refreshToken();

        // Part names come from the store ("ep1-new"), while rs1 stays the stored token's {1}, not
        // the store's {9}.
        assertEquals("ep1-new", app.getNotifier().getCachedToken().getPartName(1));
        assertArrayEquals(token.getRs1(), app.getNotifier().getCachedToken().getRs1());
    }

    @Test
    public void withAHardwareKeystoreTheTokenIsSealedWithItsKeyAndARebootDropsBoth() throws Exception {
        // Marks the app as a test build before the SDK context is initialised with passcode
        // "1234".
        SdkStart.INSTANCE.signAsTestBuild(app);
        SdkContextHolder.current().initWithKey(app, "1234".getBytes()); // the settings the storage keeps it in open
        // Registers a provider under the name "AndroidKeyStore", so KeyUtils finds a keystore;
        // finally removes it by that name.
        Security.addProvider(new AndroidKeyStoreProvider());
        try {
            // Clears the cached singletons so that getKeyStore builds its storage with the
            // provider in place.
            dropSingletons();
            TokenCache storage = KeyUtils.getKeyStore(app, Looper.getMainLooper());
            assertTrue(storage instanceof HWBackedTokenStorage);
            assertTrue(storage.storeToken(token));
            // The sealed rs1 is kept Base64-encoded in the settings preferences under
            // "EncryptedRS1".
            String sealed = SdkContextHolder.getSdkContext().getSettingsPreferences().getString("EncryptedRS1", null);
            // Decoding with flags 0 (Base64.DEFAULT) and decrypting with the keystore key
            // "pbe_hw_key" gives back the original rs1, so that key seals it.
            assertArrayEquals(token.getRs1(), AesGcmCipher.decrypt(Base64.decode(sealed, 0), SDKAndroidKeystore.obtain(app).getKey("pbe_hw_key")));

            ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // the boot time moves: a reboot
            dropSingletons();
            // After the boot time moves and the singletons are rebuilt, the new storage reports no
            // stored token.
            assertFalse(KeyUtils.getKeyStore(app, Looper.getMainLooper()).hasStoredToken());
        } finally {
            // Removes the provider and clears the singletons again, so later tests get the storage
            // built without a keystore.
            Security.removeProvider("AndroidKeyStore");
            dropSingletons();
        }
    }

    /** A new process: the keystore wrapper and the storage are made again. */
    private static void dropSingletons() {
        // Both classes keep a static field named instance, and setting it to null makes the next
        // lookup build a new object.
        ReflectionHelpers.setStaticField(SDKAndroidKeystore.class, "instance", null);
        ReflectionHelpers.setStaticField(HWBackedTokenStorage.class, "instance", null);
    }

    private void broadcast(String action, ComponentName from, int attempts) {
        // Sends a broadcast limited to this package, with the sender under "service" and a count
        // under "notification_id". It then idles the main looper so the receiver runs before the
        // assertions.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("service", from).putExtra("notification_id", attempts));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRebootWhileLockedCountsAnAttempt() {
        // A boot-completed broadcast with no sender and a count of 0.
        broadcast(Intent.ACTION_BOOT_COMPLETED, null, 0);

        // The exact count is not fixed, so the test checks only that it falls between 5000 and
        // 150000.
        int attempts = app.getRetryCounter().getRemainingAttempts();
        // no token yet: counted, not notified
        assertTrue(attempts >= 5000 && attempts <= 150000);
    }

    @Test
    public void theSdkOpeningOrAnotherAppsSyncOrClearCancelsTheInputNotificationAndALowerCountIsAnswered() {
        // A peer app's P2P service component, used as the sender of the sync and clear broadcasts.
        ComponentName peer = new ComponentName("com.example.peer", "com.lanrilor.sdk.p2p.P2PService");
        SdkStart.INSTANCE.signAsTestBuild(app);
        // Reads the attempt limit before the SDK opens; after the opening, getRemainingAttempts is
        // null.
        app.getRetryCounter().getAttemptLimit();
        // leaving IDLE cancels it here and, the settings applied, in the other apps
        SdkContextHolder.current().initWithKey(app, "1234".getBytes());
        assertNull(app.getRetryCounter().getRemainingAttempts());

        // the secure preferences the receiver reads are open now
        SdkContextHolder.getSdkContext().getPreferences().edit().putBoolean("current_sso_status", true).commit();
        // The current limit is the count this app shows.
        int shown = app.getRetryCounter().getAttemptLimit();
        // A peer syncs one less than this app's count.
        broadcast("com.lanrilor.unifiedpin.intent.action.SYNC_NOTIFICATION", peer, shown - 1);
        Intent answer = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // The peer is answered with a broadcast carrying this app's higher count, and this app
        // keeps its count.
        assertEquals(shown, answer.getIntExtra("notification_id", 0));
        assertEquals(Integer.valueOf(shown), app.getRetryCounter().getRemainingAttempts());
        // A peer syncing the same count makes this app drop its own, which leaves null.
        broadcast("com.lanrilor.unifiedpin.intent.action.SYNC_NOTIFICATION", peer, shown);
        assertNull(app.getRetryCounter().getRemainingAttempts());

        shown = app.getRetryCounter().getAttemptLimit();
        // A clear naming this app's own token service leaves the count in place.
        broadcast("com.lanrilor.unifiedpin.intent.action.CLEAR_NOTIFICATION", app.getTokenService().getComponentName(app), 0);
        assertEquals(Integer.valueOf(shown), app.getRetryCounter().getRemainingAttempts());
        // The same clear sent from a peer removes it.
        broadcast("com.lanrilor.unifiedpin.intent.action.CLEAR_NOTIFICATION", peer, 0);
        assertNull(app.getRetryCounter().getRemainingAttempts());
    }

    @Test
    public void theTimeoutWaitsLongerForATokenNotYetHeldAndLessForKnownChannels() {
        // The policy gives a timeout in ms for a channel id, which depends on retrying, on whether
        // a token is held and on whether the channel is known.
        TimeoutPolicy policy = TimeoutPolicyProvider.getPolicy(app);
        // Traced: 8000 for an unknown channel, 4000 once retrying, 3000 once a token is stored,
        // and 1000 for the registered "common" channel.
        assertEquals(8000, policy.getTimeout("unknown"));
        policy.setRetrying(true);
        assertEquals(4000, policy.getTimeout("unknown"));

        app.getNotifier().storeToken(token);
        assertEquals(3000, policy.getTimeout("unknown"));
        app.addChannel("common", new CommonIdChannel(app));
        assertEquals(1000, policy.getTimeout("common"));
    }

    @Test
    public void theLoginChainsComplianceStepGoesOnWhenNoActionIsDue() {
        List<String> heard = new ArrayList<>();
        // The UnifiedPinHandler is chained to a handler that records "next", so the test sees
        // whether control passed on.
        SDKDataModelHandler step = new UnifiedPinHandler().setNextHandler(new SDKDataModelHandler() {
            @Override
            public void handle(SDKDataModel model) {
                heard.add("next");
            }
        });

        // The model comes from the Koin container; with it no action is due, so the only entry
        // heard is the next step.
        step.handle(KoinJavaComponent.get(SDKDataModel.class));

        assertEquals(Collections.singletonList("next"), heard);
    }
}
