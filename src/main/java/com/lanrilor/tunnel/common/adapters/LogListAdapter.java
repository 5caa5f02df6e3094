/*
 * Adapts a list of log entries to a ListView, one text row per entry showing its time and message.
 * Rows are recycled through a holder stored in the view tag, so each row's TextView is looked up
 * only once. The list starts empty and is replaced wholesale by setLogs.
 */
package com.lanrilor.tunnel.common.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.logs.ILogBuffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LogListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<ILogBuffer.LogEntry> logs = new ArrayList<>(0);


    private String formatLogEntry(ILogBuffer.LogEntry log) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(log.timestamp);

        // Uses hh, the 12-hour field, with no AM/PM marker. Example: an entry stamped 13:04:05
        // shows its time as 01:04:05.
        return DateFormat.format("MM/dd hh:mm:ss", cal).toString() + " : " + log.message;
    }

    private static class LogRowHolder {
        TextView messageView;
    }

    public LogListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list itself, not a copy, and does not notify observers. A null list makes
     * getCount throw.
     */
    public void setLogs(List<ILogBuffer.LogEntry> logBuffer) {
        logs = logBuffer;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogRowHolder holder;
        ILogBuffer.LogEntry log = (ILogBuffer.LogEntry)getItem(position);
        //only check if view is not null because we do not need to re-inflate it
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.log_list_row, null);
            holder = new LogRowHolder();
            holder.messageView = convertView.findViewById(R.id.log_message);
            convertView.setTag(holder);
        } else {
            holder = (LogRowHolder)convertView.getTag();
        }

        holder.messageView.setText(formatLogEntry(log));

        return convertView;
    }
}
