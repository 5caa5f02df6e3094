/*
 * Gson-mapped holder for a rule's action, binding the JSON keys host, type and authentication to
 * public string fields.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Action {

    @SerializedName("host")
    @Expose
    public String host;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("authentication")
    @Expose
    public String authentication;

}
