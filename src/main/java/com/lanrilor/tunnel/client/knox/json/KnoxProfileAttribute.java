/*
 * Plain data holder for the profile_attribute section of KnoxParameters.
 */
package com.lanrilor.tunnel.client.knox.json;

public class KnoxProfileAttribute {
    public int vpn_route_type;
    public String vpn_type;
    public String profileName;
}
