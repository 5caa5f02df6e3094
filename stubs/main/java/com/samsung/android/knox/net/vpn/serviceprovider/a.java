package com.samsung.android.knox.net.vpn.serviceprovider;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the device vendor VPN framework's per-profile VPN context (named as the tunnel
 * code imports it): a context that names the vendor VPN profile a VpnService.prepare call is for.
 */
public class a extends ContextWrapper {

    private String profileName;
    private boolean genericVpn;
    private boolean metaDataEnabled = true;

    public a(Context base) {
        super(base);
    }

    public void setGenericVpnParams(String profileName, boolean genericVpn) {
        this.profileName = profileName;
        this.genericVpn = genericVpn;
    }

    public void enableMetaData(boolean enabled) {
        this.metaDataEnabled = enabled;
    }
}
