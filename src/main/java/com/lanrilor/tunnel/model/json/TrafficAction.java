/*
 * Five actions that a traffic rule or a list default can name.
 */
package com.lanrilor.tunnel.model.json;

public enum TrafficAction
{
 Tunnel,
 Block,
 Bypass,
 Proxy,
 TunnelProxy
}
