/*
 * One entry of an event report, holding its attributes, creation time and notes. toJson emits it
 * under the same keys as the Gson annotations.
 */
package com.lanrilor.log.eventreporting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo {
    @SerializedName("EventData")
    List<EventAttribute> eventData;
    @SerializedName("CreatedOn")
    String createdOn;
    @SerializedName("EventNotes")
    String eventNotes;

    public EventInfo(List<EventAttribute> eventData, String createdOn, String eventNotes) {
        this.eventData = eventData;
        this.createdOn = createdOn;
        this.eventNotes = eventNotes;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray data = new JSONArray();

        // A null or empty list still yields an "EventData" key holding an empty array. A null
        // createdOn or eventNotes is dropped by JSONObject.put.
        if (eventData != null && !eventData.isEmpty()) {
            for (EventAttribute attribute : eventData) {
                data.put(new JSONObject()
                    .put("Attribute", attribute.attribute)
                    .put("NewValue", attribute.newValue));
            }
        }

        return new JSONObject()
            .put("EventData", data)
            .put("CreatedOn", createdOn)
            .put("EventNotes", eventNotes);
    }
}
