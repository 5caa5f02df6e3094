/*
 * Vendor section of KnoxParameters: server and connection name, certificate aliases, CA
 * certificate objects, on-demand flag, traffic rules, whitelisted apps and the
 * certificate-authentication flag.
 */
package com.lanrilor.tunnel.client.knox.json;

import com.lanrilor.tunnel.model.json.TrafficRulesList;

public class KnoxVendorAttribute {

    public boolean EnableVPNOnDemand;
    public TrafficRulesList TrafficRules;

    public CertObject caCert;
    public String Server;
    public String CertificateAlias;
    public String ConnectionName;
    public String CACertificateAlias;
    public CertObject[] caCertList;
    public String[] WhiteListedApps;
    public boolean CertificateAuthenticationEnabled;

}
