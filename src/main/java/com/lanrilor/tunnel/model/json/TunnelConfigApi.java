/*
 * Gson-mapped root of the tunnel configuration response, tying together the rule set, gateway,
 * configuration block and the meta section that describes each of them.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TunnelConfigApi
{
    @SerializedName("device_traffic_rule_set")
    @Expose
    public DeviceTrafficRuleSet deviceTrafficRuleSet;
    @SerializedName("gateway")
    @Expose
    public Gateway gateway;
    @SerializedName("configuration")
    @Expose
    public Configuration configuration;
    @SerializedName("meta")
    @Expose
    public Meta meta;
}
