/*
 * Event reports pair one EventHeader with a list of EventInfo entries and render to JSON through
 * toString. EventReportBuilder gathers the header fields and EventInfoBuilder objects. An info is
 * created with newInfo, filled in, and joins the report only when commit is called. Builder-level
 * addAttribute and setNote act on the last committed info, creating one if needed. build turns
 * every committed info and the header fields into a new report.
 */
package com.lanrilor.log.eventreporting;

import android.text.TextUtils;

import com.lanrilor.util.AppLogger;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReport {
    @SerializedName("Event")
    EventHeader event;
    @SerializedName("EventInfo")
    ArrayList<EventInfo> eventInfos;

    public EventReport(EventHeader event, ArrayList<EventInfo> eventInfos) {
        this.event = event;
        this.eventInfos = eventInfos;
    }

    public static class EventReportBuilder {

        /**
         * Holds committed info builders only, in commit order.
         */
        ArrayList<EventInfoBuilder> infos = new ArrayList<>(4);
        private EventType eventType;
        private Category category;
        /**
         * Defaults are an empty action and Debug severity, and a null type or category becomes ""
         * in EventHeader.
         */
        private String action = "";
        private EventSeverity severity = EventSeverity.Debug;

        public EventReportBuilder setEventType(EventType eventType) {
            this.eventType = eventType;

            return this;
        }

        public EventReportBuilder setCategory(Category category) {
            this.category = category;

            return this;
        }

        public EventReportBuilder setAction(String action) {
            this.action = action;

            return this;
        }

        public EventReportBuilder setSeverity(EventSeverity severity) {
            this.severity = severity;

            return this;
        }

        public EventInfoBuilder newInfo() {
            return new EventInfoBuilder(this);
        }

        public class EventInfoBuilder {

            private final List<EventAttribute> attributes = new ArrayList<>(4);
            private final EventReportBuilder builder;
            private String note;
            private String timestamp;

            private EventInfoBuilder(EventReportBuilder reportBuilder) {
                this.builder = reportBuilder;
            }

            private EventInfo toInfo() {
                return new EventInfo(this.attributes, timestamp, note);
            }

            public EventReportBuilder commit() {
                // A missing timestamp is filled with the current time at commit. Calling commit
                // twice adds the same builder twice.
                if (TextUtils.isEmpty(timestamp)) {
                    setTimestamp(System.currentTimeMillis());
                }

                builder.infos.add(this);
                return builder;
            }

            public EventInfoBuilder addAttribute(String name, String value) {
                attributes.add(new EventAttribute(name, value));
                return this;
            }

            public EventInfoBuilder setTimestamp(long millis) {
                // Formats in UTC to whole seconds: millis 0 gives "1970-01-01 00:00:00", and
                // millis 1500 gives "1970-01-01 00:00:01".
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                this.timestamp = f.format(millis);
                return this;
            }

            public EventInfoBuilder setNote(String notes) {
                this.note = notes;
                return this;
            }
        }

        // returns the most recent info, committing a new one if none exists yet
        private EventInfoBuilder currentInfo() {
            EventInfoBuilder last;

            // With no committed info, a new one is created and committed here with the current
            // time. An info from newInfo that has not been committed is never returned.
            if (infos.isEmpty()) {
                last = newInfo();
                last.commit();
            } else {
                last = infos.get(infos.size() - 1);
            }

            return last;
        }

        public EventReportBuilder addAttribute(String name, String value) {
            currentInfo().addAttribute(name, value);
            return this;
        }

        public EventReportBuilder setNote(String notes) {
            currentInfo().note = notes;
            return this;
        }

        public EventReport build() {
            ArrayList<EventInfo> infos = new ArrayList<>(this.infos.size());

            for (EventInfoBuilder infoBuilder : this.infos) {
                // toInfo hands over each builder's own attribute list, so attributes added after
                // build also appear in the built report.
                infos.add(infoBuilder.toInfo());
            }

            return new EventReport(new EventHeader(eventType, category, action, severity), infos);
        }
    }

    public static EventReportBuilder builder() {
        return new EventReportBuilder();
    }

    @Override
    public String toString() {
        try {
            JSONObject event = new JSONObject();
            // Serialization errors are logged and give "". EventLogDelegate.handleEvent cannot
            // parse that as JSON, so it logs the failure and drops the event.
            event.put("Event", this.event.toJson());

            JSONArray eventInfos = new JSONArray();

            for (EventInfo eventInfo : this.eventInfos) {
                eventInfos.put(eventInfo.toJson());
            }

            event.put("EventInfo", eventInfos);

            return event.toString();
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("EventLog", "error while parsing the json", e);
        }

        return "";
    }
}
