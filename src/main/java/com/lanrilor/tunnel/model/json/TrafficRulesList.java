/*
 * Flat rule list: a default TrafficAction, an array of TrafficRulesResource entries, tunnel mode
 * and version.
 */
package com.lanrilor.tunnel.model.json;

public class TrafficRulesList
{
 public TrafficAction DefaultAction;
 public TrafficRulesResource[] TrafficRules;
 public String TunnelMode;
 public String Version;
}
