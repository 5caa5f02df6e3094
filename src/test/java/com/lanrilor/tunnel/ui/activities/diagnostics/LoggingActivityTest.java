package com.lanrilor.tunnel.ui.activities.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.ui.activities.VpnLicenseActivity;
import com.lanrilor.tunnel.ui.activities.about.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The About screen opens the privacy policy and the licences; the Logging screen lists the
 * tunnel's log and exports it by mail through the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingActivityTest {

    @After
    public void tearDown() {
        // The log singleton written below and the stored state outlive a test. Resetting after
        // each one keeps the next test from seeing them.
        ProcessState.reset();
    }

    @Test
    public void aboutOpensPrivacyPolicyAndLicences() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_privacy_policy).performClick();
        // Each call takes the next recorded intent off the queue, so the second click's intent is
        // read fresh below.
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(VpnLicenseActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("PRIVACY_POLICY", policy.getAction());
        about.findViewById(R.id.about_open_source).performClick();
        assertEquals("OSL", shadowOf(about).getNextStartedActivity().getAction());
    }

    @Test
    public void logsAreListedAndExportedByMail() throws Exception {
        // Runs AsyncTask work inline on the calling thread. Loading the list and building the
        // export then finish before the asserts, where a paused task would leave them pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BasicTunnelLogs.getInstance().info("Tunnel connected to gateway");
        LoggingActivity logging = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        ListView list = logging.findViewById(R.id.logs_list);
        // The entry written above is expected as the list's last row.
        int last = list.getAdapter().getCount() - 1;
        View row = list.getAdapter().getView(last, null, list);
        assertTrue(((TextView) row.findViewById(R.id.log_message)).getText().toString().contains("Tunnel connected to gateway"));

        logging.findViewById(R.id.logs_send).performClick();
        // Runs what the export posted back to the main thread: hiding the progress view and
        // starting the chooser.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, logging.findViewById(R.id.logs_progress).getVisibility());
        Intent chooser = shadowOf(logging).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The basic log and the diagnostic log, shared through the app's file provider.
        assertEquals(2, files.size());
        // The basic log is expected first in the stream list, so the order of the attachments
        // matters here.
        Uri basic = files.get(0);
        assertEquals("com.lanrilor.tunnel.provider", basic.getAuthority());
        assertEquals("/files/vmware/tunnel/sharedLogFiles/TunnelBasic.log", basic.getPath());
        // The URI path "/files/..." maps onto getFilesDir(). Reading the file shows the entry was
        // really written out, not just named.
        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vmware/tunnel/sharedLogFiles/TunnelBasic.log");
        assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8).contains("Tunnel connected to gateway"));
    }
}
