/*
 * Variant of the login type check that calls a different endpoint. It decides the login type from
 * an authenticationType field in the JSON body, not from the HTTP status code.
 */
package com.lanrilor.auth.saml;

import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTypeCheckMessageV2 extends LoginTypeCheckMessage {
    private String authenticationType;
    public LoginTypeCheckMessageV2(String serverHost, String activationCode, String udid, String bundleId) {
        super(serverHost, activationCode, udid, bundleId);
    }

    /**
     * Because this is private, it does not replace the base class's parser of the same name.
     * onResponse is overridden below so that this one is reached.
     */
    private void parseResponse(byte[] data){
        try {
            JSONObject json = new JSONObject(new String(data));

            // optString gives an empty string for a missing authenticationType, which getLoginType
            // maps to -1. The null default for redirectUrl keeps a missing value null rather than
            // empty.
            authenticationType = json.optString("authenticationType");
            redirectUrl = json.optString("redirectUrl",null);

        }catch(JSONException ex){
            AppLogger.errorWithTagAndThrowable("LoginTypeCheckMsgV2", "Json exception while parsing login type check v2 message response", ex);
        }
    }

    // Maps the server's authentication type to the login type codes of the base class
    @Override
    public int getLoginType(){

        // Matching ignores case, so "SAML" and "saml" both give 4. A null or empty type falls
        // through to -1.
        if("UnKnown".equalsIgnoreCase(authenticationType)){
            return 2;
        }else if("Saml".equalsIgnoreCase(authenticationType)){
            return 4;
        }else if("Token".equalsIgnoreCase(authenticationType)){
            return 3;
        }else{
            return -1;
        }
    }


    @Override
    protected String getEndpointPath() {
        return "/deviceservices/authenticationtype";
    }



    @Override
    public void onResponse(byte[] data) {
        responseReceived = true;
        parseResponse(data);
    }



}
