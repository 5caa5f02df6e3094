/*
 * Sends one settings request over a secure channel and returns the response text. It returns the
 * fixed string "Unable to fetch settings" when the channel is missing or unconfigured, the
 * response is not valid, or the URL is malformed. fetchSettings delegates to sendSettingsRequest,
 * which stamps the channel with the config version and settings key, wraps a SettingsSecureMessage
 * in a SecureMessage and sends it. A 200 status saves the server version to shared preferences,
 * and any other status goes to handleBadResponse, which subclasses can override. Failures come
 * back as that string, not as null.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.exception.NetworkException;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.net.securechannel.SecureMessage;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;
import com.lanrilor.util.ReportAdapterUtils;

import java.net.MalformedURLException;

/**
 * SettingsProvider fetches the sdk configuration document over the secure channel and returns it.
 */
public class SettingsProvider
{
    private SecureChannelConfig secureChannel;
    protected String groupId;
    protected String settingsId;
    protected Context context;
    private String configVersion;
    protected ServerAddress client;
    private String packageName;
    private String settingsKey;

    public SettingsProvider(Context context, SecureChannelConfig secureChannel, ServerAddress client, String configVersion, String settingsKey, String groupId) {
        // Passes a null settings id and takes the package name from the context; the secure
        // channel moves to the seventh argument of the full constructor.
        this(context, null, client, configVersion, settingsKey, groupId, secureChannel, context.getPackageName());
    }

    public SettingsProvider(Context context, String settingsId, ServerAddress client, String configVersion, String settingsKey, String groupId, SecureChannelConfig secureChannel, String packageName)
    {
        this.context = context;
        this.settingsId = settingsId;
        this.client = client;
        this.configVersion = configVersion;
        this.groupId = groupId;
        this.packageName = packageName;
        this.secureChannel = secureChannel;
        this.settingsKey = settingsKey;
    }

    public String fetchSettings()
    {
        // Secure Channel Operation
        return sendSettingsRequest();
    }

    private String sendSettingsRequest()
    {
        // Without a configured channel nothing is sent and no network check is made.
        if(secureChannel == null || !secureChannel.isConfigured())
        {
            return "Unable to fetch settings";
        }

        // Set on the channel before the message and its wrapper are built around it.
        secureChannel.setConfigTypeId(configVersion);
        secureChannel.setVersion(settingsKey);

        SettingsSecureMessage message =
                new SettingsSecureMessage(secureChannel, client, configVersion, groupId, packageName);
        SecureMessage sm = new SecureMessage(secureChannel, message);

        try
        {
            // Checked just before sending, so a connection lost since the caller's own check stops
            // the send.
            if(!NetworkUtility.isNetworkConnected(context)) {
                throw new NetworkException("No network connectivity to fetch settings");
            }
            sm.send();
            int responseCode = sm.getResponseStatusCode();

            if(responseCode == 200)
            {
                SharedPreferences p = SdkContextHolder.getInstance().getSharedPreferences();
                // commit writes synchronously, so the server version is stored before the response
                // is returned.
                p.edit().putString("console_version", sm.getServerVersion()).commit();
            }
            else
            {
                // A non-200 status is logged and reported but does not end the method; the
                // message's own validity check below still decides the return value.
                handleBadResponse(sm);
            }
            if (message.isResponseValid())
            {
                String response = message.getResponse();
                return response;
            }
        }
        catch(MalformedURLException e)
        {
            AppLogger.errorWithTag("SettingsProvider", "Error sending secure channel message : " + e.getMessage());
        }
        // Reached on an invalid response or a malformed URL.
        return "Unable to fetch settings";
    }

    protected void handleBadResponse(SecureMessage msg)
    {
        // Example: a 500 status gives the text "Bad http response for settings: 500", used for
        // both the warning and the fetch-exception report.
        String errorString = "Bad http response for settings: " + msg.getResponseStatusCode();
        AppLogger.warnWithTag("SettingsProvider", errorString);
        ReportAdapterUtils.reportPreferenceErrors(context,
                                                  PreferenceErrorListener.PreferenceErrorCode.FETCH_EXCEPTION,
                                                  errorString);

    }
}
