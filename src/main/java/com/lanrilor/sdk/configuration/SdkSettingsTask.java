package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.log.eventreporting.Category;
import com.lanrilor.log.eventreporting.Event;
import com.lanrilor.log.eventreporting.EventSeverity;
import com.lanrilor.log.eventreporting.EventType;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdkprofile.Profile;
import com.lanrilor.sdkprofile.ProfileManager;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.AuditLogger;
import com.lanrilor.util.NetworkUtility;

import org.koin.java.KoinJavaComponent;

/**
 * Fetches the SDK settings document, or reuses the copy already stored in shared preferences. The
 * outcome is always left in the inherited result, never thrown.
 */
public class SdkSettingsTask extends BaseTask
{
    private final String logTag = SdkSettingsTask.class.getSimpleName();
    private SettingsProvider settingsProvider;
    private boolean forceFetch = false;
    private String configVersion;
    private final com.lanrilor.util.SecureChannelConfig helper;
    private String packageName;
    private final SharedPreferences prefs = SdkContextHolder.getInstance().getSharedPreferences();

    public SdkSettingsTask(Context context, boolean forceFetch, String configVersion)
    {
        this(context, forceFetch, configVersion, context.getPackageName());
    }

    public SdkSettingsTask(Context context, boolean forceFetch, String configVersion, String packageName)
    {
        super(context);
        helper = new com.lanrilor.util.SecureChannelConfig();
        // A null or empty config version falls back to "21". That value is sent with the request
        // and also recorded in the audit event.
        this.configVersion = TextUtils.isEmpty(configVersion) ? "21" : configVersion;
        this.forceFetch = forceFetch;
        this.packageName = packageName;
    }

    private void logSettingsEvent(boolean result) {
        // Only successful fetches are audited. A failed fetch leaves no event behind.
        if(!result)  return;
        Event.Builder eventBuilder = Event.builder();
        eventBuilder.setType(EventType.Interaction);
        eventBuilder.setCategory(Category.ActiveSync);
        eventBuilder.setName("Settings");
        eventBuilder.setSeverity(EventSeverity.Notice);
        eventBuilder.addProperty("configType", "" + configVersion);
        AuditLogger.log(eventBuilder.build());
    }

    @Override
    public String getKey()
    {
        return "com.lanrilor.core.login.ACTION_FETCH_SDK_SETTINGS";
    }

    // Fetch the sdk settings
    @Override
    public TaskResult execute() {
        AppLogger.debugWithTag(logTag, " Start Fetching SDK setting");
        String settings = "";
        // Stored settings are read only once the SDK context has left IDLE. While IDLE the task
        // always goes to the network.
        if(SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE) {
            settings = prefs.getString("sdkSettings", "");
        }
        // The failure sentinel may have been persisted earlier, so a stored copy equal to it is
        // treated as missing.
        boolean savedSettingsAreValid = !TextUtils.isEmpty(settings) && !settings.equalsIgnoreCase("Unable to fetch settings");
        if (savedSettingsAreValid && !forceFetch) {
            // Code 23 means the cached settings were used. No network call or audit event happens
            // on this path.
            notifyResult(true, 23, settings);
            AppLogger.debugWithTag(logTag, " SDK settings already present");
        } else {
            if(NetworkUtility.isNetworkConnected(context)) {
                ServerAddress client = helper.createNetworkConfig();
                String groupId = prefs.getString("groupId", "");
                // The provider is built once per task instance and reused on later execute calls.
                // It keeps the secure channel and group id it was created with.
                if (settingsProvider == null) {
                    AppLogger.debugWithTag(logTag, "SITHLogin: sdk configuration builds secure channel");
                    SecureChannelConfig secureChannelConfig = helper.getOrCreateSecureChannel(context);
                    settingsProvider = new SettingsProvider(context, null, client, configVersion, null, groupId, secureChannelConfig, packageName);
                }
                settings = settingsProvider.fetchSettings();
                // Modular profiles are requested even when the settings fetch has just failed.
                fetchModularSdkProfiles(SdkContextHolder.getInstance().getContext());
                if (settings.equals("Unable to fetch settings")) {
                    AppLogger.warnWithTag(logTag, "unable to fetch sdk settings from secure channel");
                }
                // The sentinel string fails this check as well, so every fetch failure ends as
                // code 24 with the localized message. A successful document gives code 25.
                if (!isProvisioningDoc(settings)) {
                    notifyResult(false, 24, context.getString(com.lanrilor.core.R.string.settings_fetch_failed));
                } else {
                    notifyResult(true, 25, settings);
                }
                AppLogger.debugWithTag(logTag, "SDK setting fetch complete");

                // The fetch time is written only after a valid document is returned. Code 23 and
                // every failure leave it unchanged.
                if (result.isSuccess()) {
                    prefs.edit().putLong("sdk_settings_fetch_time", System.currentTimeMillis()).apply();
                }
                logSettingsEvent(result.isSuccess());
            }
            else
            {
                AppLogger.debugWithTag(logTag, "No internet connectivity");
                notifyResult(false, 1, context.getString(com.lanrilor.core.R.string.no_network_connection));
            }
        }
        return result;
    }

    private void fetchModularSdkProfiles(Context context) {
        // Profiles are fetched only when work-hour access is enabled. Any exception is logged and
        // swallowed so it cannot change the settings result.
        if (WorkHourSettings.getInstance(context).getBoolean("workHourAccessEnabled"))
        {
            try {
                final ProfileManager profileManager = KoinJavaComponent.get(ProfileManager.class);
                profileManager.fetchProfiles(Profile.Type.MODULAR_SDK_PROFILES, Profile.Component.TIME_AWARENESS );
            } catch (Exception e) {
                AppLogger.warnWithTagAndThrowable(logTag, "fetchModularSDKProfiles: Failed to fetch profile", e);
            }
        }
    }

    /**
     * Sdk settings are expected to be a wap provisioning document.
     */
    private boolean isProvisioningDoc(String sdkSettings) {
        // This is a prefix and suffix check only, without XML parsing. Leading or trailing
        // whitespace makes it fail.
        if (sdkSettings.startsWith("<wap-provisioningdoc")
                && sdkSettings.endsWith("</wap-provisioningdoc>")) {
            return true;
        }
        return false;
    }

    /**
     * This overwrites every field of the shared result. The last call before return is the one
     * that counts.
     */
    private void notifyResult(boolean success, int resultCode, Object resultPayload) {
        result.setSuccess(success);
        result.setCode(resultCode);
        result.setPayload(resultPayload);
    }

}
