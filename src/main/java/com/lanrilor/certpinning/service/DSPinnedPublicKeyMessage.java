/*
 * Fetches public key pins from a host's certificate pinning endpoint with a GET that carries the
 * given HMAC header, and parses the JSON body into PublicKeyPins.
 */
package com.lanrilor.certpinning.service;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message for DS server, getting pinned public keys when needed.
 */
public class DSPinnedPublicKeyMessage extends HttpGetMessage{

    private String host;
    private PublicKeyPins pins;

    public DSPinnedPublicKeyMessage(String serverHost, HMACHeader headers) {
        super("");

        this.host = serverHost;
        setHMACHeader(headers);
    }

    public PublicKeyPins getPins() {
        return pins;
    }

    @Override
    public ServerAddress getServerAddress() {
        // prepend "https://" when the host has no scheme
        if (!host.toLowerCase().startsWith("https://")
                && !host.toLowerCase().startsWith("http://")) {
            host = "https://" + host;
        }
        String url = host + "/DeviceServices/CertificatePinningEndpoint";
        return ServerAddress.create(url, true);
    }

    @Override
    public void onResponse(byte[] body) {
        try {
            pins = new PublicKeyPins(new JSONObject(new String(body)));
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("DSPinnedPublicKeyMessage", "could not parse trust service response", e);
        }
    }
}
