package com.lanrilor.login.net;

import android.text.TextUtils;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message class to send the group id typed on the group id screen to the server for validation.
 */
public class ValidateGroupIdMessage extends HttpPostMessage {

    /**
     * The endpoint path is appended here, so the URL passed to the constructor is only the server
     * base.
     */
    private String serverUrl;
    private String groupId;
    /**
     * This stays 0 until a parsed response carries a Status object with a Code, so 0 also covers
     * empty, unparsable or status-less replies.
     */
    private int statusCode = 0;
    /**
     * Transient, so the parsed reply is left out when this message is serialized.
     */
    private transient JSONObject response;

    /**
     * Construct a new instance and initializes with specified server url and group id.
     */
    public ValidateGroupIdMessage(String serverUrl, String groupId) {
        // The URL given to the superclass is empty, since the real address is supplied through
        // getServerAddress.
        super("");
        this.serverUrl = buildUrl(serverUrl);
        this.groupId = groupId;
    }

    private String buildUrl(String serverUrlBase) {
        return serverUrlBase + "/deviceservices/enrollment/airwatchenroll.aws/validategroupidentifier";
    }

    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Gets the group id entered by the user
     */
    public String getGroupId() {
        return this.groupId;
    }

    /**
     * The console version the reply names in its x-aw-version header, or null without one.
     */
    public String getServerVersion() {
        return getHeaderValue("x-aw-version").isEmpty() ? null : getHeaderValue("x-aw-version").get(0);
    }

    /**
     * Gets the status code for this Message
     *
     * @return If successful, the status code from server otherwise a 0 will be used if the response is invalid.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the appropriate HTTP Content-Type header value for this post message.
     *
     * @return MIME type of this post message.
     */
    @Override
    public String getContentType() {
        return "application/json";
    }

    /**
     * Returns the posted data as a raw byte array
     *
     * @return The raw data to be posted.
     */
    @Override
    public byte[] getPostData() {
        JSONObject requestMessage = new JSONObject();
        JSONObject header = new JSONObject();
        JSONObject device = new JSONObject();
        // This stays null if building the JSON fails, so callers can get null instead of a body.
        byte[] data = null;
        try {
            requestMessage.put("Header", header);
            requestMessage.put("Device", device);
            requestMessage.put("GroupId", this.groupId);
            // The bytes come from the platform default charset, as does the decoding in
            // onResponse.
            data = requestMessage.toString().getBytes();
        } catch (JSONException jsonException) {
            AppLogger.errorThrowable("ValidateGroupIdMessage: There was an error in forming the base JSON request message.", jsonException);
        }
        return data;
    }

    /**
     * Constructs a new {@link ServerAddress} object from the url provided
     */
    @Override
    public ServerAddress getServerAddress() {
        return ServerAddress.parse(serverUrl, true);
    }

    /**
     * Method is invoked whenever a response is received from the server.
     *
     * @param response The response data as a byte array.
     */
    @Override
    public void onResponse(byte[] response) {
        AppLogger.debugWithTag("ValidateGroupIdMessage", "Json.translate start");
        // A null response fails here before any parsing, while an empty array only logs a warning
        // below.
        Preconditions.requireNonNull(response);
        final String responseString = new String(response);
        if (!TextUtils.isEmpty(responseString)) {
            AppLogger.debugWithTag("ValidateGroupIdMessage", "response received from server.");
            try {
                // If parsing fails, the field keeps whatever value it already had.
                this.response = new JSONObject(responseString);
            } catch (JSONException ex) {
                AppLogger.errorWithTagAndThrowable("ValidateGroupIdMessage", "There was an error in parsing the JSON from the response from Examplecorp.", ex);
            }
        } else {
            AppLogger.warnWithTag("ValidateGroupIdMessage", "No response was received from the server.");
        }
        AppLogger.debugWithTag("ValidateGroupIdMessage", "Json.translate end");

        AppLogger.debugWithTag("ValidateGroupIdMessage", "getStatus and notification end");

        try {
            // The console version is saved even when the body was empty or unparsable.
            PackageUtils.saveConsoleVersion(getServerVersion());
            // getJSONObject throws when Status is absent, which leaves the status code at its
            // current value.
            final JSONObject status = this.response != null ? this.response.getJSONObject("Status") : null;
            if (status != null) {
                setStatusCode(status.getInt("Code"));
            }
        } catch (JSONException exception) {
            AppLogger.errorThrowable("ValidateGroupIdMessage: There was an error in accessing the data from JSON response message.", exception);
        }
    }
}
