package com.lanrilor.login.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lanrilor.core.R;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the discovery service which console and group serve an email domain. The service's host
 * is the app setting "emailDiscoveryHost" (default preferences), else the string resource of
 * that name.
 */
public class GetServerUrlGroupIdByEmailMessage extends HttpGetMessage {

    private final String domain;
    private final String discoveryHost;
    private Pair<String, String> serverUrlAndGroup;

    public GetServerUrlGroupIdByEmailMessage(String userAgent, String domain, Context context) {
        super(userAgent);
        this.domain = domain;
        // This file is where Android's default preferences live, so a value set there overrides
        // the resource.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Read once, when the message is built; later changes to the setting do not reach this
        // message.
        this.discoveryHost = settings.getString("emailDiscoveryHost", context.getString(R.string.emailDiscoveryHost));
    }

    /**
     * The console URL and the group id for the domain, or null when the service named none.
     */
    public Pair<String, String> getServerUrlAndGroup() {
        return serverUrlAndGroup;
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress address = ServerAddress.parse(discoveryHost, true);
        address.setPath("/deviceservices/discovery");
        address.addQueryParam("domain", domain);
        return address;
    }

    @Override
    public void onResponse(byte[] response) {
        // Reset so that an unsuccessful reply gives null, not an earlier answer.
        serverUrlAndGroup = null;
        if (getResponseStatusCode() != 200 || response == null || response.length == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(response));
            String serverUrl = json.optString("ServerUrl");
            // optString gives "" for a missing group, so a reply with only a URL still counts.
            String groupId = json.optString("GroupId");
            // Without a server URL the reply names no console, and the result stays null.
            if (!TextUtils.isEmpty(serverUrl)) {
                serverUrlAndGroup = new Pair<>(serverUrl, groupId);
            }
        } catch (JSONException e) {
            AppLogger.errorWithTagAndThrowable("GetServerUrlGroupIdByEmail", "could not read the discovery reply", e);
        }
    }
}
