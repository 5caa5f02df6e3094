/*
 * Requests trust service settings from a host's /deviceservices/TrustServiceSettings path, checked
 * against the system certificate chain, and reads the Uri field from the JSON reply. After a
 * response, isSuccess tells whether the status was 200, and getUri holds the parsed value or null.
 */
package com.lanrilor.certpinning.service;

import android.text.TextUtils;

import com.lanrilor.certpinning.TrustSpecs;
import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the trust service URL from device services.
 */
public class TrustServiceDSMessage extends HttpGetMessage {

    private String host;
    private String uri;
    private boolean success;

    public TrustServiceDSMessage(String host) {
        super("");
        Preconditions.requireNonEmpty(host);

        this.host = host;
    }

    private void parseUri(String body) {
        try {
            JSONObject json = new JSONObject(body);
            this.uri = json.getString("Uri");
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("TrustServiceDSMessage", "error parsing response", e);
        }
    }

    public String getUri() {
        return uri;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public ServerAddress getServerAddress() {
        if(!host.startsWith("http") && !host.startsWith("https")) {
            host = "https://" + host;
        }

        ServerAddress sa = ServerAddress.create(host, true);
        sa.setPath("/deviceservices/TrustServiceSettings");

        return sa;
    }

    @Override
    protected TrustSpecs getTrustSpecs() {
        return TrustSpecs.SystemChainTrustSpecs.INSTANCE;
    }

    @Override
    public void onResponse(byte[] body) {
        // success is set for any 200, even when the body is empty or its JSON has no Uri; in those
        // cases uri stays unset.
        super.onResponse(body);

        if(getResponseStatusCode() == 200) {
            success = true;

            String responseString = new String(body);

            AppLogger.debugWithTag("TrustServiceDSMessage", "response :" + responseString);

            if (!TextUtils.isEmpty(responseString)) {
                parseUri(responseString);
            }
        } else {
            success = false;
        }
    }
}
