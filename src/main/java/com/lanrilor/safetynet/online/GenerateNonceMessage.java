/*
 * Builds the HTTP POST that asks the server for an attestation nonce on behalf of ComplianceTasks.
 * The constructor attaches an HMACHeader built from the secret key, bundle id and device uid. The
 * overrides supply a JSON body, content type and GenerateNonce path, and onResponse stores the
 * Nonce and ErrorMessage fields for the caller to read after send.
 */
package com.lanrilor.safetynet.online;

import android.text.TextUtils;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.AppLogger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateNonceMessage extends HttpPostMessage
{

    private String deviceUid;
    private String bundleId;
    private String nonce;
    private String errorMessage;
    private String serverHost;

    GenerateNonceMessage(String deviceUid, String bundleId, String serverHost, byte[] secretKey)
    {
        super("");
        this.deviceUid = deviceUid;
        this.bundleId = bundleId;
        this.serverHost = serverHost;
        setHMACHeader(new HMACHeader(secretKey, bundleId, deviceUid));
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public String getNonce()
    {
        return nonce;
    }

    @Override
    public String getContentType()
    {
        return "application/json";
    }

    /**
     * Produces {"deviceUid":...,"bundleId":...} as UTF-8 bytes. If building the JSON fails, it
     * logs and returns null.
     */
    @Override
    public byte[] getPostData()
    {
        byte[] postData = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceUid", deviceUid);
            jsonObject.put("bundleId", bundleId);
            String payload = jsonObject.toString();
            postData = payload.getBytes("UTF-8");
        }
        catch (JSONException | UnsupportedEncodingException e)
        {
            AppLogger.error("GenerateNonceMessage", "Error building JSON message payload.", e);
        }
        return postData;
    }

    @Override
    public ServerAddress getServerAddress()
    {
        ServerAddress serverAddress = ServerAddress.create(serverHost, true);
        serverAddress.setPath("DeviceServices/SafetyNetAttestation/GenerateNonce");
        return serverAddress;
    }

    /**
     * A null or empty body leaves nonce and errorMessage null. optString turns missing fields into
     * "", so a reply without Nonce yields "" and ComplianceTasks treats it as a failure. A parse
     * error sets only errorMessage.
     */
    @Override
    public void onResponse(byte[] responseData)
    {
        if (ArrayUtils.isEmpty(responseData))
        {
            return;
        }
        String response = new String(responseData);
        if (!TextUtils.isEmpty(response))
        {
            try
            {
                JSONObject responseJson = new JSONObject(response);
                nonce = responseJson.optString("Nonce");
                errorMessage = responseJson.optString("ErrorMessage");
            }
            catch (JSONException e)
            {
                errorMessage = "Error in parsing JSON from response " + e.getMessage();
            }
        }
        else
        {
            errorMessage = "No response was received from server.";
        }
    }
}
