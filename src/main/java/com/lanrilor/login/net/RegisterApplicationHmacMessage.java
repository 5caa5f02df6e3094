package com.lanrilor.login.net;

import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the app with the console under the master HMAC key that signs the request (the
 * caller sets that header) and receives the app's own token for this device.
 */
public class RegisterApplicationHmacMessage extends HttpPostMessage {

    private final String appId;
    private final String groupId;
    private final String host;
    private final String deviceUid;
    private byte[] serverResponse = new byte[0];
    private byte[] deviceAuthToken = new byte[0];

    /**
     * @param masterHmac the master key; it only signs the request and is never sent
     */
    public RegisterApplicationHmacMessage(String appId, String groupId, String host, String masterHmac, String deviceUid) {
        super("");
        this.appId = appId;
        this.groupId = groupId;
        this.host = host;
        this.deviceUid = deviceUid;
    }

    /**
     * True when the console answered 200 with a token.
     */
    public boolean isSuccessful() {
        return getResponseStatusCode() == 200 && deviceAuthToken.length > 0;
    }

    public byte[] getServerResponse() {
        return serverResponse;
    }

    public byte[] getDeviceAuthToken() {
        return deviceAuthToken;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        try {
            return new JSONObject().put("AppId", appId).put("GroupId", groupId).toString().getBytes();
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("RegisterApplicationHmac", "could not build the registration", e);
            return new byte[0];
        }
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress address = ServerAddress.parse(host, true);
        address.setPath(String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%s/appregistration", deviceUid));
        return address;
    }

    @Override
    public void onResponse(byte[] response) {
        serverResponse = response == null ? new byte[0] : response;
        deviceAuthToken = new byte[0];
        if (getResponseStatusCode() != 200 || serverResponse.length == 0) {
            return;
        }
        try {
            deviceAuthToken = new JSONObject(new String(serverResponse)).optString("DeviceToken").getBytes();
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("RegisterApplicationHmac", "could not read the registration reply", e);
        }
    }
}
