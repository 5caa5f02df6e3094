package com.lanrilor.tunnel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.login.LoginApp;
import com.lanrilor.sdk.context.Results;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @After
    public void tearDown() {
        ProcessState.reset();
        LoginApp.reset();
    }

    @Test
    public void theEnrolledAnchorGivesTheServerDetailsAndTheChainEnds() throws Exception {
        ConsoleServer console = ConsoleServer.start();
        try {
            AnchorService anchor = new AnchorService().install(app);
            anchor.enrolled = true;
            anchor.enrollmentStatus = 1;
            anchor.serverName = console.host();
            anchor.groupId = "corp";
            anchor.userId = "ann";
            anchor.configValues.put(LanriLorDevice.getAwDeviceUid(app), "device-key");
            LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY);
            Results results = new Results();

            new SsoRegistration(results, (SsoRegistration.SsoRegistrationHost) app).start();

            assertEquals(new Pair<>(0, SdkContextHolder.getInstance()), results.next());
            SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
            assertEquals(console.url(), model.getHost());
            assertArrayEquals("device-key".getBytes(), model.getHmacSecret());
        } finally {
            console.stop();
        }
    }
}
