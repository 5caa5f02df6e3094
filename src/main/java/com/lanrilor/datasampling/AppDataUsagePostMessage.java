/*
 * Sends a JSON payload as an HMAC-authenticated POST to a data-usage samples path on the secure
 * channel taken from the supplied credentials. Payload and credentials are fixed at construction.
 * send signs the same bytes and content type that getPostData and getContentType return, then
 * hands off to the superclass. The response is only logged by status code.
 */
package com.lanrilor.datasampling;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import app.beacon.api.SecureChannelConfig;

import org.json.JSONObject;

public class AppDataUsagePostMessage extends HttpPostMessage
{
    private Context context;
    private JSONObject payload;
    private SecureChannelConfig credentials;

    protected AppDataUsagePostMessage(Context context, SecureChannelConfig credentials, JSONObject payload)
    {
        super(null);
        this.context = context;
        this.credentials = credentials;
        this.payload = payload;
    }



    @Override
    public String getContentType()
    {
        return "application/json";
    }

    @Override
    public byte[] getPostData()
    {
        // Encodes with the platform default charset, and send signs these same bytes.
        return payload.toString().getBytes();
    }

    @Override
    public String getRequestMethod()
    {
        return "POST";
    }

    @Override
    public ServerAddress getServerAddress()
    {
        SecureChannelConfig config = credentials;
        ServerAddress address = config.getSecureChannel();
        address.setPath("/deviceservices/awmdmsdk/v3/samples/datausagemultipleapp");
        return address;
    }

    @Override
    public void onResponse(byte[] response)
    {
        AppLogger.debug("Response Code" + getResponseStatusCode());
    }

    @Override
    public void send()
    {
        try
        {
            // Set the body and content type for hmac authentication
            HMACHeader hmacHeader = new HMACHeader(credentials.getPublicKey(), credentials.getUserName(), LanriLorDevice.getAwDeviceUid(context));
            // The header must be attached before super.send, since it covers the body and content
            // type given here.
            hmacHeader.setBodyWithType(getPostData(), getContentType());
            setHMACHeader(hmacHeader);
            super.send();
        }
        catch(Exception e)
        {
            // Any failure, including building the header, is logged and swallowed, so the caller
            // sees no exception.
            AppLogger.errorThrowable("There was an error sending the Get message to the endpoint.", e);
        }
    }
}
