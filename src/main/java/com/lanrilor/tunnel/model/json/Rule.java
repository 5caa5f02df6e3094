/*
 * Gson-mapped traffic rule matching destination strings and application entries; its serial number
 * is kept as a string, and it points to one Action saying how matched traffic is handled.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rule {

    @SerializedName("serial_number")
    @Expose
    public String serialNumber;
    @SerializedName("destinations")
    @Expose
    public List<String> destinations = null;
    @SerializedName("applications")
    @Expose
    public List<Application> applications = null;
    @SerializedName("action")
    @Expose
    public Action action;

}
