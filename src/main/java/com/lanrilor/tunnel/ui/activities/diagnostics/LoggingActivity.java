package com.lanrilor.tunnel.ui.activities.diagnostics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.app.events.LogUpdatedEvent;
import com.lanrilor.tunnel.common.BaseActivity;
import com.lanrilor.tunnel.common.adapters.LogListAdapter;
import com.lanrilor.tunnel.common.events.DiagnosticsFilterEnabledEvent;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;

/**
 * Diagnostics: lists the tunnel's user-facing log and exports the logs by mail.
 */
public class LoggingActivity extends BaseActivity implements LogView
{
    private LogListAdapter adapter;
    private View progress;
    private ListView list;

    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, LoggingActivity.class));
    }

    private void refreshLogs()
    {
        adapter.setLogs(BasicTunnelLogs.getInstance().snapshot());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_logging);
        setActionBarTitle(getString(R.string.logs_title));
        progress = findViewById(R.id.logs_progress);
        list = findViewById(R.id.logs_list);
        // While the adapter has no entries, the list shows logs_empty in its place.
        list.setEmptyView(findViewById(R.id.logs_empty));
        adapter = new LogListAdapter(this);
        list.setAdapter(adapter);
        // The activity serves twice: as the Activity that starts the chooser and as the LogView
        // that shows progress.
        findViewById(R.id.logs_send).setOnClickListener(view -> LogExporter.export(this, this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is reloaded on every resume, so entries written while the screen was hidden
        // appear.
        refreshLogs();
    }

    @Override
    public void setProgressVisible(boolean visible)
    {
        // GONE frees the space of the progress view instead of leaving a blank.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * EventBus delivers onEventMainThread on the main thread, which the adapter and list require.
     */
    public void onEventMainThread(LogUpdatedEvent event)
    {
        refreshLogs();
    }

    // Turning the filter on empties the log, so the list is read again.
    public void onEventMainThread(DiagnosticsFilterEnabledEvent event)
    {
        refreshLogs();
    }
}
