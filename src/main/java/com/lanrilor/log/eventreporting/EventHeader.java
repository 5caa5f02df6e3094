/*
 * Header of an event report holding type, category, action and severity, with Gson names that
 * match the keys toJson writes.
 */
package com.lanrilor.log.eventreporting;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHeader {

    @SerializedName("EventType")
    String eventType;
    @SerializedName("Category")
    String category;
    @SerializedName("Action")
    String action;
    @SerializedName("Severity")
    int severity;

    public EventHeader(EventType eventType, Category category, String action, EventSeverity severity) {
        // A null type or category becomes "" and a null severity becomes Debug's value. action is
        // kept as given, and JSONObject.put drops a key whose value is null.
        this.eventType = eventType == null ? "" : eventType.toString();
        this.category = category == null ? "" : category.toString();
        this.action = action;
        this.severity = severity == null ? EventSeverity.Debug.getValue() : severity.getValue();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
            .put("EventType", eventType)
            .put("Category", category)
            .put("Action", action)
            .put("Severity", severity);
    }
}
