/*
 * Gson-mapped rule set holding the tunnel mode, the default action and a payload list of
 * per-platform rule groups; payload stays null unless the JSON supplies it.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceTrafficRuleSet {

    @SerializedName("tunnel_mode")
    @Expose
    public String tunnelMode;
    @SerializedName("default_action")
    @Expose
    public String defaultAction;
    @SerializedName("payload")
    @Expose
    public List<Payload> payload = null;

}
