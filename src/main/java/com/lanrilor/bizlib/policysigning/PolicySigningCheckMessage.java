/*
 * HTTP GET to the console's policy signing certificate path, asking for the chain in x5c form. On
 * a 200 response it keeps the body and headers and parses the JSON into a
 * PolicySigningCertificateResponse; callers send it, then check isResponseReceived before reading
 * getCertificateInfo.
 */
package com.lanrilor.bizlib.policysigning;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.SecureChannelConfig;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class PolicySigningCheckMessage extends HttpGetMessage {
    private PolicySigningCertificateResponse certificateInfo;
    private boolean responseReceived = false;
    private String responseBody = "";
    private Map<String, List<String>> responseHeaders;

    public PolicySigningCheckMessage() {
        super("");
        // The user agent comes from the stored userAgent preference, empty when none was saved.
        mUserAgent = SdkContextHolder.getContext().getPreferences().getString("userAgent", "");
    }

    public PolicySigningCertificateResponse getCertificateInfo() {
        return certificateInfo;
    }

    public boolean isResponseReceived() {
        return responseReceived;
    }

    @Override
    public ServerAddress getServerAddress() {
        // Host settings come from SecureChannelConfig; only the path and query are set here.
        ServerAddress serverAddress = new SecureChannelConfig().createNetworkConfig();
        serverAddress.setPath("/deviceservices/policysigningcertificate?requestType=x5c");
        return serverAddress;
    }

    @Override
    public void onResponse(byte[] response) {
        Preconditions.requireNonNull(response);
        // Only HTTP 200 sets responseReceived and certificateInfo; any other status is logged and
        // both keep their defaults, false and null.
        if(getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
            responseBody = new String(response);
            responseHeaders = getResponseHeaders();
            responseReceived = true;

            Gson gson = new Gson();
            certificateInfo = gson.fromJson(responseBody, PolicySigningCertificateResponse.class);
        } else {
            AppLogger.errorWithTag("PolicySigningCheckMessage", String.format("PolicySigningCheckMessage HTTP Response Status Code: %s", getResponseStatusCode()));
        }
    }
}
