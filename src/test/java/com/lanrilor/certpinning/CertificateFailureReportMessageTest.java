package com.lanrilor.certpinning;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrilor.net.BaseMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.console.ConsoleServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertificateFailureReportMessageTest {

    private ConsoleServer console;

    @Before
    public void setUp() {
        console = ConsoleServer.start();
        // Koin is started with the application context and no modules.
        ContextFunctionsKt.startKoin(new GlobalContext(), KoinExtKt.androidContext(KoinApplication.init(), RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        console.stop();
        ContextFunctionsKt.stopKoin();
    }

    @Test
    public void reportsTheFailingHostToTheConsole() throws Exception {
        CertificateFailureReportMessage message = new CertificateFailureReportMessage(console.host(), "pinned.example", "device-1");

        message.send();

        assertEquals(200, message.getResponseStatusCode());
        assertEquals(Collections.singletonList("pinned.example"), console.pinningFailureReports);
        // The report is the first request the console sees.
        assertEquals("device-1", console.requests.get(0).headers.getFirst("aw-device-uid"));
    }

    @Test
    public void aConsoleThatCannotBeReachedLeavesTheUnreachableStatus() throws Exception {
        CertificateFailureReportMessage message = new CertificateFailureReportMessage(console.host(), "pinned.example", "device-1");
        // Stopped after the message is built but before it is sent, so the connection is refused.
        console.stop();

        message.send();

        // No HTTP status arrives, so the unreachable status is left.
        assertEquals(BaseMessage.STATUS_UNREACHABLE, message.getResponseStatusCode());
    }
}
