package com.lanrilor.login.net;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the user accepted the EULA with the given id.
 */
public class AcceptEulaMessage extends HttpPostMessage {

    private final String packageName;
    private final String host;
    private final String deviceUid;
    private final long eulaId;
    private boolean accepted;

    public AcceptEulaMessage(String userAgent, String packageName, String host, String deviceUid, long eulaId, byte[] hmacToken) {
        super(userAgent);
        this.packageName = packageName;
        this.host = host;
        this.deviceUid = deviceUid;
        this.eulaId = eulaId;
        // Without a token the request goes unsigned.
        if (hmacToken != null && hmacToken.length > 0) {
            setHMACHeader(new HMACHeader(hmacToken, packageName, deviceUid));
        }
    }

    /**
     * True when the console recorded the acceptance.
     */
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        try {
            // The body is {"AppId": ..., "EulaId": ...}. If it cannot be built, an empty body is
            // sent.
            return new JSONObject().put("AppId", packageName).put("EulaId", eulaId).toString().getBytes();
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("AcceptEulaMessage", "could not build the acceptance", e);
            return new byte[0];
        }
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress address = ServerAddress.parse(host, true);
        // Id 12 on device abc gives .../uid/abc/eula/12/accept.
        address.setPath(String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%s/eula/%d/accept", deviceUid, eulaId));
        return address;
    }

    @Override
    public void onResponse(byte[] response) {
        // Only a 200 counts as accepted, and the reply body is not read.
        accepted = getResponseStatusCode() == 200;
    }
}
