/*
 * Fetches settings XML with a POST over the secure channel, identified as "settingsEndPoint". Its
 * path carries the same query fields as SettingsMessage. onResponse keeps a non-empty body that
 * holds no error text and sets responseValid. Callers read getResponse only after isResponseValid
 * returns true. The status code is not examined.
 */
package com.lanrilor.sdk.configuration;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.ChannelIdentity;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.util.AppLogger;

import java.net.MalformedURLException;

public class SettingsSecureMessage extends HttpPostMessage implements ChannelIdentity {
    private String groupId;
    private String uid;
    private String configTypeId;
    private String bundleId;
    private ServerAddress serverAddress;
    private String response;
    private boolean responseValid = false;

    /**
     * The request URL comes from the secure channel config's server URL, and the uid comes from
     * that config rather than from a parameter.
     */
    public SettingsSecureMessage(SecureChannelConfig secureChannelConfig, ServerAddress address, String configTypeId, String groupId, String bundleId) {
        super(secureChannelConfig.getServerUrl());
        this.uid = secureChannelConfig.getUid();
        this.bundleId = bundleId;
        this.serverAddress = address;
        this.configTypeId = configTypeId;
        this.groupId = groupId;
    }

    @Override
    public String getIdentifier() {
        return "settingsEndPoint";
    }

    /**
     * Is not reset by an invalid response, so it may still hold an earlier body. Check
     * isResponseValid first.
     */
    public String getResponse() {
        return this.response;
    }

    public boolean isResponseValid() {
        return this.responseValid;
    }

    public String getContentType() {
        return "text/xml";
    }

    public byte[] getPostData() {
        // The body is empty, and all the request data travels in the query string.
        return new byte[0];
    }

    public ServerAddress getServerAddress() {
        String serverPath = String.format("DeviceServices/android/SettingsEndpoint.aspx?uid=%s&configtypeid=%s&bundleid=%s&deviceType=5&groupid=%s", this.uid, this.configTypeId, this.bundleId, this.groupId);
        this.serverAddress.setPath(serverPath);
        return this.serverAddress;
    }

    /**
     * A body that is empty after trimming, or that contains "unexpected error occurred", sets
     * responseValid false.
     */
    public void onResponse(byte[] bytes) {
        Preconditions.requireNonNull(bytes);
        String result = new String(bytes);
        if ("".equalsIgnoreCase(result.trim())) {
            AppLogger.error("AdditionalSettingsSecureMessage - Empty response from server.");
            this.responseValid = false;
        } else if (result.contains("unexpected error occurred")) {
            AppLogger.error("AdditionalSettingsSecureMessage - An error occurred during the Settings Retrieval.");
            this.responseValid = false;
        } else {
            this.responseValid = true;
            this.response = result;
            AppLogger.debug("AdditionalSettingsSecureMessage - Response received successfully");
            AppLogger.verbose(String.format("AdditionalSettingsSecureMessage - Response: %s", result));
        }
    }

    /**
     * Exceptions are logged and swallowed. If onResponse never runs, responseValid keeps its
     * previous value, which starts as false.
     */
    public void send() {
        try {
            super.send();
        } catch (MalformedURLException e) {
            AppLogger.errorThrowable("Error retrieving Browser Settings - Malformed URL : ", e);
        } catch (Exception e) {
            AppLogger.errorThrowable("Error retrieving Browser Settings : ", e);
        }

    }
}
