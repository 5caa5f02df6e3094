package com.lanrilor.auth.saml;

import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTypeCheckMessage extends HttpGetMessage {
    private String serverHost;
    private String activationCode;
    private String udid;
    private String bundleId;

    /**
     * Set only by parseResponse, and stays null when the body lacks the key or is not JSON. It is
     * protected so that LoginTypeCheckMessageV2 can fill it from its own parser.
     */
    protected String redirectUrl;
    /**
     * Set true before parsing, so it reads true even when the body could not be parsed.
     */
    protected boolean responseReceived;

    public LoginTypeCheckMessage(String serverHost, String activationCode, String udid, String bundleId) {
        super("");
        this.serverHost = serverHost;
        this.activationCode = activationCode;
        this.udid = udid;
        this.bundleId = bundleId;
    }

    private void parseResponse(byte[] data){
        try {
            JSONObject json = new JSONObject(new String(data));

            // getString throws JSONException when RedirectUrl is absent. That lands in the catch
            // below and leaves redirectUrl as it was.
            redirectUrl = json.getString("RedirectUrl");

        }catch(JSONException ex){
            AppLogger.errorWithTagAndThrowable("LoginTypeCheckMsgV1", "Json exception while parsing login type check message response", ex);
        }
    }

    // 401 maps to the SAML login type (4), 200 to type 2, anything else to -1
    public int getLoginType(){

        if(getResponseStatusCode() == 401){
            return 4;
        }else if(getResponseStatusCode() == 200){
            return 2;
        }else{
            return -1;
        }
    }

    /**
     * LoginTypeCheckMessageV2 overrides this. getServerAddress calls it rather than a constant, so
     * the subclass path is the one used.
     */
    protected String getEndpointPath() {
        return "/deviceservices/AuthenticationEndpoint.aws";
    }

    public String getRedirectUrl(){
        return redirectUrl;
    }

    public boolean isResponseReceived(){
        return responseReceived;
    }

    @Override
    protected Map<String, String> getCustomHttpHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("ActivationCode", activationCode);
        headers.put("Udid", udid);
        headers.put("DeviceType", "5");
        headers.put("BundleId", bundleId);
        headers.put("RequestingApp", bundleId);
        headers.put("AuthenticationGroup", bundleId);
        headers.put("AuthenticationType", "1");
        headers.put("RedirectUrl", "lanrilor://enroll?");
        return headers;
    }

    @Override
    public ServerAddress getServerAddress() {
        String urlString = serverHost;
        if(!urlString.startsWith("http://") && !urlString.startsWith("https://")){
            urlString = "https://" + urlString;
        }

        ServerAddress serverAddress = ServerAddress.create(urlString, true);
        serverAddress.setPath(getEndpointPath());
        return serverAddress;
    }

    @Override
    protected void handleUnauthorizedResponse(HttpURLConnection connection) {

        super.handleUnauthorizedResponse(connection);

        try {
            // HttpURLConnection delivers the body of a 401 reply on getErrorStream, not the normal
            // input stream. This override reads that stream after the base handling has run.
            InputStream inputStream = connection.getErrorStream();
            translateServerResponse(inputStream);
        } catch (IOException e) {
            AppLogger.errorWithTagAndThrowable("LoginTypeCheckMsgV1", "IOException while parsing UnauthorizedResponse", e);
        }
    }

    @Override
    public void onResponse(byte[] data) {
        responseReceived = true;
        parseResponse(data);
    }



}
