/*
 * Gson target for the policy signing certificate endpoint's JSON, mapping its keys onto the
 * encoding, presence flag, X.509 chain and content type that PolicySigningStateChecker reads.
 */
package com.lanrilor.bizlib.policysigning;

import com.google.gson.annotations.SerializedName;

public class PolicySigningCertificateResponse {

    @SerializedName("CertificateStringEncoding")
    private String certificateStringEncoding;
    @SerializedName("ContainsCertificate")
    private boolean containsCertificate = false;
    @SerializedName("X509Chain")
    private String[] x509Chain;
    @SerializedName("X509ContentType")
    private String x509ContentType;

    public PolicySigningCertificateResponse() {
        //Do nothing.
    }

    public String getCertificateStringEncoding() {
        return certificateStringEncoding;
    }

    public boolean hasCertificate(){
        return containsCertificate;
    }

    public String[] getX509Chain(){
        return x509Chain;
    }

    public String getX509ContentType() {
        return x509ContentType;
    }
}
