/*
 * Produces the application settings payload for a config type. It prefers the copy cached in the
 * settings preferences and otherwise fetches the settings over a secure channel. execute runs a
 * fixed chain of checks, and each one ends in a result code: 33 when no config type is set, 34
 * with the cached settings, 1 when offline or on a network error, then 31, 32 or 35 from the
 * server reply. A successful fetch is returned as the payload and reported as an audit event; the
 * shown code does not write it back to preferences.
 */
package com.lanrilor.login.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.exception.NetworkException;
import com.lanrilor.log.eventreporting.Category;
import com.lanrilor.log.eventreporting.EventReport;
import com.lanrilor.log.eventreporting.EventSeverity;
import com.lanrilor.log.eventreporting.EventType;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.configuration.ManagedStatusClearer;
import com.lanrilor.sdk.configuration.SettingsProvider;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.AuditLogger;
import com.lanrilor.util.NetworkUtility;
import com.lanrilor.util.SecureChannelConfig;

public class AppSettingsFetchTask extends BaseTask {

    /**
     * Created on the first network fetch and reused by later execute calls on the same task,
     * keeping the config type, identifier and group id from that first build.
     */
    private SettingsProvider configFetcher;
    private String configType;
    private String identifier;
    private SecureChannelConfig netHelper;
    /**
     * When true, the cached copy is skipped and a network fetch is attempted.
     */
    private boolean forceFetch;
    private SharedPreferences preferences;

    public AppSettingsFetchTask(Context context, String configType, String identifier) {
        super(context);
        this.configType = configType;
        this.identifier = identifier;
        this.netHelper = new SecureChannelConfig();
        preferences = SdkContextHolder.getInstance().getSettingsPreferences();
    }

    public AppSettingsFetchTask(Context context, String configType, String identifier, boolean forceFetch) {
        this(context, configType, identifier);
        this.forceFetch = forceFetch;
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_FETCH_APP_SETTINGS";
    }

    @Override
    public TaskResult execute() {
        AppLogger.debugWithTag("AppSettingsFetch", "Starting application fetch");
        String errorMessage = "";

        // Identify whether the application uses app settings.
        if (TextUtils.isEmpty(configType)) {
            // Nothing to fetch from server as App does not need it..
            setResult(true, 33, "Settings not required");
            errorMessage = " Application Setting does not support by application";
            AppLogger.debugWithTag("AppSettingsFetch", errorMessage);
            return result;
        }

        // The cached value counts as present only if it is non-empty and not the failure sentinel
        // text; forceFetch bypasses it even then.
        String appSettings = preferences.getString("appSettings", "");

        // Check if configuration is already saved
        if (!TextUtils.isEmpty(appSettings) && !appSettings.equalsIgnoreCase("Unable to fetch settings") && !forceFetch) {
            // Already configuration present with me..
            setResult(true, 34, appSettings);
            errorMessage = " Application settings already present";
            AppLogger.debugWithTag("AppSettingsFetch", errorMessage);
            return result;

        }

        // Check if network is connected for fetching
        if (!NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag("AppSettingsFetch", "No internet connectivity");
            setResult(false, 1, context.getString(ResourceIdsR.noInternetConnection));
            return result;
        }


        // Build the secure channel and fetch the settings from the server.
        ServerAddress address = netHelper.createNetworkConfig();
        // The group id is read from the same preferences, and an empty string is passed on when
        // none is stored.
        String groupId = preferences.getString("groupId", "");

        if (configFetcher == null) {
            com.lanrilor.net.securechannel.SecureChannelConfig secureChannelConfig = netHelper.getOrCreateSecureChannel(context);
            configFetcher = new ManagedStatusClearer(context, secureChannelConfig, address,
                    configType, identifier, groupId);
        }

        try {
            String response = configFetcher.fetchSettings();
            // The fetcher signals failure with the same sentinel string that the cache check above
            // rejects.
            if (response.equals("Unable to fetch settings")) {
                setResult(false, 32, context.getString(ResourceIdsR.appSettingsFetchFailed));
            } else if (isProvisioningDoc(response)) {
                // Reached only for a reply wrapped in the provisioning-doc tags; any other
                // non-sentinel text becomes code 35.
                setResult(true, 31, response);
                logConfigEvent();
            } else {
                setResult(false, 35, context.getString(ResourceIdsR.appSettingsFetchFailed));
            }
        } catch (NetworkException e) {
            // A NetworkException maps to code 1 like the offline case, but carries the
            // network-error message.
            setResult(false, 1, context.getString(ResourceIdsR.networkError));
        }
        AppLogger.debugWithTag("AppSettingsFetch", "App setting fetch complete");
        return result;
    }

    /**
     * Records an informational audit event carrying the config type, and is called only after a
     * successful fetch.
     */
    private void logConfigEvent() {
        EventReport.EventReportBuilder eventReportBuilder = EventReport.builder();
        eventReportBuilder.setEventType(EventType.Information);
        eventReportBuilder.setCategory(Category.ActiveSync);
        eventReportBuilder.setAction("Settings");
        eventReportBuilder.setSeverity(EventSeverity.Notice);
        eventReportBuilder.addAttribute("configType", configType + "");
        AuditLogger.log(eventReportBuilder.build());
    }

    /**
     * For example, a reply that starts with <wap-provisioningdoc> and ends with
     * </wap-provisioningdoc> passes, while the same text with a trailing newline fails because
     * endsWith matches exactly.
     */
    private boolean isProvisioningDoc(String response) {
        //Ok Response might we receieved without having any provisioning data.
        //check if response has starting and end tag.
        return (response.startsWith("<wap-provisioningdoc") && response.endsWith("</wap-provisioningdoc>"));
    }

    private void setResult(boolean isSuccess, int resultCode, Object resultPayload) {
        result.setSuccess(isSuccess);
        result.setCode(resultCode);
        result.setPayload(resultPayload);
    }
}
