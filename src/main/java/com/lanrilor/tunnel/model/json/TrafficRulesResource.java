/*
 * One flat rule: an action, destination and application arrays, an int serial number and a proxy
 * server string.
 */
package com.lanrilor.tunnel.model.json;

public class TrafficRulesResource
{
 public TrafficAction TrafficAction;
 public String[] Destination;
 public String[] Application;
 public int SerialNumber;
 public String HttpsProxyServer;
}
