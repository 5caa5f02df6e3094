package com.lanrilor.bizlib.beacon;

import android.text.TextUtils;

import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.ChannelIdentity;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the online beacon message communicated with the LanriLor server.
 */
public class BeaconMessage extends HttpPostMessage implements ChannelIdentity {
    private final BeaconPayloadBuilder payloadBuilder;
    private final ServerAddress serverAddress;
    private JSONObject responseJson;

    /**
     * Constructs a messages using the {@link BeaconPayloadBuilder} to generate the payload in the POST message.
     */
    public BeaconMessage(String url, BeaconPayloadBuilder payloadBuilder, ServerAddress serverAddress) {
        super(url);
        this.payloadBuilder = payloadBuilder;
        this.serverAddress = serverAddress;
    }

    @Override
    public String getIdentifier() {
        return "beacon";
    }

    /**
     * Status codes returned by the LanriLor server when the device
     * sent a beacon.
     *
     * @return {@link BeaconResponseStatusCode}
     */
    public BeaconResponseStatusCode getResponseStatus() {

        // UNKNOWN covers every case with no usable result: no response, bad JSON, a missing "d" or
        // "Status" field, or an unmapped code.
        if (responseJson == null) {
            return BeaconResponseStatusCode.UNKNOWN;
        }

        try {
            // getJSONObject throws when the key is absent instead of returning null, so the
            // failure is handled by the catch block.
            JSONObject obj = responseJson.getJSONObject("d");
            if (obj != null) {
                int responseCode = obj.getInt("Status");
                // Server codes map as 1 to SUCCESS, -1 to DEVICE_RECORD_INVALID and 412 to
                // HTTP_PRECON_FAILED.
                switch (responseCode) {
                    case 1:
                        return BeaconResponseStatusCode.SUCCESS;
                    case -1:
                        return BeaconResponseStatusCode.DEVICE_RECORD_INVALID;
                    case 412:
                        return BeaconResponseStatusCode.HTTP_PRECON_FAILED;
                }
            }
        } catch (JSONException e) {
            AppLogger.errorThrowable("There was an error in parsing the JSON response from the server.", e);
        }

        return BeaconResponseStatusCode.UNKNOWN;
    }

    /**
     * A convenience method to check if the online beacon was successfully communicated with the LanriLor server.
     *
     * @return true if the beacon was accepted by the LanriLor server, false otherwise.
     */
    public boolean isSuccess() {
        return getResponseStatus() == BeaconResponseStatusCode.SUCCESS;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        // Builds a new payload on every call; a null payload from a build failure would throw
        // here.
        return payloadBuilder.buildPayload().toString().getBytes();
    }

    @Override
    public ServerAddress getServerAddress() {
        return serverAddress;
    }

    @Override
    public void onResponse(byte[] bytes) {
        String response = null;
        if (bytes != null) {
            response = new String(bytes);
        }
        // Empty or null bodies leave responseJson unchanged, and with no earlier response that
        // gives UNKNOWN.
        if (TextUtils.isEmpty(response)) {
            AppLogger.warn("No beacon response was received from the server.");
        } else {
            AppLogger.debug("Beacon response received from server: " + response);
            try {
                responseJson = new JSONObject(response);
            } catch (JSONException e) {
                AppLogger.errorThrowable("There was an error in parsing the JSON from the response from LanriLor.", e);
            }
        }
    }
}
