/*
 * Asks a server over HTTP GET for a certificate and a check-in URL, and keeps the parsed reply.
 * The request goes to the address from getServerAddress, with uid and a device type as query
 * parameters and an Accept header naming every channel version. onResponse reads the plist reply
 * into a CertificateInfo2, so getCertificateInfo is meaningful only after a response has been
 * handled.
 */
package com.lanrilor.net.securechannel;

import app.debug.AppEnvironment;

import com.lanrilor.core.ByteHolder;
import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class CertificateRequestMessage extends HttpGetMessage {

    private final String host;
    private CertificateInfo2 certificateInfo = null;
    private String uid = "";

    public CertificateRequestMessage(String serverUrl, String uid, String host) {
        super(serverUrl);
        this.uid = uid;
        this.host = host;
    }

    /**
     * Falls back to EMPTY, which fails isValid, when no reply has been parsed.
     */
    public CertificateInfo2 getCertificateInfo() {
        if (certificateInfo == null) {
            return CertificateInfo2.EMPTY;
        }
        return certificateInfo;
    }

    @Override
    protected int getConnectionTimeout() {
        return 300000;
    }

    @Override
    protected Map<String, String> getCustomHttpHeaders() {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("Accept", ISecureChannel.Version.ALL.getValue());
        return map;
    }

    @Override
    public ServerAddress getServerAddress() {
        // The address is built from host rather than from the serverUrl passed to the superclass;
        // clearing the query parameters first leaves only uid and deviceType on it.
        ServerAddress serverAddressTemp = ServerAddress.create(this.host, true);
        serverAddressTemp.setPath("/deviceservices/ConnectionEndPoint.aws/v2");
        serverAddressTemp.clearQueryParameters();
        serverAddressTemp.addQueryParameter("uid", this.uid);
        serverAddressTemp.addQueryParameter("deviceType", String.valueOf(5));
        return serverAddressTemp;
    }

    @Override
    protected int getSoTimeout() {
        return 300000;
    }

    @Override
    public void onResponse(byte[] bytes) {
        Preconditions.requireNonNull(bytes);

        String response = new String(bytes);

        if (response.length() > 0) {
            if (AppEnvironment.isDebuggable()) {
                AppLogger.debug("Response received from server:\r\n" + response);
            }

            // A reply that fails to parse, or whose certificate entry is missing or not a
            // ByteHolder, ends in the catch below, which leaves certificateInfo unchanged.
            PlistDict plist = new PlistDict();
            try {
                plist.fromXml(response);
                ByteHolder certificateBytes = (ByteHolder) plist.get("certificate");
                String checkInUrl = (String) plist.get("checkInURL");
                this.certificateInfo = new CertificateInfo2(certificateBytes.getBytes(), checkInUrl);

            } catch (Exception e) {
                AppLogger.errorThrowable("The XML from the server is invalid.", e);
            }
        }
    }
}
