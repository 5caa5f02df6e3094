package com.lanrilor.tunnel.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.configuration.EnrollmentStatusUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private ConsoleServer console;
    private Application app;
    private String uid;

    @Before
    public void setUp() {
        console = ConsoleServer.start();
        app = RuntimeEnvironment.getApplication();
        uid = LanriLorDevice.getAwDeviceUid(app);
    }

    @After
    public void tearDown() {
        console.stop();
    }

    @Test
    public void enrollmentStatusOfAKnownAndAnUnknownDevice() {
        console.device(uid).enrollmentStatus = 4;
        console.device(uid).managedBy = 3;

        MDMStatusV1Message.Response known = EnrollmentStatusUtil.fetchStatusResponse("", console.host(), app);
        console.devices.clear();
        MDMStatusV1Message.Response unknown = EnrollmentStatusUtil.fetchStatusResponse("", console.host(), app);

        assertEquals(MDMStatusV1Message.Response.EnrollmentStatus.Enrolled, known.enrollmentStatus);
        assertEquals(MDMStatusV1Message.Response.ManagedBy.AppCatalog, known.managedBy);
        assertEquals(MDMStatusV1Message.Response.EnrollmentStatus.DeviceNotFound, unknown.enrollmentStatus);
    }
}
