/*
 * Holds the identifiers, security level and key-file paths shared by the secure-channel classes.
 * Setters for uid, keyId, configTypeId and serverUrl turn null into an empty string, and the
 * setter for bundleId also swaps an empty value for a fixed default. The full constructor also
 * makes sure a key pair exists on disk. isConfigured is the gate that SecureChannelCodec checks
 * before building requests or unwrapping responses.
 */
package com.lanrilor.net.securechannel;

import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.util.NameValuePair;

public class SecureChannelConfig {
   private String serverUrl;
   private String bundleId;
   private String uid;
   private String keyId;
   private String configTypeId;
   private SecurityLevel securityLevel;
   private String signingCertPath;
   private String version;
   /**
    * name is the device certificate path and value is the private key path, as the codec reads
    * them.
    */
   private NameValuePair certificatePaths;

   /**
    * These defaults give a config that isConfigured rejects because keyId is empty;
    * certificatePaths and signingCertPath stay null.
    */
   public SecureChannelConfig() {
      this.serverUrl = "";
      this.bundleId = "";
      this.uid = "";
      this.keyId = "";
      this.configTypeId = "";
      this.securityLevel = SecurityLevel.NONE;
      this.version = null;
   }

   public SecureChannelConfig(String baseUrl, String bundleId, String uid, String configTypeId, String version, String keyId, SecurityLevel securityLevel, NameValuePair certificatePaths, String signingCertPath) {
      this.serverUrl = "";
      this.bundleId = "";
      this.uid = "";
      this.keyId = "";
      this.configTypeId = "";
      this.securityLevel = SecurityLevel.NONE;
      this.version = null;
      // The fields are set through the setters, so null strings become empty and a null or empty
      // bundle id becomes the default one.
      this.setServerUrl(baseUrl);
      this.setBundleId(bundleId);
      this.setUid(uid);
      this.setConfigTypeId(configTypeId);
      this.setKeyId(keyId);
      this.setSecurityLevel(securityLevel);
      this.setCertificatePaths(certificatePaths);
      this.setSigningCertPath(signingCertPath);
      this.setVersion(version);
      // Makes a key pair at the certificate paths when none is there. A null certificatePaths
      // throws here.
      OpenSSLCryptUtil.getInstance().generateKeyPair(certificatePaths.name, uid, certificatePaths.value, LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
   }

   public String getConfigTypeId() {
      return this.configTypeId;
   }

   public String getVersion() {
      return this.version;
   }

   public NameValuePair getCertificatePaths() {
      return this.certificatePaths;
   }

   public String getUid() {
      return this.uid;
   }

   public String getBundleId() {
      return this.bundleId;
   }

   public String getKeyId() {
      return this.keyId;
   }

   public SecurityLevel getSecurityLevel() {
      return this.securityLevel;
   }

   public String getSigningCertPath() {
      return this.signingCertPath;
   }

   public String getServerUrl() {
      return this.serverUrl;
   }

   /**
    * True only when keyId is non-empty, certificatePaths is set, signingCertPath is non-empty and
    * ComplianceLogger.isIdentityVaild accepts this config; if any one fails, it returns false.
    */
   public boolean isConfigured() {
      if(this.keyId != null && this.keyId.length() != 0) {
         if(this.certificatePaths == null) {
            return false;
         } else if(TextUtils.isEmpty(this.signingCertPath)) {
            return false;
         } else if(!ComplianceLogger.isIdentityVaild(this)) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   public void setConfigTypeId(String configTypeId) {
      this.configTypeId = configTypeId == null?"":configTypeId;
   }

   /**
    * Null is kept; buildRequest then adds no version entry, as it does for an empty string.
    */
   public void setVersion(String version) {
      this.version = version;
   }

   public void setCertificatePaths(NameValuePair certificatePaths) {
      this.certificatePaths = certificatePaths;
   }

   public void setUid(String uid) {
      this.uid = uid == null?"":uid;
   }

   public void setBundleId(String bundleId) {
      // A null or empty value falls back to a fixed bundle id, so getBundleId never returns null
      // or empty once this setter has run.
      this.bundleId = bundleId != null && bundleId.length() != 0?bundleId:"com.lanrilor.androidagent";
   }

   public void setKeyId(String keyId) {
      this.keyId = keyId == null?"":keyId;
   }

   public void setSecurityLevel(SecurityLevel securityLevel) {
      this.securityLevel = securityLevel;
   }

   public void setSigningCertPath(String signingCertPath) {
      this.signingCertPath = signingCertPath;
   }

   public void setServerUrl(String serverUrl) {
      this.serverUrl = serverUrl == null?"":serverUrl;
   }
}
