/*
 * Sends a GET to the URL given at construction and logs the outcome: non-200 status codes, the raw
 * body and any JSON parse error. Nothing from the reply is stored or returned, and send catches
 * every exception itself, so callers learn nothing of success or failure.
 */
package com.lanrilor.console;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET for the console version from the url it is built with.
 */
public class ConsoleVersion extends HttpGetMessage {
    private String url;

    /**
     * Protected, so only subclasses or classes in this package can create it; null is passed to
     * the base constructor.
     */
    protected ConsoleVersion(String url) {
        super(null);
        this.url = url;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public ServerAddress getServerAddress() {
        return ServerAddress.create(url, true);
    }

    @Override
    public void onResponse(byte[] response) {
        Preconditions.requireNonNull(response);

        if (getResponseStatusCode() != HttpURLConnection.HTTP_OK) {
            AppLogger.error(String.format("Console Version HTTP Response Status Code: %s", getResponseStatusCode()));

            // A 500 is logged a second time, after the generic status line.
            if (getResponseStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                AppLogger.error("Console Version HTTP Response Status Code: " + HttpURLConnection.HTTP_INTERNAL_ERROR + ".");
            }
            return;
        }

        String responseString = new String(response);
        // The full response body goes to the info log before parsing.
        AppLogger.info("Response : "+ responseString);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseString);
            // The "LanriLor" value is read and then dropped; a missing key only logs a
            // JSONException.
            String consoleVersion = jsonObject.getString("LanriLor");
        }catch (JSONException e) {
            AppLogger.error("Jason Exception while parsing Console version : " + e);
        }
    }

    @Override
    public void send() {
        // A MalformedURLException gets a more specific message; every other exception is logged
        // with the generic one, and none is rethrown.
        String errorMessage = "Error retrieving Console Version  : ";

        try {
            super.send();
        } catch (MalformedURLException e) {
            errorMessage = "Error retrieving Console Version - Malformed URL : ";
            AppLogger.errorThrowable(errorMessage, e);
        } catch (Exception ex) {
            AppLogger.errorThrowable(errorMessage, ex);
        }
    }

}
