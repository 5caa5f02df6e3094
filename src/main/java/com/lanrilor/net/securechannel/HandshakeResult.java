/*
 * Parses and holds the server's reply to a check-in: the channel URL, the security level and the
 * echoed challenge. parseHandshake runs the reply through three stages. It pulls the ack bytes
 * from the plist, decrypts them with the private key at certificatePaths.value, then verifies the
 * signature against the signing and root certificates. A failure at any stage ends in EMPTY, and
 * matchesChallenge is how a caller accepts a result.
 */
package com.lanrilor.net.securechannel;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.ByteHolder;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.plist.PlistException;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NameValuePair;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

public class HandshakeResult {
    public static final HandshakeResult EMPTY = new HandshakeResult((String) null, (SecurityLevel) null, (String) null);
    private final String channelUrl;
    private final SecurityLevel securityLevel;
    private final String challenge;

    public HandshakeResult(String channelUrl, SecurityLevel securityLevel, String challenge) {
        this.channelUrl = channelUrl;
        this.securityLevel = securityLevel;
        this.challenge = challenge;
    }

    public static HandshakeResult parseHandshake(String response, NameValuePair certificatePaths, String cert) {
        byte[] signedBytes = null;
        PlistDict dict = new PlistDict();
        // This holds the message for the missing-ack case; the SAX branch replaces it before
        // logging.
        String error = "Error in pulling the \'ack\' key from the handshake response.";

        byte[] rsaBytes;
        try {
            dict.fromXml(response);
            ByteHolder ack = (ByteHolder) dict.get("ack");
            rsaBytes = ack.getBytes();
        } catch (SAXException e) {
            error = "Error in parsing the handshake response from the server to a plist dictionary.";
            rsaBytes = null;
            AppLogger.errorThrowable(error, e);
        } catch (PlistException e) {
            rsaBytes = null;
            AppLogger.errorThrowable(error, e);
        }

        byte[] decryptedBytes = null;
        File key = new File(certificatePaths.value);
        // Decryption is skipped when parsing failed or the key file is absent, which leaves
        // decryptedBytes null.
        if (rsaBytes != null && key.exists()) {
            decryptedBytes = OpenSSLCryptUtil.getInstance().decrypt(rsaBytes, certificatePaths.value, LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
        }

        if (decryptedBytes != null) {
            try {
                // An IOException while locating the root certificate is swallowed and leaves
                // signedBytes null, which ends in EMPTY.
                File rootCert = OpenSSLCryptUtil.getRootCertificateFile();
                File signingCert = new File(cert);
                if (rootCert.exists() && signingCert.exists()) {
                    signedBytes = OpenSSLCryptUtil.getInstance().verify(decryptedBytes, cert, rootCert.getAbsolutePath());
                }
            } catch (IOException e) {
            }
        }

        if (signedBytes != null) {
            PlistDict signedDict = new PlistDict();

            try {
                // If this parse fails it is only logged, and the lookups below still run against
                // whatever the dictionary holds.
                signedDict.fromXml(new String(signedBytes));
            } catch (SAXException e) {
                AppLogger.errorThrowable("Error in creating plist dictionary from signed bytes.", e);
            }

            try {
                String responseChallenge = (String) signedDict.get("challenge");
                String channelUrl = (String) signedDict.get("channelUrl");
                String securityLevel = (String) signedDict.get("security");
                AppLogger.debug("Security level is " + securityLevel);
                // SecurityLevel.fromString maps an unrecognised level string to UNKNOWN, which
                // matchesChallenge rejects.
                return new HandshakeResult(channelUrl, SecurityLevel.fromString(securityLevel), responseChallenge);
            } catch (PlistException e) {
                AppLogger.errorThrowable("Error in pulling values from the response plist dictionary.", e);
            }
        }

        return EMPTY;
    }

    public String getChannelUrl() {
        return this.channelUrl;
    }

    public SecurityLevel getSecurityLevel() {
        // A null level, as in EMPTY, reads as UNKNOWN, so callers never see null here.
        return this.securityLevel == null ? SecurityLevel.UNKNOWN : this.securityLevel;
    }

    /**
     * True only when a non-empty channel URL and a level other than UNKNOWN are present and the
     * stored challenge equals the given one, ignoring case; for example, a stored "ABC-1" matches
     * "abc-1".
     */
    public boolean matchesChallenge(String challenge) {
        return this.channelUrl != null && !this.channelUrl.equals("") && this.securityLevel != SecurityLevel.UNKNOWN && challenge != null && this.challenge.equalsIgnoreCase(challenge);
    }
}
