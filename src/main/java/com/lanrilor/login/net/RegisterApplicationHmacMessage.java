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

    private final String host;
    private final String deviceUid;
    private final String appId;
    /**
     * Empty rather than null, so lengths can be read before any reply.
     */
    private byte[] serverResponse = new byte[0];
    private byte[] deviceAuthToken = new byte[0];

    /**
     * The arguments come in the order MasterHmacValidationHandler passes them through the
     * controller and ValidateMasterHmacTask.
     *
     * @param appId      the app registered (the SSO app, or this app)
     * @param masterHmac the key that signs the request; it is never sent
     * @param signingApp the app whose key signs; the task puts it in the HMAC header
     */
    public RegisterApplicationHmacMessage(String host, String deviceUid, String appId, String masterHmac, String signingApp) {
        // An empty user agent means setHttpParams sends no User-Agent header.
        super("");
        this.host = host;
        this.deviceUid = deviceUid;
        this.appId = appId;
    }

    /**
     * True when the console answered 200 with a token.
     */
    public boolean isSuccessful() {
        // A 200 without a DeviceToken does not count as success.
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
            return new JSONObject().put("AppId", appId).toString().getBytes();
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
        // Kept for any status that reaches onResponse, so an error body can be inspected.
        serverResponse = response == null ? new byte[0] : response;
        // Cleared first so that a failed repeat cannot report an earlier token.
        deviceAuthToken = new byte[0];
        if (getResponseStatusCode() != 200 || serverResponse.length == 0) {
            return;
        }
        try {
            // A missing DeviceToken gives an empty token, which isSuccessful treats as failure.
            deviceAuthToken = new JSONObject(new String(serverResponse)).optString("DeviceToken").getBytes();
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("RegisterApplicationHmac", "could not read the registration reply", e);
        }
    }
}
