package com.lanrilor.log.eventreporting;

import app.taskqueue.BackgroundTasks;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.LoggerSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sink type used as EventReporter's static delegate: keeps the events it is handed and posts them
 * all to the console, on a background queue, on flush.
 */
class EventLogDelegate implements LoggerSink {
    private JSONArray events = new JSONArray();

    public synchronized void handleEvent(EventReport event) {
        try {
            events.put(new JSONObject(event.toString()));
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("EventLog", "event dropped", e);
        }
    }

    public void flush() {
        JSONArray pending;
        synchronized (this) {
            if (events.length() == 0) {
                return;
            }
            pending = events;
            events = new JSONArray();
        }
        BackgroundTasks.post(() -> {
            try {
                String host = org.koin.java.KoinJavaComponent.get(SDKDataModel.class).getServerUrl();
                new EventSendMessage(host, pending).send();
            } catch (Exception e) {
                AppLogger.errorWithTagAndThrowable("EventLog", "events not sent", e);
            }
        });
    }
}
