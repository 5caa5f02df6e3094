/*
 * Builds the HTTP POST that sends either an attestation statement or an error code to the server's
 * Verify path and reads back whether the device is compromised. Like GenerateNonceMessage, it
 * attaches an HMACHeader made from the key, bundle id and device uid. ComplianceTasks sends it,
 * then reads isDeviceCompromised, getCompromisedStatusCode and getErrorMessage.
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

public class VerifyResponseMessage extends HttpPostMessage
{

    private String deviceUid;
    private String bundleId;
    private String attestationStatement;
    /**
     * -1 means no error; any other value is sent in place of the statement.
     */
    private int errorCode;
    private boolean deviceCompromised;
    private int compromisedStatusCode;
    private String errorMessage;
    private String serverHost;

    VerifyResponseMessage(String deviceUid, String bundleId, String attestationStatement, int errorCode,
                          String serverHost, byte[] secretKey)
    {
        super("");
        this.deviceUid = deviceUid;
        this.bundleId = bundleId;
        this.attestationStatement = attestationStatement;
        this.errorCode = errorCode;
        this.serverHost = serverHost;
        setHMACHeader(new HMACHeader(secretKey, bundleId, deviceUid));
    }

    public int getCompromisedStatusCode()
    {
        return compromisedStatusCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public boolean isDeviceCompromised()
    {
        return deviceCompromised;
    }

    @Override
    public String getContentType()
    {
        return "application/json";
    }

    /**
     * ErrorCode takes priority. With errorCode 8 the body is
     * {"deviceUid":..,"bundleId":..,"ErrorCode":8} and any statement is dropped. With -1 and a
     * statement, the body carries AttestationStatement instead. With -1 and a null statement,
     * neither key is written.
     */
    @Override
    public byte[] getPostData()
    {
        byte[] postData = null;
        try
        {
            JSONObject json = new JSONObject();

            json.put("deviceUid", deviceUid);
            json.put("bundleId", bundleId);
            if (errorCode != -1)
            {
                json.put("ErrorCode", errorCode);
            }
            else if (attestationStatement != null)
            {
                json.put("AttestationStatement", attestationStatement);
            }
            String payload = json.toString();
            postData = payload.getBytes("UTF-8");
        }
        catch (JSONException | UnsupportedEncodingException e)
        {
            AppLogger.error("VerifyResponseMessage", "Error building JSON message payload.", e);
        }
        return postData;
    }

    @Override
    public ServerAddress getServerAddress()
    {
        ServerAddress serverAddress = ServerAddress.create(serverHost, true);
        serverAddress.setPath("DeviceServices/SafetyNetAttestation/Verify");
        return serverAddress;
    }

    /**
     * An empty body leaves deviceCompromised false and compromisedStatusCode 0. optBoolean and
     * optInt fall back to false and 0 for missing fields, so a reply without IsDeviceCompromised
     * reads as not compromised. A parse error sets only errorMessage.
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
                this.deviceCompromised = responseJson.optBoolean("IsDeviceCompromised");
                this.compromisedStatusCode = responseJson.optInt("CompromisedStatusCode");
                this.errorMessage = responseJson.optString("ErrorMessage");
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
