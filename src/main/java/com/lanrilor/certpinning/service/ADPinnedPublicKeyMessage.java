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
 * The message for the autodiscovery server, getting pinned public keys when needed.
 */
public class ADPinnedPublicKeyMessage extends HttpGetMessage {
    /**
     * The host being checked is appended straight after "URL=", so this constant must keep ending
     * with that query parameter.
     */
    public static final String AUTO_DISCOVERY_URL = platform.common.build.BuildFlags.isDevelopment() ?
            "https://dev-registry.example/autodiscovery/HostRegistry.aws?URL=" :
            "https://registry.example/autodiscovery/HostRegistry.aws?URL=";

    private final String host;
    private PublicKeyPins pins;
    private boolean valid = false;

    /**
     * Throws IllegalArgumentException on a null or empty host, so the request address always
     * carries a host.
     */
    public ADPinnedPublicKeyMessage(String host) {
        super("");
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("Host URL should not be empty");
        }

        this.host = host;
    }

    public PublicKeyPins getPins() {
        return pins;
    }

    /**
     * Check if the response received from Auto Discovery endpoint is a valid response.
     * Developer should check if the response is valid before checking the pins.
     * @return true if a non-empty response without an error was received, false otherwise
     */
    public boolean isValid() {
        return valid;
    }

    @Override
    public ServerAddress getServerAddress() {
        String address = AUTO_DISCOVERY_URL + host;
        AppLogger.debugWithTag("ADPinnedPublicKeyMessage", "getServerAddress " + address);

        // The request goes to the registry with the host appended, for example the base URL
        // followed by "ds.example" when the host is "ds.example".
        return ServerAddress.create(address, true);
    }

    @Override
    protected TrustSpecs getTrustSpecs() {
        return TrustSpecs.DefaultAssetTrustSpecs.INSTANCE;
    }

    /**
     * A blank body or one containing "unexpected error occurred" marks the response invalid.
     * Anything else is valid even when the JSON fails to parse, in which case getPins() stays
     * null.
     */
    @Override
    public void onResponse(byte[] response) {
        Preconditions.requireNonNull(response);

        AppLogger.debugWithTag("ADPinnedPublicKeyMessage", "onResponse");
        String responseBody = new String(response);

        if("".equalsIgnoreCase(responseBody.trim())) {
            AppLogger.debugWithTag("ADPinnedPublicKeyMessage", "ADPinnedPublicKeyMessage - Empty response from server.");
        } else if(responseBody.contains("unexpected error occurred")) {
            AppLogger.debugWithTag("ADPinnedPublicKeyMessage", "ADPinnedPublicKeyMessage - An error occurred during AD pinned cert fetch.");
        } else {
            //Response not empty and doesn't have an error.
            valid = true;
            AppLogger.infoWithTag("ADPinnedPublicKeyMessage", "ADPinnedPublicKeyMessage - Response received successfully");
            AppLogger.verboseWithTag("ADPinnedPublicKeyMessage", "ADPinnedPublicKeyMessage - Response: " + responseBody);

            //Parse the response JSON.
            try {
                pins = new PublicKeyPins(new JSONObject(responseBody));
            } catch (JSONException e) {
                AppLogger.errorWithTagAndThrowable("ADPinnedPublicKeyMessage", "could not parse trust service response", e);
            }

            return;
        }

        //Empty response or unexpected error.
        valid = false;
    }
}
