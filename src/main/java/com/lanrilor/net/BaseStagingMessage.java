/*
 * Base for JSON POST requests to a staging endpoint. Each subclass names its target, which is
 * placed into a fixed path on the configured server; connect and read timeouts are both 60
 * seconds. onResponse only checks that a non-empty reply parses as JSON and logs the outcome,
 * discarding the parsed object.
 */
package com.lanrilor.net;

import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.config.server.ServerConfiguration;

public abstract class BaseStagingMessage extends HttpPostMessage
{
    /**
     * Must be set by a subclass before getServerAddress is called, since that method dereferences
     * it.
     */
    protected ServerConfiguration serverConfig;
    /**
     * Returned as-is by getCustomHttpHeaders, so it is null unless a subclass fills it.
     */
    protected HashMap<String, String> customHttpHeaders;

    public abstract String getStagingTarget();

    @Override
    protected int getConnectionTimeout()
    {
        return 60000;
    }

    @Override
    public String getContentType()
    {
        return "application/json";
    }

    @Override
    public Map<String, String> getCustomHttpHeaders()
    {
        return customHttpHeaders;
    }

    @Override
    public ServerAddress getServerAddress()
    {
        ServerAddress address = this.serverConfig.getServerAddress();
        // Sets the path on the ServerAddress the configuration returns; for a target "x" the path
        // becomes deviceservices/awmdmsdk/v3/shareddevice/staging/x.
        address.setPath(String.format("deviceservices/awmdmsdk/v3/shareddevice/staging/%s", getStagingTarget()));
        return address;
    }

    @Override
    protected int getSoTimeout()
    {
        return 60000;
    }

    @Override
    public void onResponse(byte[] responseData)
    {
        if(responseData == null)
        {
            return;
        }
        if(responseData.length == 0)
        {
            return;
        }

        // Decodes with the platform default charset.
        String response = new String(responseData);

        if (!"".equals(response))
        {
            AppLogger.debug( "BaseStagingMessage: Response received from server." );
            try
            {
                // Parsed only to validate; a JSONException is logged, not thrown, so callers never
                // see a bad reply.
                new JSONObject(response);
            }
            catch (JSONException ex)
            {
                AppLogger.errorThrowable( "There was an error in parsing the JSON from the response from LanriLor.", ex );
            }

        }
        else
        {
            AppLogger.warn( "No response was received from the server." );
        }
        AppLogger.debug( "Json.translate end" );
    }

    protected BaseStagingMessage() {
        // Passes a null URL because the address comes from getServerAddress instead.
        super(null);
    }
}
