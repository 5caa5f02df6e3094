/*
 * Runs the SSO registration chain against a local console server and an installed anchor service
 * that reports the device enrolled, then reads what the chain left in the SDK data model fetched
 * from Koin. Each test starts its own console and stops it in a finally block. tearDown resets
 * process and login state so the singletons reached through SdkContextHolder and Koin start fresh.
 * enrolledAnchor has to run before register, because it signs the app as a test build and installs
 * the anchor whose fields the chain reads. The refresh test then drives the SDK state manager
 * through REFRESH_HMAC and watches which states it enters.
 */
package com.lanrilor.tunnel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.login.LoginApp;
import com.lanrilor.sdk.context.Results;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.SDKStateManager;
import com.lanrilor.sdk.context.state.SDKRunningState;
import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import standin.anchor.AnchorService;
import standin.console.ConsoleServer;

/**
 * SSO registration through the anchor app, as the tunnel's SDK event handler starts it once the
 * anchor reports the device enrolled: the server details and the
 * device's HMAC key come from the anchor.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before all tests of the class, so every test works with the same device keystore.
     */
    @BeforeClass
    public static void deviceKeystore() {
        ProcessState.installDeviceKeystore();
    }

    @After
    public void tearDown() {
        // Resets the process-wide and login singletons after each test so that one test's
        // registration does not carry into the next.
        ProcessState.reset();
        LoginApp.reset();
    }

    @Test
    public void theEnrolledAnchorGivesTheServerDetailsAndTheChainEnds() throws Exception {
        ConsoleServer console = ConsoleServer.start();
        try {
            enrolledAnchor(console);

            // The chain's result is a pair, and a finished registration is expected to give code 0
            // with the current SdkContextHolder instance.
            assertEquals(new Pair<>(0, SdkContextHolder.getInstance()), register());
            SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
            // The anchor was given only console.host(), but the model is expected to hold
            // console.url(), the full URL of the console.
            assertEquals(console.url(), model.getHost());
            // The secret is the "device-key" string that enrolledAnchor stored under the device
            // UID.
            assertArrayEquals("device-key".getBytes(), model.getHmacSecret());
        } finally {
            console.stop();
        }
    }

    @Test
    public void anAnchorWithSsoOnPutsTheSdkInSsoMode() throws Exception {
        ConsoleServer console = ConsoleServer.start();
        try {
            // enrolledAnchor returns the anchor so that its SSO flag can be set before register
            // runs.
            enrolledAnchor(console).ssoEnabled = true;
            register();
            assertEquals("sso", KoinJavaComponent.get(SDKDataModel.class).getAuthMode());
        } finally {
            console.stop();
        }
    }

    /** The chain as the tunnel starts it, with no SDK keying of its own: its result. */
    private Object register() {
        // Results collects the chain's outcome, and next() hands it back once start has run.
        Results results = new Results();
        // The test application must implement SsoRegistrationHost, otherwise this cast throws
        // ClassCastException.
        new SsoRegistration(results, (SsoRegistration.SsoRegistrationHost) app).start();
        return results.next();
    }

    private AnchorService enrolledAnchor(ConsoleServer console) {
        SdkStart.INSTANCE.signAsTestBuild(app);
        AnchorService anchor = new AnchorService().install(app);
        anchor.enrolled = true;
        anchor.enrollmentStatus = 1;
        anchor.serverName = console.host();
        anchor.groupId = "corp";
        anchor.userId = "ann";
        // The key is filed under the device UID, so the chain finds it only for this device.
        anchor.configValues.put(LanriLorDevice.getAwDeviceUid(app), "device-key");
        return anchor;
    }

    /** The running state asking for a new HMAC: the session refresh drops the old key, takes one from the anchor and runs on. */
    @Test
    public void aHmacRefreshTakesTheKeyFromTheAnchorAgain() throws Exception {
        ConsoleServer console = ConsoleServer.start();
        try {
            enrolledAnchor(console);
            register();
            SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
            // Swaps in a different token so that the final assertion can tell whether the refresh
            // really replaced it.
            model.setApplicationHmacToken("expired-key".getBytes());
            SDKStateManager states = SdkContextHolder.getInstance().getStateManager();
            LinkedBlockingQueue<SDKRunningState> entered = new LinkedBlockingQueue<>();
            // Queues every state the manager enters so the loop below can read them in order.
            states.registerListener((SDKRunningState.StateChangeListener) (previous, current) -> entered.add(current));

            states.updateSdkRunningState(SDKRunningState.REFRESH_HMAC);
            SDKRunningState after = null;
            // Makes up to 100 rounds, each idling the main looper and waiting at most 100 ms for a
            // state, and stops at the first state other than REFRESH_HMAC. A round with nothing
            // entered sets after back to null, so a silent manager ends with null and fails the
            // next assertion.
            for (int i = 0; i < 100 && (after == null || after == SDKRunningState.REFRESH_HMAC); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                after = entered.poll(100, TimeUnit.MILLISECONDS);
            }

            assertEquals(SDKRunningState.NORMAL, after);
            // The expired token has been replaced by the anchor's device key again.
            assertArrayEquals("device-key".getBytes(), model.getApplicationHmacToken());
        } finally {
            console.stop();
        }
    }
}
