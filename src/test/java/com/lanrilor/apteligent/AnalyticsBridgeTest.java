package com.lanrilor.apteligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanrilor.app.AWApplication;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.vmware.awapteligentbridge.ApteligentServiceProvider;
import com.vmware.awapteligentbridge.IApteligentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.cert.X509Certificate;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.console.ConsoleServer;

/**
 * The analytics bridge: at login the SDK fetches the analytics token from the console and hands
 * it to the app's analytics service, which the app provides through the SDK's bound service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsBridgeTest.AnalyticsApp.class)
public class AnalyticsBridgeTest {

    /** An app that provides an analytics service; it keeps what the SDK reports to it. */
    public static class AnalyticsApp extends AWApplication implements ApteligentServiceProvider, IApteligentService {
        /**
         * A blocking queue, so reports made on any thread can be polled by the test.
         */
        final LinkedBlockingQueue<Object[]> reports = new LinkedBlockingQueue<>();

        @Override public boolean isEnrollmentComplete() { return false; }
        @Override public void onSSLPinningRequestFailure(String host, X509Certificate certificate) {}
        @Override public void onSSLPinningValidationFailure(String host, X509Certificate certificate) {}
        /**
         * Returning itself makes every report land in this app's queue.
         */
        @Override public IApteligentService getService() { return this; }
        @Override public void reset() {}

        @Override
        public boolean reportStatus(String data, StatusCode status) {
            reports.add(new Object[]{data, status});
            return true;
        }
    }

    private final AnalyticsApp app = (AnalyticsApp) RuntimeEnvironment.getApplication();
    private ConsoleServer console;

    @Before
    public void setUp() {
        console = ConsoleServer.start();
        SdkStart.INSTANCE.start(app);
        SdkContextHolder.current().initWithKey(app, "1234".getBytes());
        byte[] key = "device-key".getBytes();
        SDKDataModel dataModel = KoinJavaComponent.get(SDKDataModel.class);
        // The SDK and the console hold the same key bytes, registered for the uid the SDK reports
        // for this device.
        dataModel.setHost(console.host());
        dataModel.setApplicationHmacToken(key);
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = key;
        // Android's binding: the SDK's analytics service, as its manifest entry declares it.
        Intent intent = new Intent("com.vmware.apteligentAwService").setPackage(app.getPackageName());
        // Binding to the intent returns the binder of a service built by Robolectric, so the SDK's
        // bind is answered here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, AWApteligentService.class),
                Robolectric.setupService(AWApteligentService.class).onBind(intent));
    }

    @After
    public void tearDown() {
        console.stop();
        SdkStart.INSTANCE.stop();
        // The process ends: its key store and the secrets it held go
        CryptoStore.wipe(app);
        SecureWiper.wipe(101, 100);
    }

    private Object[] fetch() throws Exception {
        KoinJavaComponent.get(ApteligentServiceClient.Helper.class).fetchCredentialToken();
        // Up to 100 rounds of 100 ms each, about 10 seconds, before the test fails. The main
        // looper is idled each round so callbacks posted there can run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] report = app.reports.poll(100, TimeUnit.MILLISECONDS);
            if (report != null) {
                return report;
            }
        }
        throw new AssertionError("nothing reported");
    }

    @Test
    public void theConsolesTokenReachesTheAppsAnalyticsAndItsAbsenceIsReportedAsAServerError() throws Exception {
        // The first fetch happens before the console holds a token for the device.
        Object[] missing = fetch();
        console.device(LanriLorDevice.getAwDeviceUid(app)).analyticsToken = "jwt-1";
        Object[] fetched = fetch();

        // With no token the data is null and the status is a server error.
        assertNull(missing[0]);
        assertEquals(IApteligentService.StatusCode.SERVER_ERROR, missing[1]);
        assertEquals("jwt-1", fetched[0]);
        assertEquals(IApteligentService.StatusCode.SUCCESS, fetched[1]);
        Thread.sleep(200);
        assertTrue(SdkContextHolder.current().getPreferences().getBoolean("is_apteligent_token_fetched", false));
    }
}
