/*
 * Builds a JSON POST that asks the given host for support contact details for one device uid, and
 * parses the reply into a SupportInfo. The host and uid come from the constructor.
 * getServerAddress, getContentType and getPostData describe the request for the HttpPostMessage
 * base. onResponse stores the parsed result in a field, and getSupportInfo reads that field
 * afterwards.
 */
package com.lanrilor.login.ui.settings.message;

import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.ChannelIdentity;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportSettingsMessage extends HttpPostMessage implements ChannelIdentity {

    private final String host;
    private SupportInfo info;
    private final String uid;

    public SupportSettingsMessage(final String host, final String uid) {
        super("");
        this.host = host;
        this.uid = uid;
    }

    @Override
    public String getIdentifier() {
        return "supportInfo";
    }

    public SupportInfo getSupportInfo() {
        // Until a response has been parsed successfully, this returns a new SupportInfo with two
        // empty strings rather than null, so callers need no null check.
        return (info == null) ? new SupportInfo("", "") : info;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        final JSONObject jsonObject = new JSONObject();
        final JSONObject headerJson = new JSONObject();
        try {
            // The body takes the form {"request":{"DeviceType":5,"Uid":uid}}.
            headerJson.put("DeviceType", 5);
            headerJson.put("Uid", uid);
            jsonObject.put("request", headerJson);
        } catch (JSONException e) {
            final String errorMsg = "failed to generate the support details request message";
            AppLogger.errorWithTag("SupportSettingsMessage", errorMsg);
            // A JSON failure is logged and then rethrown unchecked, so no request goes out with a
            // partial body.
            throw new RuntimeException(e);
        }
        // The bytes are encoded with the platform default charset, and the response is decoded
        // with the same charset.
        return jsonObject.toString().getBytes();
    }

    @Override
    public ServerAddress getServerAddress() {
        final ServerAddress serverAddress = ServerAddress.create(host, false);
        serverAddress.setPath("/deviceservices/DeviceInfo.svc/GetSupportInfo");
        return serverAddress;
    }

    @Override
    public void onResponse(byte[] data) {
        final String jsonStr = new String(data);

        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            // The reply must look like {"d":{"Email":...,"Telephone":...}}. A missing key throws
            // JSONException, which is only logged and leaves info unchanged, so getSupportInfo
            // keeps its previous or empty value.
            final JSONObject requestObject = jsonObject.getJSONObject("d");

            final String email = requestObject.getString("Email");
            final String phone = requestObject.getString("Telephone");
            info = new SupportInfo(email, phone);
        } catch (final JSONException e) {
            final String errorMsg = "failed to parse the json response from server";
            AppLogger.errorWithTagAndThrowable("SupportSettingsMessage", errorMsg, e);
        }
    }
}
