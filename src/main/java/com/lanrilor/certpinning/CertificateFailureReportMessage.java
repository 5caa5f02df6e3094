/*
 * Builds an HTTPS POST that tells the device-services server which hostname failed certificate
 * pinning. The constructor keeps the server to contact apart from the hostname being reported.
 * getServerAddress joins the two into the endpoint URL, getPostData puts the hostname into a small
 * JSON body, and getCustomHttpHeaders adds the device uid. The HttpPostMessage base class uses all
 * three when send runs.
 */
package com.lanrilor.certpinning;

import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CertificateFailureReportMessage extends HttpPostMessage {
    private final String deviceUid;
    private String host;
    private final String reportedHostname;

    CertificateFailureReportMessage(String serverAddress, String host, String deviceUid) {
        super("");
        // The names are easy to misread: the field host holds the server to send to, while the
        // constructor's host argument is the hostname being reported.
        this.host = serverAddress;
        this.reportedHostname = host;
        this.deviceUid = deviceUid;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    protected Map<String, String> getCustomHttpHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("deviceType", "5");
        headers.put("aw-device-uid", this.deviceUid);
        return headers;
    }

    @Override
    public byte[] getPostData() {
        JSONObject message = new JSONObject();
        try {
            // For a reportedHostname of "example.com" the body is {"hostname":"example.com"}.
            message.put("hostname", reportedHostname);
            return message.toString().getBytes();
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception, so it reaches the caller of
            // getPostData instead of being handled here.
            throw new IllegalArgumentException("could not create json object for post data", e);
        }
    }

    @Override
    public ServerAddress getServerAddress() {
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "https://" + host;
        }

        ServerAddress serverAddress = ServerAddress.create(host, false);
        // The reported hostname is sent twice: here as the url query value and again in the JSON
        // body.
        serverAddress.setPath(String.format("/DeviceServices/CertificatePinningReportingEndpoint?url=%s", reportedHostname));

        return serverAddress;
    }

    @Override
    protected TrustType getTrustType() {
        return TrustType.DEFAULT;
    }

    @Override
    public void send() throws MalformedURLException {
        AppLogger.infoWithArg("CertFailureRptMsg", "sending certificate pinning error to %s", host);
        super.send();
    }



}
