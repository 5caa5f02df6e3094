/*
 * Requests the version 2 device status resource with an HMAC header attached and keeps the reply
 * as a raw JSONObject rather than typed fields. The constructor stores the uid and host that
 * getServerAddress uses to build an https address. onResponse parses the body, and getResponse
 * returns it, null until a body parses.
 */
package com.lanrilor.net;

import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDMStatusV2Message version 2 of the mdm status resource
 *
 * NOTE: this resource requires token based authentication to function and authenticate/authorize requests
 */
public class MDMStatusV2Message extends HttpGetMessage {
    private final String uid;
    private final String host;

    private static final String TAG = "MDMStatusV2Message";

    private JSONObject response;

    public MDMStatusV2Message(String serverHost, String uid, String host, HMACHeader hmacHeader) {
        super(serverHost);

        this.uid = uid;
        this.host = host;

        setHMACHeader(hmacHeader);
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress serverAddress = ServerAddress.parse(this.host, true);
        serverAddress.setPath(String.format("/deviceservices/awmdmsdk/v2/platform/5/uid/%s/status", uid));

        return serverAddress;
    }

    @Override
    public void onResponse(byte[] payload) {

        // A null payload is logged and leaves the previous response in place.
        if(payload == null) {
            AppLogger.errorWithTag(TAG, "empty response received");
            return;
        }

        try {
            // A JSON object body is accepted whatever its content. A parse failure is logged, and
            // response keeps its earlier value.
            response = new JSONObject(new String(payload));
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable(TAG, "empty response received", e);
        }
    }
}
