package com.lanrilor.login;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.Preconditions;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationRequest extends HttpPostMessage {

    private AuthenticationResponse authenticationResponse = null;
    private StringBuilder requestBuilder;
    private Credentials2 credentials;
    private Context context;
    private int requestType;
    private ServerAddress serverAddress;
    private String responseBody;
    private String activationCode;

    public AuthenticationRequest(Context context, Credentials2 credentials, String path, int requestType, ServerAddress serverAddress, String activationCode) {
        super(path);
        this.credentials = credentials;
        this.context = context;
        this.requestType = requestType;
        this.serverAddress = serverAddress;
        this.activationCode = activationCode;
    }

    private String buildRequestBody() {
        requestBuilder = new StringBuilder();
        requestBuilder.append("<AWAuthenticationRequest>");
        if (requestType == 2) {
            requestBuilder.append("<Username>").append(wrapCdata(credentials.getUsername())).append("</Username>");
            requestBuilder.append("<Password>").append(wrapCdataChars(credentials.getPassword())).append("</Password>");
            requestBuilder.append("<ActivationCode>").append(wrapCdata(activationCode)).append("</ActivationCode>");
            requestBuilder.append("<BundleId>").append(wrapCdata(context.getPackageName())).append("</BundleId>");
        } else {
            requestBuilder.append("<AuthorizationCode>").append(wrapCdataChars(credentials.getPassword())).append("</AuthorizationCode>");
        }
        requestBuilder.append("<Udid>").append(wrapCdata(LanriLorDevice.getAwDeviceUid(context))).append("</Udid>");
        requestBuilder.append("<DeviceType>").append("5").append("</DeviceType>");
        requestBuilder.append("<AuthenticationType>").append("2").append("</AuthenticationType>");
        requestBuilder.append("<AuthenticationGroup>").append(wrapCdata(context.getPackageName())).append("</AuthenticationGroup>");
        requestBuilder.append("</AWAuthenticationRequest>");
        return requestBuilder.toString();
    }

    public static String wrapCdata(String rawData) {
        // split any "]]>" so the value cannot close the CDATA section early
        String escaped = rawData == null ? null : rawData.replace("]]>", "]]]]><![CDATA[>");
        return "<![CDATA[" + escaped + "]]>";
    }

    public static StringBuffer wrapCdataChars(char[] rawData) {
        StringBuffer buffer = new StringBuffer("<![CDATA[");
        for (char c : rawData) {
            int length = buffer.length();
            // split any "]]>" so the value cannot close the CDATA section early
            if (c == '>' && buffer.charAt(length - 1) == ']' && buffer.charAt(length - 2) == ']') {
                buffer.append("]]><![CDATA[");
            }
            buffer.append(c);
        }
        return buffer.append("]]>");
    }

    private void clearPassword() {
        for (int i = 0; i < requestBuilder.length(); i++) {
            requestBuilder.setCharAt(i, '\u0000');
        }
    }

    public AuthenticationResponse getAuthenticationResponse() {
        return authenticationResponse;
    }

    @Override
    public String getContentType() {
        return "UTF-8";
    }

    @Override
    protected Map<String, String> getCustomHttpHeaders() {
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Accept", "application/json");
        return headerMap;
    }

    @Override
    public byte[] getPostData() {
        String request = buildRequestBody();
        return request.getBytes();
    }

    @Override
    public ServerAddress getServerAddress() {
        serverAddress.appendPath("/deviceservices/AuthenticationEndpoint.aws");
        return serverAddress;
    }

    @Override
    protected void onPostSend() {
        clearPassword();
    }

    @Override
    public void onResponse(byte[] body) {
        Preconditions.requireNonNull(body);
        responseBody = new String(body);
        if (!"".equals(responseBody)) {
            try {
                AppLogger.debug("AuthenticationRequest Response received");
                authenticationResponse = new AuthenticationResponse();
                authenticationResponse.parseResponse(responseBody);
            } catch (Exception e) {
                AppLogger.errorThrowable("Unable to parse server response.", e);
            }
        }
    }

}
