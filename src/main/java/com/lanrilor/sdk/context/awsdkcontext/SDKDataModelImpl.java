package com.lanrilor.sdk.context.awsdkcontext;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.gateway.enums.ProxySetupType;
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.Credentials2;
import com.lanrilor.login.LoginFlowStartActivity;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.net.FetchEulaMessage;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.AppInfoReader;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;
import com.lanrilor.sdk.p2p.AbstractP2PChannel;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.Base64Encoder;
import com.lanrilor.util.ByteConverter;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores SDK state mostly in the SDK context's shared preferences. While the context state is
 * IDLE, some writes go into pendingValues instead and are written out later by savePendingValues.
 */
public class SDKDataModelImpl implements SDKDataModel {
    /**
     * Guards the two static token fields, so writers in every instance of this class share one
     * lock.
     */
    private static final Object tokenLock = new Object();
    /**
     * Tokens are static and shared by all instances. They are cached in memory and filled lazily
     * from encrypted preferences.
     */
    private static byte[] applicationHmacToken = null;
    private static byte[] masterHmacToken = null;
    private static long masterHmacTokenTimestamp;
    // values held back while the SDK context is IDLE, written out by savePendingValues()
    static Map<String, CharSequence> pendingValues = new ConcurrentHashMap<>();
    /**
     * Pending entries under these keys are encrypted before savePendingValues writes them. Other
     * pending keys are stored as plain strings.
     */
    private List<String> encryptedKeys = Arrays.asList(new String[]{"groupuserid"});
    private SDKDataModelHandler.StateListener stateListener;
    private boolean ready;
    private int loginState = 0;
    private int enrollmentState = 0;
    private Context context;
    private Pair<String, String> credentialPair = null;
    private String pendingGroupId = null;
    private boolean settingsReady = false;

    public SDKDataModelImpl() {
        context = SdkContextHolder.getSDKContext().getContext();
    }

    public SDKDataModelImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    private void putEncryptedBytes(final String key, final byte[] value) {
        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        getPreferences().edit().putString(key, keyManager.encryptToString(value)).apply();
    }

    /**
     * An absent key manager or an empty or null array yields "" rather than ciphertext, so "" is
     * stored and reads back as empty.
     */
    private String encryptChars(char[] chars) {
        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        if ((keyManager == null) || (ArrayUtils.isEmpty(chars))) {
            return "";
        }

        return keyManager.encryptToString(ByteConverter.toBytes(chars));
    }

    @Override
    public boolean savePendingValues() {
        // Locks on the class because pendingValues is static and shared, so two instances cannot
        // flush the same map at once.
        synchronized (SDKDataModelImpl.class) {
            if (!pendingValues.isEmpty()) {
                SharedPreferences.Editor editor = getPreferences().edit();
                for (Map.Entry<String, CharSequence> entry : pendingValues.entrySet()) {
                    String key = entry.getKey();
                    CharSequence value = entry.getValue();
                    // For token keys the pending value is only a placeholder. The token currently
                    // held in the static field is what gets encrypted and written.
                    if ("hmacToken".equals(key)) {
                        putEncryptedBytes(key, applicationHmacToken);
                        continue;
                    } else if ("masterHmacToken".equals(key)) {
                        putEncryptedBytes(key, masterHmacToken);
                        continue;
                    } else if (encryptedKeys.contains(key)) {
                        // A StringBuilder value is copied into a char array, and that array is
                        // registered for wiping, so the secret does not linger as an immutable
                        // String.
                        if (value instanceof StringBuilder) {
                            char[] chars = new char[((StringBuilder) value).length()];
                            ((StringBuilder) value).getChars(0, ((StringBuilder) value).length(), chars, 0);
                            SecureWiper.registerChars(chars, 101);
                            value = encryptChars(chars);
                        } else {
                            value = encryptChars(value.toString().toCharArray());
                        }
                    }
                    // A null value is written as null.
                    editor.putString(key, value == null ? null : value.toString());
                }

                // The map is cleared before commit(), whose synchronous result is returned. A
                // failed commit does not restore the pending entries.
                pendingValues.clear();
                return editor.commit();
            }
            // Returns false when nothing was pending.
            return false;
        }
    }

