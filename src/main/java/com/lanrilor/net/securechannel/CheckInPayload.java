/*
 * Builds the plist sent in a check-in: the device certificate read from disk, a fixed version, the
 * bundle id and a random UUID challenge made for each instance. create fills the dictionary.
 * toEncryptedXml encrypts that dictionary's XML with the signing certificate and wraps it in an
 * outer plist that also carries uid and device type unencrypted.
 */
package com.lanrilor.net.securechannel;

import android.util.Xml;

import com.lanrilor.core.ByteHolder;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

final class CheckInPayload {
    private PlistDict plist;
    /**
     * The challenge is generated once per instance, so the challenge sent and the one returned by
     * getChallenge always match for the same payload.
     */
    private final String challenge = UUID.randomUUID().toString();


    private CheckInPayload() {
    }

    /**
     * keyPair.name is read as the certificate file; if reading fails, the error is only logged and
     * the dictionary is built without a certificate entry.
     */
    static CheckInPayload create(String bundleId, NameValuePair keyPair) {
        CheckInPayload checkInPayload = new CheckInPayload();
        checkInPayload.plist = new PlistDict();

        try {
            RandomAccessFile keystore = new RandomAccessFile(keyPair.name, "r");
            byte[] certificateBytes = new byte[(int) keystore.length()];
            keystore.read(certificateBytes);
            checkInPayload.plist.put("certificate", new ByteHolder(certificateBytes));
            keystore.close();
        } catch (Exception e) {
            AppLogger.errorWithTag("Exception while generating CheckInPayload", e.getMessage());
        }

        checkInPayload.plist.put("version", "1.0");
        checkInPayload.plist.put("bundleId", bundleId);
        checkInPayload.plist.put("challenge", checkInPayload.challenge);
        return checkInPayload;
    }

    String getChallenge() {
        return this.challenge;
    }

    public byte[] toEncryptedXml(String uid, String cert) {
        // A null or empty uid, or a null certificate path, yields an empty array instead of a
        // document.
        if (uid != null && uid.length() != 0) {
            if (cert == null) {
                return new byte[0];
            } else {
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();

                try {
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", Boolean.valueOf(true));
                    serializer.startTag("", "plist");
                    PlistDict dict = new PlistDict();
                    dict.put("uid", uid);
                    dict.put("deviceType", String.valueOf(5));
                    String content = "<plist>" + this.toString() + "</plist>";
                    byte[] encryptedContent = null;
                    File key = new File(cert);
                    // When the certificate file is missing or encryption returns nothing, the
                    // payload key is left out and only uid and deviceType are written.
                    if (content != null && content.length() > 0 && key.exists()) {
                        encryptedContent = OpenSSLCryptUtil.getInstance().encrypt(content.getBytes(), cert);
                    }

                    if (encryptedContent != null && encryptedContent.length != 0) {
                        dict.put("payload", new ByteHolder(encryptedContent));
                    }

                    dict.writeXml(serializer);
                    serializer.endTag("", "plist");
                    serializer.endDocument();
                } catch (IOException e) {
                    AppLogger.errorThrowable("There was a problem serializing the XML.", e);
                }

                return writer.toString().getBytes();
            }
        } else {
            return new byte[0];
        }
    }

    @Override
    public String toString() {
        return this.plist.toXmlString();
    }
}
