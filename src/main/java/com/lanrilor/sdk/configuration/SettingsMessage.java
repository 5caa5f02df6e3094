/*
 * Fetches settings XML with a GET request whose path carries the uid, config type, bundle id,
 * deviceType=5 and group id. onResponse only logs the outcome and keeps no body. send catches and
 * logs every exception. An If-Modified-Since header set to the start of 1970 asks for the full
 * content rather than a not-modified reply.
 */
package com.lanrilor.sdk.configuration;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/** @deprecated */
@Deprecated
public class SettingsMessage extends HttpGetMessage {
    private String uid;
    private String configTypeId;
    private String bundleId;
    private ServerAddress serverAddress;
    private String groupId;

    public String getContentType() {
        return "text/xml";
    }

    public byte[] getPostData() {
        return new byte[0];
    }

    @Override
    public ServerAddress getServerAddress() {
        // The path is written into the shared serverAddress on every call, so that object keeps
        // the latest path.
        String url = String.format("DeviceServices/android/SettingsEndpoint.aspx?uid=%s&configtypeid=%s&bundleid=%s&deviceType=5&groupid=%s", uid, configTypeId, bundleId, groupId);
        serverAddress.setPath(url);
        return serverAddress;
    }

    @Override
    public void onResponse(byte[] bytes) {
        Preconditions.requireNonNull(bytes);
        // new String(bytes) decodes with the platform default charset.
        String result = new String(bytes);
        // The status code is checked first, and the body is examined only for 200.
        if (getResponseStatusCode() != 200) {
            AppLogger.error(String.format("AdditionalSettingsMessage HTTP Response Status Code: %s", getResponseStatusCode()));
            if (getResponseStatusCode() == 500) {
                AppLogger.error("AdditionalSettingsMessage HTTP Response Status Code: 500. Device might not have the Lanrilor Agent enrolled to the same server.");
            }

        } else if ("".equalsIgnoreCase(result.trim())) {
            AppLogger.error("AdditionalSettingsSecureMessage - Empty response from server.");
        } else if (result.contains("unexpected error occurred")) {
            AppLogger.error("AdditionalSettingsMessage - An error occurred during the Additional Settings Retrieval.");
        } else {
            AppLogger.info("AdditionalSettingsMessage - Response received successfully");
            AppLogger.verbose(String.format("AdditionalSettingsMessage - Response: %s", result));
        }
    }

    /**
     * Every exception is caught and logged, so callers see no failure from this call.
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

    protected void setHttpParams(HttpURLConnection conn) {
        super.setHttpParams(conn);
        // Under HTTP conditional-request rules, any resource changed since the start of 1970
        // matches, so the server should send the full body rather than 304 Not Modified.
        conn.setRequestProperty("If-Modified-Since", "Thu, 01 Jan 1970 00:00:01 GMT");
    }

    protected SettingsMessage(ServerAddress serverAddress, String uid, String configTypeId, String groupId, String bundleId) {
        super(null);
        this.serverAddress = serverAddress;
        this.uid = uid;
        this.configTypeId = configTypeId;
        this.groupId = groupId;
        this.bundleId = bundleId;
    }
}
