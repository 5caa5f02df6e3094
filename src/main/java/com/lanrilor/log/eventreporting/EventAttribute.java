/*
 * One attribute name with its new value inside an event's info, serialized by Gson as "Attribute"
 * and "NewValue".
 */
package com.lanrilor.log.eventreporting;

import com.google.gson.annotations.SerializedName;

public class EventAttribute {
    @SerializedName("Attribute")
    String attribute;
    @SerializedName("NewValue")
    String newValue;

    public EventAttribute(String attribute, String newValue) {
        this.attribute = attribute;
        this.newValue = newValue;
    }
}
