package com.lanrilor.login.net;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the EULA the app's user has to accept: its id and its text.
 */
public class FetchEulaMessage extends HttpGetMessage {

    private final String packageName;
    private final String host;
    private final String deviceUid;
    private EulaContent eula;

    public FetchEulaMessage(String userAgent, String packageName, String host, String deviceUid, byte[] hmacToken) {
        super(userAgent);
        this.packageName = packageName;
        this.host = host;
        this.deviceUid = deviceUid;
        if (hmacToken != null && hmacToken.length > 0) {
            setHMACHeader(new HMACHeader(hmacToken, packageName, deviceUid));
        }
    }

    /**
     * True when the last reply carried a EULA text.
     */
    public boolean isFetched() {
        // A EULA with empty text counts as not fetched, as does a reply that could not be read.
        return eula != null && eula.getKeyValue().length() > 0;
    }

    public EulaContent getEula() {
        return eula;
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress address = ServerAddress.parse(host, true);
        address.setPath(String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%s/eula", deviceUid));
        address.addQueryParam("appid", packageName);
        return address;
    }

    @Override
    public void onResponse(byte[] response) {
        // Cleared first so that a failed repeat never leaves the previous EULA behind.
        eula = null;
        if (getResponseStatusCode() != 200 || response == null || response.length == 0) {
            return;
        }
        try {
            eula = new EulaContent(new JSONObject(new String(response)));
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("FetchEulaMessage", "could not read the EULA", e);
        }
    }

    /**
     * One EULA: the id its acceptance names and the text shown. The SDK stores it as JSON
     * ({@link #toJsonString()}) and reads it back through the JSON constructor.
     */
    public static class EulaContent {

        private final long eulaId;
        private final String text;

        public EulaContent(JSONObject json) {
            // Missing fields read as id 0 and empty text rather than failing.
            this.eulaId = json.optLong("EulaId", 0);
            this.text = json.optString("EulaText", "");
        }

        public String toJsonString() {
            try {
                // Uses the same keys the constructor reads, so stored content reads back
                // unchanged.
                return new JSONObject().put("EulaId", eulaId).put("EulaText", text).toString();
            } catch (JSONException e) {
                // A long and a string always serialize; "{}" would read back as id 0 with empty
                // text.
                return "{}";
            }
        }

        /**
         * The EULA's id (the acceptance step passes it on as its delay value).
         */
        public long getTimeoutMillis() {
            // Returns 0 when the reply carried no id.
            return eulaId;
        }

        /**
         * The EULA's text.
         */
        public String getKeyValue() {
            return text;
        }
    }
}