    @Override
    public MDMStatusV1Message.Response.ManagedBy getManagedBy() {
        // Only the exact mode "standAlone" maps to AppCatalog. Any other value, including the ""
        // default, maps to MDM.
        return "standAlone".equals(getAuthenticationMode()) ? MDMStatusV1Message.Response.ManagedBy.AppCatalog : MDMStatusV1Message.Response.ManagedBy.MDM;
    }

    @Override
    public void setSdkSettings(String settings) {
        // While IDLE the raw settings are also queued for persistence. The in-memory configuration
        // is updated in either state.
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
            putPendingValue("sdkSettings", settings);
        }
        SdkContextHolder.getSDKContext().getSDKConfiguration().updateSettings(settings);
    }

    @Override
    public void setServerCredentials(String username, String password) {
        credentialPair = new Pair<>(username, password);
    }

    @Override
    public boolean isEulaCheckDue() {
        long lastCheckedTime = getPreferences().getLong("last_check_eula_time", 0);
        // A check is due before first initialization, when no check was ever recorded, or after
        // more than 86400000 ms (24 hours). For example, a check 25 hours ago is due.
        return !isFirstTimeInitialized() || lastCheckedTime == 0 || TokenBundles.getCurrentTime() - lastCheckedTime > 86400000L;
    }

    @Override
    public boolean needsSsoRefresh() {
        // A pending unified-PIN key rotation forces a refresh even when SSO status is already
        // current.
        return (isSingleSignOnEnabled() && !getPreferences().getBoolean("current_sso_status", false)) || getPreferences().getBoolean("unifiedPinRotateKey", false);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isDeviceUdidInitialized(Context context) {
        return LanriLorDevice.isDeviceUDIDInitialized(context);
    }

    @Override
    public void setSettingsReady(boolean settingsReady) {
        this.settingsReady = settingsReady;
    }

    @Override
    public boolean isSettingsReady() {
        return settingsReady;
    }

    @Override
    public boolean needsRegistration() {
        // Registration is needed only when there is no application HMAC token and the mode is not
        // "standAlone".
        return !hasApplicationHmacToken() && !"standAlone".equals(getAuthenticationMode());
    }

    @Override
    public boolean isUnifiedPinMissing(Context context) {
        Context applicationContext = context.getApplicationContext();
        // An application context that does not implement UnifiedPinComponents always counts as
        // missing a PIN.
        return !(applicationContext instanceof UnifiedPinComponents) || !((UnifiedPinComponents) applicationContext).getPinState().isPinSet();
    }

    protected TypedSettingsAccess getSdkConfiguration() {
        return SdkContextHolder.getSDKContext().getSDKConfiguration();
    }

    @Override
    public String getGroupId() {
        return getPreferences().getString("groupId", "");
    }

    @Override
    public void setGroupId(String groupId) {
        getPreferences().edit().putString("groupId", groupId).apply();
        // The group id is mirrored into the P2P channel preferences so both stores agree.
        AbstractP2PChannel.getPreferences(SdkContextHolder.getSDKContext().getContext()).edit().putString("groupId", groupId).apply();
    }

    @Override
    public String getHost() {
        return getPreferences().getString("host", "");
    }

    @Override
    public void setHost(String host) {
        // Calls toLowerCase() before the null check, so a null host throws. The value is
        // lowercased and trimmed before the scheme test.
        String sanitizedHost = host.toLowerCase().trim();
        if (!TextUtils.isEmpty(sanitizedHost) && !sanitizedHost.startsWith("http") && !sanitizedHost.startsWith("https")) {
            sanitizedHost = "https://" + sanitizedHost;
        }
        getPreferences().edit().putString("host", sanitizedHost).apply();
        // The sanitized host is mirrored into the P2P channel preferences.
        AbstractP2PChannel.getPreferences(SdkContextHolder.getSDKContext().getContext()).edit().putString("host", sanitizedHost).apply();
    }

    @Override
    public char[] getGroupUserId() {
        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        String value = getPreferences().getString("groupuserid", "");
        byte[] encryptedBytes = null;
        if (keyManager != null) {
            // Without a key manager nothing is decrypted, and the null bytes pass through to the
            // conversion below.
            encryptedBytes = keyManager.decryptStringToBytes(value);
        }
        // Both the decrypted bytes and the returned chars are registered for wiping.
        SecureWiper.registerBytes(encryptedBytes, 101);
        char[] returnValue = ByteConverter.toChars(encryptedBytes);
        SecureWiper.registerChars(returnValue, 101);
        return returnValue;
    }

    @Override
    public void setGroupUserId(char[] groupUserId) {
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
            // The chars are copied into a StringBuilder so savePendingValues can encrypt them
            // later without keeping a String.
            putPendingValue("groupuserid", new StringBuilder().append(groupUserId));
        } else {
            getPreferences().edit().putString("groupuserid", encryptChars(groupUserId)).commit();
        }
    }

    @Override
    public int getFrameworkVersion() {
        return getPreferences().getInt("Current_framework_version", 0);
    }

    @Override
    public void setFrameworkVersion(int frameworkVersion) {
        getPreferences().edit().putInt("Current_framework_version", frameworkVersion).commit();
    }

    @Override
    public String getUsername() {
        return getPreferences().getString("username", "");
    }

    @Override
    public void setUsername(String username) {
        getPreferences().edit().putString("username", username).commit();
    }

    @Override
    public void setRememberMe(boolean rememberMe) {
        getPreferences().edit().putBoolean("remember_me", rememberMe).apply();
    }

    @Override
    public void setUserId(long userId) {
        getPreferences().edit().putLong("userId", userId).commit();
    }

    @Override
    public long getUserId() {
        return getPreferences().getLong("userId", -1L);
    }

    @Override
    public byte[] getMasterHmacToken() {
        // A cached non-empty token is returned without touching preferences.
        if (!Base64Encoder.isEmptyBytes(masterHmacToken)) {
            return masterHmacToken;
        }

        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        if (keyManager == null) {
            Log.w("SDKDataModelImpl", "getMasterHMACToken: null keyManager");
            // Returns whatever is cached, possibly null or empty, when no key manager exists yet.
            return masterHmacToken;
        }

        final String encryptedToken = getPreferences().getString("masterHmacToken", "");
        if (!TextUtils.isEmpty(encryptedToken)) {
            masterHmacToken = keyManager.decryptStringToBytes(encryptedToken);
            // If decryption yields nothing, the stored string's own bytes are kept as the token
            // through the setter.
            if (Base64Encoder.isEmptyBytes(masterHmacToken) && !TextUtils.isEmpty(encryptedToken)) {
                setMasterHmacToken(encryptedToken.getBytes(), getMasterHmacTokenTimestamp());
            }
        }

        // Registered for wiping whether or not it was just loaded.
        SecureWiper.registerBytes(masterHmacToken, 100);

        return masterHmacToken;
    }

    @Override
    public void setMasterHmacToken(byte[] token, long timestamp) {
        synchronized (tokenLock) {
            // wipe previous master token
            if (!Base64Encoder.isEmptyBytes(masterHmacToken)) {
                // The old array is zeroed in place, so callers still holding it see zeros after
                // replacement.
                Arrays.fill(masterHmacToken, (byte) 0);
            }
            SecureWiper.registerBytes(token, 100);
            masterHmacToken = token;

            // An empty token clears the timestamp. Otherwise a non-positive timestamp is replaced
            // by the current time.
            if (Base64Encoder.isEmptyBytes(token)) {
                masterHmacTokenTimestamp = 0;
            } else {
                masterHmacTokenTimestamp = timestamp > 0 ? timestamp : TokenBundles.getCurrentTime();
            }

            // Outside IDLE the token is encrypted and written at once. In IDLE only placeholders
            // are queued, and the static token is encrypted at save time.
            if (SdkContextHolder.getSDKContext().getCurrentState() != SDKContext.State.IDLE) {
                CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
                String tokenString = Base64Encoder.isEmptyBytes(token) ? "" : keyManager.encryptToString(token);
                getPreferences().edit().putString("masterHmacToken", tokenString).apply();
                getPreferences().edit().putLong("hmacTokenTimeStamp", masterHmacTokenTimestamp).apply();
            } else {
                putPendingValue("masterHmacToken", "");
                // The timestamp is queued as a decimal string, which savePendingValues writes with
                // putString.
                putPendingValue("hmacTokenTimeStamp", String.valueOf(masterHmacTokenTimestamp));
            }
        }
    }

    @Override
    public long getMasterHmacTokenTimestamp() {
        return masterHmacTokenTimestamp;
    }

    @Override
    public byte[] getApplicationHmacToken() {
        if (!Base64Encoder.isEmptyBytes(applicationHmacToken)) {
            return applicationHmacToken;
        }

        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        if (keyManager == null) {
            Log.w("SDKDataModelImpl", "getApplicationHMACToken: null keyManager");
            return applicationHmacToken;
        }

        // Same lazy load as the master token, under the key "hmacToken".
        final String encryptedToken = getPreferences().getString("hmacToken", "");
        if (!TextUtils.isEmpty(encryptedToken)) {
            applicationHmacToken = keyManager.decryptStringToBytes(encryptedToken);
            if (Base64Encoder.isEmptyBytes(applicationHmacToken) && !TextUtils.isEmpty(encryptedToken)) {
                // A failed decryption keeps the stored string's bytes as the token, as in
                // getMasterHmacToken.
                setApplicationHmacToken(encryptedToken.getBytes());
            }
        }

        SecureWiper.registerBytes(applicationHmacToken, 100);

        return applicationHmacToken;
    }

    @Override
    public void setApplicationHmacToken(byte[] token) {
        synchronized (tokenLock) {
            // wipe previous application token
            if (!Base64Encoder.isEmptyBytes(applicationHmacToken)) {
                // Zeroes the previous array in place before replacing it.
                Arrays.fill(applicationHmacToken, (byte) 0);
            }
            SecureWiper.registerBytes(token, 100);
            applicationHmacToken = token;

            // Same rule as the master token: write encrypted outside IDLE, queue a placeholder
            // while IDLE.
            if (SdkContextHolder.getSDKContext().getCurrentState() != SDKContext.State.IDLE) {
                CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
                String tokenString = Base64Encoder.isEmptyBytes(token) ? "" : keyManager.encryptToString(token);
                getPreferences().edit().putString("hmacToken", tokenString).apply();
            } else {
                putPendingValue("hmacToken", "");
            }
        }
    }

    @Override
    public boolean hasGroupAndHost() {
        return !TextUtils.isEmpty(getHost()) && !TextUtils.isEmpty(getGroupId());
    }

    @Override
    public boolean hasSdkSettings() {
        // Outside IDLE with nothing queued, the persisted value is read. Otherwise the queued
        // value is used, which can be null while IDLE with nothing queued. The literal failure
        // text "Unable to fetch settings" counts as no settings.
        CharSequence sdkSettings = SdkContextHolder.getSDKContext().getCurrentState() != SDKContext.State.IDLE && !pendingValues.containsKey("sdkSettings") ? getPreferences().getString("sdkSettings", "") : pendingValues.get("sdkSettings");
        return !TextUtils.isEmpty(sdkSettings) && !"Unable to fetch settings".equalsIgnoreCase(sdkSettings.toString());
    }

    @Override
    public boolean hasApplicationHmacToken() {
        return !ArrayUtils.isEmptyByteArray(getApplicationHmacToken());
    }

    @Override
    public void setPendingGroupId(String pendingGroupId) {
        this.pendingGroupId = pendingGroupId;
    }

    @Override
    public String getPendingGroupId() {
        return pendingGroupId;
    }

    @Override
    public void setAppSettings(String appSettings) {
        // The settings are queued only in IDLE. The in-memory configuration update and the fetched
        // flag happen in both states.
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
            putPendingValue("appSettings", appSettings);
        }
        SdkContextHolder.getSDKContext().getAppConfiguration().updateSettings(appSettings);
        setAppSettingsFetched(true);
    }

    @Override
    public boolean isEnrollmentConfigured() {
        // Requires the server source ENROLLMENT_CONFIG plus a non-empty URL and group id.
        return getServerSource() == ServerSource.ENROLLMENT_CONFIG && !TextUtils.isEmpty(getEnrollmentConfigServerUrl()) && !TextUtils.isEmpty(getEnrollmentGroupId());
    }

    public boolean isBlocked() {
        return getLoginSettings().isAuthRequired();
    }

    @Override
    public boolean isUserLoggedIn() {
        return getPreferences().getBoolean("IsUserLoggedIn", false);
    }

    @Override
    public void setUserLoggedIn(boolean userLoggedIn) {
        getPreferences().edit().putBoolean("IsUserLoggedIn", userLoggedIn).commit();
    }

    @Override
    public boolean isAppSettingsFetched() {
        return getPreferences().getBoolean("appSettingsFetched", false);
    }

    @Override
    public void setAppSettingsFetched(boolean fetched) {
        getPreferences().edit().putBoolean("appSettingsFetched", fetched).apply();
    }

    @Override
    public String getEmail() {
        return getPreferences().getString("email", "");
    }

    @Override
    public void setEmail(String email) {
        getPreferences().edit().putString("email", email).apply();
    }

    @Override
    public void setAuthenticationMode(String mode) {
        getPreferences().edit().putString("authentication_mode", mode).apply();
    }

    @Override
    public String getAuthenticationMode() {
        return getPreferences().getString("authentication_mode", "");
    }

    @Override
    public int getMaxAttempts() {
        return getLoginSettings().getBiometricMode();
    }

    @Override
    public int getMinPasscodeLength() {
        return getLoginSettings().getAttemptCount();
    }

    @Override
    public boolean isSingleSignOnEnabled() {
        return getSdkConfiguration().getBooleanValue("PasscodePoliciesV2", "EnableSingleSignOn");
    }

    @Override
    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    @Override
    public int getLoginState() {
        return loginState;
    }

    @Override
    public void setEnrollmentState(int enrollmentState) {
        this.enrollmentState = enrollmentState;
    }

    @Override
    public int getEnrollmentState() {
        return enrollmentState;
    }

    public boolean isSingleSignOnActive() {
        // While IDLE, SSO counts as inactive until SDK settings have been queued.
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE && !pendingValues.containsKey("sdkSettings")) {
            return false;
        }
        return getSdkConfiguration().getBooleanValue("PasscodePoliciesV2", "EnableSingleSignOn");
    }

    @Override
    public String getEnrollmentGroupId() {
        return getPreferences().getString("sdk_enrollment_config_group_id", "");
    }

    public void setEnrollmentGroupId(String groupId) {
        getPreferences().edit().putString("sdk_enrollment_config_group_id", groupId).apply();
    }

    @Override
    public String getEnrollmentConfigServerUrl() {
        // The key starts with a space. The getter and setter must use the identical string or the
        // value is not found.
        return getPreferences().getString(" sdk_enrollment_config_server_url", "");
    }

    public void setEnrollmentServerUrl(String url) {
        getPreferences().edit().putString(" sdk_enrollment_config_server_url", url).apply();
    }

    @Override
    public void clearEnrollmentConfig() {
        setEnrollmentGroupId("");
        setEnrollmentServerUrl("");
    }

    public ProxySetupType getProxySetupType() {
        int proxySetupValue = SdkContextHolder.getSDKContext().getSDKConfiguration().getIntValue("AppTunnelingPoliciesV2", "AppTunnelMode");
        // Only codes 1 and 3 enable a proxy type. Every other code, including 2, maps to NONE.
        switch (proxySetupValue) {
            case 0:
                return ProxySetupType.NONE;
            case 1:
                return ProxySetupType.MAG;
            case 3:
                return ProxySetupType.BASIC_USERNAME_PASSWORD;
            default:
                return ProxySetupType.NONE;
        }
    }

    public boolean isAppTunnelEnabled() {
        // Tunneling needs both a proxy type other than NONE and the enable flag.
        return getProxySetupType() != ProxySetupType.NONE && getSdkConfiguration().getBooleanValue("AppTunnelingPoliciesV2", "EnableAppTunnel");
    }

    @Override
    public AuthMetaData authenticatePasscode(char[] passcode, int authType) {
        return getLoginSettings().createSessionFor(passcode, authType);
    }

    @Override
    public void setPasscodeEnabled(boolean ssoEnabled, boolean timeoutSession) {
        getLoginSettings().setSsoEnabled(ssoEnabled);
        // The timeout start is reset only when enabling.
        if (ssoEnabled) {
            getLoginSettings().setTimeout(TokenBundles.getCurrentTime(), timeoutSession);
        }
    }

    @Override
    public void clearPasscodeFlag() {
        getLoginSettings().setSsoEnabled(false);
    }

    public boolean isPasscodeConfigured() {
        return getLoginSettings().isLocked();
    }

    @Override
    public boolean isEnrollmentRequired() {
        return getLoginSettings().isPasscodeOnly();
    }

    @Override
    public boolean isPasscodeRequired() {
        return isBlocked() || isEnrollmentRequired();
    }

    @Override
    public SDKDataModelHandler.StateListener getStateListener() {
        return stateListener;
    }

    @Override
    public void setStateListener(SDKDataModelHandler.StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public boolean isPasscodeRefreshDue() {
        long lastAuthenticatedTime = getLoginSettings().getTimeout();
        long elapsedSinceAuthenticated = TokenBundles.getCurrentTime() - lastAuthenticatedTime;
        // Minutes converted to milliseconds. For example, 5 gives 300000 ms.
        long passcodeTimeoutMillis = getLoginSettings().getPasscodeTimeout() * 60L * 1000L;
        // a clock set back before the last authentication counts as past the timeout
        if (elapsedSinceAuthenticated < 0) {
            elapsedSinceAuthenticated = passcodeTimeoutMillis + 1;
        }

        // Returns true only when login settings are ready to unlock and either no authentication
        // time is recorded, the timeout is 0, or less time than the timeout has elapsed.
        return getLoginSettings().isReadyToUnlock() && (lastAuthenticatedTime == 0
                || passcodeTimeoutMillis == 0
                || elapsedSinceAuthenticated < passcodeTimeoutMillis);
    }

    @Override
    public void setOpdataUuid(String opDataUuid) {
        getPreferences().edit().putString("opdata_uuid", opDataUuid).commit();
    }

    @Override
    public String getOpdataUuid() {
        return getPreferences().getString("opdata_uuid", null);
    }

    @Override
    public void clearAllData() {
        // Tokens are cleared first, so their old arrays are zeroed. While IDLE, these clears are
        // only queued.
        setMasterHmacToken(new byte[0], 0);
        setApplicationHmacToken(new byte[0]);
        setHost("");
        setGroupId("");
        setEmail("");
        setMagCertData("");
        // The user id becomes 0 here, while getUserId defaults to -1 when no id has been stored.
        setUserId(0);
        setUsername("");
        onSettingsChanged(false);
        setUserLoggedIn(false);
        credentialPair = null;
        pendingGroupId = null;
        ready = false;
        settingsReady = false;
        // Drops the cached login settings so the next getLoginSettings builds fresh ones.
        SdkLoginSettings.clearInstance();
    }

    public void clearAppAndSdkSettings() {
        getPreferences().edit().remove("appSettings").commit();
        getPreferences().edit().remove("sdkSettings").commit();
    }

    @Override
    public DefaultEscrowRecord getEscrowConfig() {
        return new DefaultEscrowRecord(
                getPreferences().getString("host", ""),
                getApplicationHmacToken(),
                getPreferences().getString("console_version", ""),
                "",
                getPreferences().getLong("userId", 0));
    }

    public void setMagCertData(String magCert) {
        getPreferences().edit().putString("mag_cert_data", magCert).commit();
    }

    @Override
    public long getPasscodeLifetime() {
        return getLoginSettings().getPasscodeTimeout();
    }

    @Override
    public boolean isSingleUserMode() {
        // Single-user mode holds exactly when the retries value is 1.
        return 1 == getPasscodeRetries();
    }

    @Override
    public int getPasscodeRetries() {
        return getLoginSettings().getAuthType();
    }

    @Override
    public int getPasscodeAttemptsAllowed() {
        return getLoginSettings().getMaxFailedAttempts();
    }

    @Override
    public SdkLoginSettings getLoginSettings() {
        PinToken pinToken = null;
        // The active PIN token is preferred, then a stored one, and an invalid stored token is
        // replaced by null.
        if (context != null && context instanceof UnifiedPinComponents) {
            pinToken = ((UnifiedPinComponents) context).getTokenStorage().getActiveToken();
            if (pinToken == null) {
                pinToken = ((UnifiedPinComponents) context).getTokenStorage().getStoredToken();
                if (!pinToken.isValid()) {
                    pinToken = null;
                }
            }
        }
        return SdkLoginSettings.getInstance(
                pinToken,
                getSdkConfiguration(),
                context
        );
    }

    @Override
    public char[] getCredentialChars(int type) {
        char[] credentialData = null;
        // Type 2 combines the username with the decrypted group user id. An empty username yields
        // null. Type 1 returns the stored passcode only when a passcode is configured. Any other
        // type returns null.
        if (type == 2) {
            String username = getUsername();
            String encryptedGroupUserId = getPreferences().getString("groupuserid", "");
            if (TextUtils.isEmpty(username)) {
                return null;
            }

            CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
            // Decrypts without a null check on the key manager.
            byte[] decryptedGroupUserId = keyManager.decryptStringToBytes(encryptedGroupUserId);

            SecureWiper.registerBytes(decryptedGroupUserId, 101);

            char[] credentials = ByteConverter.toChars(decryptedGroupUserId);
            SecureWiper.registerChars(credentials, 101);

            Credentials2 credential = new Credentials2(username, credentials);
            credentialData = credential.getCombinedKey();
        } else if (type == 1 && isPasscodeConfigured()) {
            String passcode = getPreferences().getString("PasscodeValue", "");
            credentialData = passcode.toCharArray();
        }
        return credentialData;
    }

    @Override
    public Pair<String, String> getServerCredentials() {
        return credentialPair;
    }

    @Override
    public long getNetworkDisconnectTime() {
        return getPreferences().getLong("network_disconnect_time", 0);
    }

    @Override
    public void setNetworkDisconnectTime(long networkDisconnectTime) {
        getPreferences().edit().putLong("network_disconnect_time", networkDisconnectTime).commit();
    }

    @Override
    public boolean clearSession() {
        SDKContext sdkContext = SdkContextHolder.getSDKContext();
        // A session is cleared only outside IDLE, before first initialization, and with no
        // application token. It returns whether anything was cleared.
        if (sdkContext.getCurrentState() != SDKContext.State.IDLE && !isFirstTimeInitialized() && !hasApplicationHmacToken()) {
            clearAppAndSdkSettings();
            setHost("");
            // Queued values are dropped so a later save cannot restore cleared data.
            pendingValues.clear();
            setGroupId("");
            setEmail("");
            sdkContext.getDataStore().clear();
            sdkContext.getSDKConfiguration().clearSettings();
            sdkContext.getAppConfiguration().clearSettings();
            setServerSource(ServerSource.UNKNOWN);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCommonIdentity(Context context) {
        return AppInfoReader.getSharedPreferences(context).getBoolean("commonIdentity", false);
    }

    @Override
    public void clearSdkData(ClearReasonCode reason) {
        SdkLoginSettings.clearData(context, reason);
        pendingValues.clear();
    }

    @Override
    public void setEulaResponse(FetchEulaMessage.EulaContent eulaContent) {
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
            putPendingValue("eulaResponseJson", eulaContent.toJsonString());
        } else {
            getPreferences().edit().putString("eulaResponseJson", eulaContent.toJsonString()).commit();
        }
    }

    @Override
    public FetchEulaMessage.EulaContent getEulaResponse() {
        CharSequence eulaJson;
        // A queued response takes precedence over the persisted one.
        if (pendingValues.containsKey("eulaResponseJson")) {
            eulaJson = pendingValues.get("eulaResponseJson");
        } else {
            eulaJson = getPreferences().getString("eulaResponseJson", "");
        }
        FetchEulaMessage.EulaContent eulaContent = null;
        try {
            if (!TextUtils.isEmpty(eulaJson)) {
                eulaContent = new FetchEulaMessage.EulaContent(new JSONObject(eulaJson.toString()));
            }
        } catch (JSONException e) {
            // malformed JSON leaves the result null
        }
        return eulaContent;
    }

    @Override
    public void setEulaRequired(boolean required) {
        getPreferences().edit().putBoolean("isEulaRequired", required).commit();
    }

    @Override
    public void setLastEulaCheckTime() {
        getPreferences().edit().putLong("last_check_eula_time", TokenBundles.getCurrentTime()).commit();
    }

    @Override
    public String getHostUrl() {
        return getHost();
    }

    @Override
    public SharedPreferences getPreferences() {
        return SdkContextHolder.getSDKContext().getSharedPreferences();
    }

    @Override
    public Object putPendingValue(String key, CharSequence value) {
        return pendingValues.put(key, value);
    }

    @Override
    public String getAnalyticsCommonIdentity() {
        return getPreferences().getString("Analytics Common Identity", "");
    }

    @Override
    public void setAnalyticsCommonIdentity(String identity) {
        getPreferences().edit().putString("Analytics Common Identity", identity).commit();
    }

    @Override
    public boolean isEulaRequired() {
        return getPreferences().getBoolean("isEulaRequired", false);
    }

    @Override
    public void setUnifiedPinRotateKey(boolean unifiedPinRotateKey) {
        getPreferences().edit().putBoolean("unifiedPinRotateKey", unifiedPinRotateKey).commit();
    }

    @Override
    public void markRefreshTime(String intentTag) {
        getPreferences().edit().putLong("awsdk_refresh_time_stamp" + intentTag, TokenBundles.getCurrentTime()).apply();
    }

    @Override
    public boolean isRefreshDue(String intentTag, long refreshInterval, TimeUnit unit) {
        long milliseconds = unit.toMillis(refreshInterval);
        String refreshTag = "awsdk_refresh_time_stamp" + intentTag;
        long lastUpdated = getPreferences().getLong(refreshTag, 0);
        // Due when never marked or when more than the interval has passed. For example, with an
        // interval of 1 hour a mark 61 minutes ago is due.
        return lastUpdated == 0 || TokenBundles.getCurrentTime() - lastUpdated > milliseconds;
    }

    @Override
    public void setManagedBy(MDMStatusV1Message.Response.ManagedBy managedBy) {
        getPreferences().edit().putString("managedBy", managedBy.name()).commit();
    }

    @Override
    public boolean shouldShowLogin(Context context) {
        if (!isSingleSignOnActive() && !isUserLoggedIn()) {
            // When SSO is inactive and no user is logged in, login is shown if settings are
            // missing, retries are not 0, or there is no application token.
            return !hasSdkSettings() || getPasscodeRetries() != 0 || !hasApplicationHmacToken();
        }
        return false;
    }

    @Override
    public String getConsoleVersion() {
        return getPreferences().getString("console_version", "");
    }

    @Override
    public void setCurrentSsoStatus(boolean ssoEnabled) {
        getPreferences().edit().putBoolean("current_sso_status", ssoEnabled).commit();
    }

    @Override
    public void setServerSource(ServerSource serverSource) {
        getPreferences().edit().putString("srv_details_input_source", serverSource.toString()).commit();
    }

    @Override
    public ServerSource getServerSource() {
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        return ServerSource.valueOf(
                getPreferences().getString("srv_details_input_source", ServerSource.UNKNOWN.toString()));
    }

    @Override
    public void setAuthTypeDisabled(boolean authTypeDisabled) {
        getPreferences().edit().putBoolean("authTypeDisabled", authTypeDisabled).apply();
    }

    @Override
    public boolean isAuthTypeDisabled() {
        // The flag defaults to true but counts only after first initialization.
        return  isFirstTimeInitialized() && getPreferences().getBoolean("authTypeDisabled", true);
    }

    @Override
    public void setSupportInfo(SupportInfo supportInfo) {
        SharedPreferences.Editor mEditor = getPreferences().edit();
        mEditor.putString("support_email", supportInfo.email);
        mEditor.putString("support_phone", supportInfo.phone);
        mEditor.commit();
    }

    @Override
    public SupportInfo getSupportInfo() {
        String email = getPreferences().getString("support_email", "");
        String phone = getPreferences().getString("support_phone", "");
        return new SupportInfo(email, phone);
    }

    @Override
    public void setUnlockAttempts(int unlockAttempts) {
        getLoginSettings().setAttemptCount(unlockAttempts);
    }

    @Override
    public void setFirstTimeInitialized(boolean firstTimeInitialized) {
        getPreferences().edit().putBoolean("FirstTimeInitialized", firstTimeInitialized).commit();
    }

    @Override
    public boolean isFirstTimeInitialized() {
        return getPreferences().getBoolean("FirstTimeInitialized", false);
    }

    @Override
    public LoginFlowStartActivity getEnrollmentStartActivity() {
        int pos = getPreferences().getInt(" sdk_enrollment_config_start_activity", LoginFlowStartActivity.AutoDiscovery.ordinal());
        // A stored ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
        return LoginFlowStartActivity.values()[pos];
    }

    @Override
    public int getLockTimeout() {
        return SdkLoginSettings.getStoredAuthType();
    }

    @Override
    public void onSettingsChanged(boolean filtered) {
        //No op
    }
}
