package com.vmware.xsw.opdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vmware.chameleon.Configuration;
import com.vmware.xsw.settings.Settings;
import com.vmware.xsw.settings.logger.LoggerFunctionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationalDataTest {

    /**
     * Settings key of the reporting URL; its value follows the selected server.
     */
    private static final String REPORT_URL = "services.supercollider._.url";

    /**
     * Polls up to 100 × 50 ms = 5 s for the expected value and returns the last read, so a timeout
     * shows what was there.
     */
    private static String awaitValue(Settings settings, String key, String expected) throws InterruptedException {
        String value = "";
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            Thread.sleep(50);
            value = settings.getString(key, "");
        }
        return value;
    }

    @Test
    public void startupConfiguresTheSettingsAndReportingServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = Settings.getByName("com.vmware.feature.operationaldata");
        // A thread-safe list, as the logger may be called off the test thread while the test
        // reads.
        List<String> log = new CopyOnWriteArrayList<>();
        LoggerFunctionsKt.setLogger((level, message) -> log.add(level + ":" + message));

        // Startup writes the settings in the background, so the first value is polled for.
        OperationalDataStartup.INSTANCE.initializeWithChameleon(app,
                new Configuration("1".toCharArray(), "default.js", null, null, null, null, false));

        assertEquals("https://reporting.example/sc/api/collectors/workspace_one_operations/batch",
                awaitValue(settings, REPORT_URL, "https://reporting.example/sc/api/collectors/workspace_one_operations/batch"));
        // Read without polling: once the report URL has appeared, the test takes the other
        // settings as written too.
        assertEquals("https://api.production.example/api/v1/sdk/compliance/rules",
                settings.getString("services.opdata._.javascript.downloadUrl", ""));
        assertEquals(app.getFilesDir().getAbsolutePath(), settings.getString("services.opdata._.javascript.downloadDirectory", ""));
        assertEquals("Android", settings.getString("attributes.platform.name", ""));
        assertEquals(app.getPackageName(), settings.getString("attributes.product.id", ""));

        // Switching to Staging rewrites the report URL in the same settings.
        OperationalData.INSTANCE.selectServer(OperationalData.ReportingServer.Staging);
        assertEquals("https://reporting-staging.example/ph-stg/api/hyper/send?_c=workspace_one_operations",
                awaitValue(settings, REPORT_URL, "https://reporting-staging.example/ph-stg/api/hyper/send?_c=workspace_one_operations"));

        // attributes are read only: the write is refused and the refusal is logged
        settings.setString("attributes.platform.name", "Other");
        assertEquals("Android", settings.getString("attributes.platform.name", ""));
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("error:") && line.contains("900504")));
    }
}
