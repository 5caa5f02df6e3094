/*
 * Top-level holder whose single field carries the whole KnoxParameters set.
 */
package com.lanrilor.tunnel.client.knox.json;

public class KnoxVpnProfile {

    public KnoxParameters KNOX_VPN_PARAMETERS;
}
