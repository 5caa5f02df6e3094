/*
 * Gson-mapped meta section with one metadata object each for the rule set, gateway and
 * configuration, under the same keys TunnelConfigApi uses for their bodies.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meta {

    @SerializedName("device_traffic_rule_set")
    @Expose
    public DeviceTrafficRuleSetMeta deviceTrafficRuleSetMeta;
    @SerializedName("gateway")
    @Expose
    public GatewayMeta gatewayMeta;
    @SerializedName("configuration")
    @Expose
    public ConfigurationMeta configurationMeta;

}
