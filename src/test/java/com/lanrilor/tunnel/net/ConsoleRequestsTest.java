package com.lanrilor.tunnel.net;

import static org.junit.Assert.assertEquals;
import static org.koin.core.parameter.DefinitionParametersKt.parametersOf;

import android.app.Application;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.MDMStatusV2Message;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.configuration.EnrollmentStatusUtil;
import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.console.ConsoleServer;

/**
 * The console requests, each sent as the program's own callers send it, in the started program
 * (its Application is the pinning context every request's trust comes from), against the console
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleRequestsTest {

    /**
     * The console holds these same bytes as this device's HMAC key (set in setUp), so only a
     * request signed with them is accepted.
     */
    private final byte[] key = "device-key".getBytes();
    private ConsoleServer console;
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        console = ConsoleServer.start();
        app = RuntimeEnvironment.getApplication();
        uid = LanriLorDevice.getAwDeviceUid(app);
        // As the SDK context's unlock at login does (the program's start leaves it locked).
        OpenSSLCryptUtil.initialize(app);
        // Registered under the uid read from the device above, so the console knows the device by
        // the uid the requests carry.
        console.device(uid).hmacKey = key;
    }

    @After
    public void tearDown() {
        console.stop();
        // Stops the console first, then resets process state so no singleton set up here carries
        // into the next test.
        ProcessState.reset();
    }

    @Test
    public void enrollmentStatusOfAKnownAndAnUnknownDevice() {
        // Raw console codes; the assertions below fix how the client maps them.
        console.device(uid).enrollmentStatus = 4;
        console.device(uid).managedBy = 3;

        MDMStatusV1Message.Response known = EnrollmentStatusUtil.fetchStatusResponse("", console.host(), app);
        // With every console device cleared, the second request is for an unknown device and comes
        // back as DeviceNotFound, not as a failure.
        console.devices.clear();
        MDMStatusV1Message.Response unknown = EnrollmentStatusUtil.fetchStatusResponse("", console.host(), app);

        assertEquals(MDMStatusV1Message.Response.EnrollmentStatus.Enrolled, known.enrollmentStatus);
        assertEquals(MDMStatusV1Message.Response.ManagedBy.AppCatalog, known.managedBy);
        assertEquals(MDMStatusV1Message.Response.EnrollmentStatus.DeviceNotFound, unknown.enrollmentStatus);
    }

    @Test
    public void signedStatusV2NamesWhoManagesTheDeviceAndAWrongKeyIsRefused() throws Exception {
        console.device(uid).managedBy = 5;

        // Both messages are built alike and differ only in the HMAC key, so the 401 can come from
        // the signature alone.
        MDMStatusV2Message signed = statusV2(key);
        signed.send();
        MDMStatusV2Message wrongKey = statusV2("other-key".getBytes());
        wrongKey.send();

        assertEquals(200, signed.getResponseStatusCode());
        assertEquals(5, signed.getResponse().getInt("ManagedBy"));
        assertEquals(401, wrongKey.getResponseStatusCode());
    }

    /** As OperationalDataInitializer asks the program's Koin definition for it. */
    private MDMStatusV2Message statusV2(byte[] hmacKey) {
        HMACHeader.Builder header = new HMACHeader.Builder();
        header.setBody(hmacKey);
        header.setGroupId(app.getPackageName());
        header.setDeviceUid(uid);
        HMACHeader built = header.build();
        // Koin hands these parameters to the definition in this order; it must match the order the
        // definition reads them.
        return KoinJavaComponent.get(MDMStatusV2Message.class, null, () -> parametersOf("", uid, console.host(), built));
    }
}
