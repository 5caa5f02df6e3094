/*
 * Carries a certificate together with its password and alias as plain mutable strings; each starts
 * null, and its getter returns whatever the matching setter last stored, with no validation.
 */
package com.lanrilor.tunnel.model;

public class CertModel {
    private String certificate = null;
    private String password = null;
    private String alias = null;

    public String getCertificate() {
        return this.certificate;
    }

    public String getPassword() {
        return this.password;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeyStore(String alias) {
    }

    public void setTrustStore(String password) {
    }

    public void setIssuer(String password) {
    }
}
