/*
 * Wraps outgoing request bodies and unwraps incoming responses using the key files named in a
 * SecureChannelConfig. buildRequest signs a body with the device certificate and private key,
 * encrypts it for the signing certificate and places it in a plist envelope beside the device
 * identifiers. unwrapResponse undoes this with decrypt and verifySignature, in an order set by the
 * response version. With an unconfigured config, both return empty arrays without touching any
 * key.
 */
package com.lanrilor.net.securechannel;

import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.ByteHolder;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ReportAdapterUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SecureChannelCodec {
   private final String tag = SecureChannelCodec.class.getSimpleName();
   /**
    * Never null after construction: a null argument is replaced by a default config, whose empty
    * keyId makes isConfigured false.
    */
   SecureChannelConfig config;

   public SecureChannelCodec(SecureChannelConfig config) {
      this.config = config == null?new SecureChannelConfig():config;
   }

   public byte[] unwrapResponse(byte[] wrappedResponse, ISecureChannel.Version responseVersion) {
      if(!this.config.isConfigured()) {
         return new byte[0];
      } else {
         AppLogger.debugWithTag(this.tag, "Secure Channel Response Version " + responseVersion);
         // V3 responses are signed on the outside; older versions are encrypted on the outside
         return responseVersion == ISecureChannel.Version.V3?this.decrypt(this.verifySignature(wrappedResponse)):this.verifySignature(this.decrypt(wrappedResponse));
      }
   }

   /**
    * Returns the input untouched when there are no certificate paths, the input is empty or the
    * private key file is missing. Returns null when decryption itself fails, after reporting the
    * failure.
    */
   public byte[] decrypt(byte[] bytes) {
      if(this.config.getCertificatePaths() == null) {
         return bytes;
      }

      File privateKey = new File(this.config.getCertificatePaths().value);
      byte[] decryptedBytes = bytes;
      if(!ArrayUtils.isEmpty(bytes) && privateKey.exists()) {
         decryptedBytes = OpenSSLCryptUtil.getInstance().decrypt(bytes, this.config.getCertificatePaths().value, LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
         if(decryptedBytes == null) {
            AppLogger.errorWithTag(this.tag, "Decryption failed");
            // The report describes the certificate at paths.name, pairing its last-modified time
            // with its thumbprint in hex.
            File cert = new File(this.config.getCertificatePaths().name);
            String thumbprint = ArrayUtils.toHexString(OpenSSLCryptUtil.getThumbprint(cert));
            ReportAdapterUtils.reportPreferenceFailures(SdkContextHolder.getInstance().getContext(), PreferenceErrorListener.PreferenceErrorCode.DECRYPTION_FAIL, String.format("%s Decryption failed. Certificate timestamp: %s, thumbprint: %s", new Object[]{this.tag, new Date(cert.lastModified()), thumbprint}));
         } else {
            AppLogger.debugWithTag(this.tag, "Message decrypted.");
         }
      } else {
         AppLogger.errorWithTag(this.tag, "Can\'t decrypt. Either the payload is empty or the key to decrypt is not found");
      }

      return decryptedBytes;
   }

   /**
    * Returns an empty array for a null or empty content type or an unconfigured config; otherwise
    * it returns a plist envelope.
    */
   public byte[] buildRequest(String httpContentType, byte[] postData) {
      if(httpContentType != null && httpContentType.length() != 0) {
         if(!this.config.isConfigured()) {
            return new byte[0];
         } else {
            PlistDict wrapperDict = new PlistDict();
            wrapperDict.put("bundleId", this.config.getBundleId());
            wrapperDict.put("uid", this.config.getUid());
            wrapperDict.put("deviceType", String.valueOf(5));
            if(!TextUtils.isEmpty(this.config.getVersion())) {
               wrapperDict.put("version", this.config.getVersion());
            }

            if(this.config.getConfigTypeId().length() > 0) {
               wrapperDict.put("configtypeid", this.config.getConfigTypeId());
            }

            byte[] signedBytes = null;
            // The content type string is the key that carries the body. It holds the encrypted
            // signed bytes only when signing succeeded and the signing certificate file exists,
            // and an empty string otherwise.
            if(postData != null && postData.length > 0) {
               File cert = new File(this.config.getCertificatePaths().name);
               File privateKey = new File(this.config.getCertificatePaths().value);
               if(cert.exists() && privateKey.exists()) {
                  signedBytes = OpenSSLCryptUtil.getInstance().sign(postData, this.config.getCertificatePaths().name, this.config.getCertificatePaths().value, LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
               }

               File rootCA = new File(this.config.getSigningCertPath());
               if(signedBytes != null && rootCA.exists()) {
                  byte[] encryptedBytes = OpenSSLCryptUtil.getInstance().encrypt(signedBytes, this.config.getSigningCertPath());
                  wrapperDict.put(httpContentType, new ByteHolder(encryptedBytes));
               } else {
                  wrapperDict.put(httpContentType, "");
               }
            } else {
               wrapperDict.put(httpContentType, "");
            }

            // The envelope is wrapped in a bare plist tag by hand and encoded with the platform
            // default charset.
            String wrapperString = "<plist>" + wrapperDict.toXmlString() + "</plist>";
            return wrapperString.getBytes();
         }
      } else {
         return new byte[0];
      }
   }

   /**
    * Returns false whenever the config is not configured, whatever security level it holds.
    */
   public boolean isEncryptionEnabled() {
      return !this.config.isConfigured()?false:this.config.getSecurityLevel() == SecurityLevel.SIGN_AND_ENCRYPT;
   }

   /**
    * Returns null when the response is empty, the signing certificate path is unset, either
    * certificate file is missing or the root certificate cannot be located; otherwise it returns
    * what verify produced.
    */
   public byte[] verifySignature(byte[] response) {
      byte[] verifiedBytes = null;

      try {
         File rootCA = OpenSSLCryptUtil.getRootCertificateFile();
         File cert = this.config.getSigningCertPath() == null?null:new File(this.config.getSigningCertPath());
         if(!ArrayUtils.isEmpty(response) && rootCA.exists() && cert != null && cert.exists()) {
            verifiedBytes = OpenSSLCryptUtil.getInstance().verify(response, this.config.getSigningCertPath(), rootCA.getAbsolutePath());
            AppLogger.debugWithTag(this.tag, "Signature verification done");
         } else {
            AppLogger.errorWithTag(this.tag, "Signature verification failed.");
         }
      } catch (IOException e) {
         AppLogger.errorWithTagAndThrowable(this.tag, "Error fetching examplecorp root certificate", e);
      }

      return verifiedBytes;
   }
}
