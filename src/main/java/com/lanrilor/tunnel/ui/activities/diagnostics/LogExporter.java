package com.lanrilor.tunnel.ui.activities.diagnostics;

import android.app.Activity;
import android.content.Intent;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.common.LogUploadTask;
import com.lanrilor.tunnel.privacy.DialogUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.List;

/**
 * Exports the logs: LogUploadTask collects them in the background, then a mail app is offered
 * with the files attached.
 */
public class LogExporter
{
    /**
     * Receives the paths of the collected files, or null when nothing was collected.
     */
    public interface LogsCallback
    {
        /**
         * May be called with null, so implementations must not assume a list.
         */
        void onLogsFetched(List<String> files);
    }

    public static void export(final Activity activity, LogView view)
    {
        // With debug logging on, the zipped debug logs go along with the tunnel's own logs.
        int mode = VpnLogger.isDebugEnabled() ? 3 : 1;
        // The chooser opens only once the task hands back the files; the view is passed so the
        // task can show its progress.
        new LogUploadTask(files -> activity.startActivity(Intent.createChooser(
                DialogUtil.createEmailIntent(activity.getResources(), files),
                activity.getString(R.string.logs_send))), view).execute(mode);
    }
}
