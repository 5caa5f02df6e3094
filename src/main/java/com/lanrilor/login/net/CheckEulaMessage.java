package com.lanrilor.login.net;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the console whether the app's user has a EULA to accept.
 */
public class CheckEulaMessage extends HttpGetMessage {

    private final String packageName;
    private final String host;
    private final String deviceUid;
    /**
     * Starts true so that a request that never gets a reply reads as required.
     */
    private boolean eulaRequired = true;

    public CheckEulaMessage(String userAgent, String packageName, String host, String deviceUid, byte[] hmacToken) {
        super(userAgent);
        this.packageName = packageName;
        this.host = host;
        this.deviceUid = deviceUid;
        // Signed with the app's HMAC token once it has one.
        if (hmacToken != null && hmacToken.length > 0) {
            setHMACHeader(new HMACHeader(hmacToken, packageName, deviceUid));
        }
    }

    /**
     * False only when the console answered that no EULA waits for acceptance: a check that
     * failed counts as required, so the EULA is fetched (and its fetch fails) rather than skipped.
     */
    public boolean isEulaRequired() {
        return eulaRequired;
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress address = ServerAddress.parse(host, true);
        address.setPath(String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%s/eula/status", deviceUid));
        address.addQueryParam("appid", packageName);
        return address;
    }

    @Override
    public void onResponse(byte[] response) {
        // Reset first so that a failed repeat cannot keep a false left by an earlier reply.
        eulaRequired = true;
        if (getResponseStatusCode() != 200 || response == null || response.length == 0) {
            return;
        }
        try {
            // A reply without EulaRequired also counts as required.
            eulaRequired = new JSONObject(new String(response)).optBoolean("EulaRequired", true);
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("CheckEulaMessage", "could not read the EULA status", e);
        }
    }
}
