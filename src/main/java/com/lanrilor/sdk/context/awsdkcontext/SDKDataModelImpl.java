/*
 * Keeps the SDK's enrollment, server, token, credential and login state behind SDKDataModel,
 * mostly in the SDK context's SharedPreferences and partly in fields held only in memory. While
 * the SDK context is IDLE, writes of settings, tokens, EULA content and the group user id are held
 * back in a map, and savePendingValues later writes them, encrypting the HMAC tokens and the group
 * user id through the key manager. The two HMAC tokens are static, so every instance shares them:
 * they are decrypted from preferences on first read, and zero-filled and replaced under one lock
 * on write. Passcode, timeout and attempt rules come from SdkLoginSettings through
 * getLoginSettings, and policy values come from the SDK configuration. Most of the later interface
 * methods forward to one of these core getters and setters.
 */
package com.lanrilor.sdk.context.awsdkcontext;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.gateway.enums.ProxySetupType;
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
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
import com.lanrilor.sdk.configuration.WorkHourSettings;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;
import com.lanrilor.sdk.context.awsdkcontext.pin.PinListener;
import com.lanrilor.sdk.p2p.AbstractP2PChannel;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.ByteConverter;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDataModelImpl implements SDKDataModel {
    /**
     * Guards writes to the two static tokens and the timestamp in setApplicationHmacToken,
     * setMasterHmacToken and refreshData; the lazy getters read and fill the same fields without
     * taking it.
     */
    private static final Object tokenLock = new Object();
    /**
     * Static, so every instance sees the same application token. Null or empty means not loaded or
     * not set, and getApplicationHmacToken then tries preferences. The array itself is handed out,
     * so a later set zero-fills the array callers already hold.
     */
    private static byte[] applicationHmacToken = null;
    /**
     * Master token, with the same sharing and wiping rules as the application token;
     * getEncryptionKey and the PBE aliases read it.
     */
    private static byte[] masterHmacToken = null;
    /**
     * Persisted next to the token, but getMasterHmacTokenTimestamp returns only this field and
     * nothing here reads hmacTokenTimeStamp back, so in a new process it is 0 until the token is
     * set again.
     */
    private static long masterHmacTokenTimestamp;
    // values held back while the SDK context is IDLE, written out by savePendingValues()
    static Map<String, CharSequence> pendingValues = new ConcurrentHashMap<>();
    /**
     * Pending keys in this list are encrypted by savePendingValues before they are stored; only
     * the group user id is listed.
     */
    private List<String> encryptedKeys = Arrays.asList(new String[]{"groupuserid"});
    /**
     * One slot for both setStateListener and setDataModelListener; getDataModelListener returns it
     * only when it also implements Listener.
     */
    private SDKDataModelHandler.StateListener stateListener;
    /**
     * ready and settingsReady are held only in memory; clearAllData and reset set both back to
     * false.
     */
    private boolean ready;
    /**
     * loginState and enrollmentState are in-memory values, also exposed as getTotalSteps and
     * getCurrentStep; each new instance starts them at 0.
     */
    private int loginState = 0;
    private int enrollmentState = 0;
    private Context context;
    /**
     * Username and password, or server and group through setServerAndGroup, held only in memory
     * until clearAllData, clearCredentials or reset drops them.
     */
    private Pair<String, String> credentialPair = null;
    private String pendingGroupId = null;
    private boolean settingsReady = false;
    /**
     * authenticated and credentialsValidated are per-instance session flags; only setAuthenticated
     * with loggedIn copies authenticated into stored state.
     */
    private boolean authenticated;
    private boolean credentialsValidated;
    /**
     * Held as given by setPin: the array is neither copied nor wiped here, so the caller keeps
     * ownership of its contents.
     */
    private char[] pin;
    private PinListener pinListener;
    /**
     * Shared by setProgressListener and setErrorCallback; whichever runs last wins.
     */
    private SDKDataModelHandler.ProgressListener progressListener;
    /**
     * Set by setUpdatedServerDetails and held only in memory; nothing here writes it to
     * preferences.
     */
    private String updatedServerDetails;

    /**
     * Takes the context from the SDK context holder, so the holder must already hold an SDK
     * context when this constructor runs.
     */
    public SDKDataModelImpl() {
        context = SdkContextHolder.getSDKContext().getContext();
    }

    /**
     * Keeps the application context rather than the one passed in; getLoginSettings and
     * isUnifiedPinEnabled test this stored context for UnifiedPinComponents.
     */
    public SDKDataModelImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Encrypts with the current key manager and writes through its own editor with apply(),
     * separately from any editor the caller is filling.
     */
    private void putEncryptedBytes(final String key, final byte[] value) {
        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        getPreferences().edit().putString(key, keyManager.encryptToString(value)).apply();
    }

    /**
     * Gives an empty string, not null, when there is no key manager or nothing to encrypt, so the
     * stored value is then empty; otherwise the chars become bytes and the key manager's string
     * form.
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
        // The class lock stops two flushes from interleaving; putPendingValue does not take it and
        // writes straight into the concurrent map.
        synchronized (SDKDataModelImpl.class) {
            if (!pendingValues.isEmpty()) {
                SharedPreferences.Editor editor = getPreferences().edit();
                for (Map.Entry<String, CharSequence> entry : pendingValues.entrySet()) {
                    String key = entry.getKey();
                    CharSequence value = entry.getValue();
                    // For the two token keys the pending value is ignored: the current static
                    // token bytes are encrypted and written through putEncryptedBytes, outside the
                    // batched editor.
                    if ("hmacToken".equals(key)) {
                        putEncryptedBytes(key, applicationHmacToken);
                        continue;
                    } else if ("masterHmacToken".equals(key)) {
                        putEncryptedBytes(key, masterHmacToken);
                        continue;
                    } else if (encryptedKeys.contains(key)) {
                        // A StringBuilder, as setGroupUserId stores, is copied into a char array
                        // registered for wiping before encryption; any other CharSequence goes
                        // through a String.
                        if (value instanceof StringBuilder) {
                            char[] chars = new char[((StringBuilder) value).length()];
                            ((StringBuilder) value).getChars(0, ((StringBuilder) value).length(), chars, 0);
                            SecureWiper.registerChars(chars, 101);
                            value = encryptChars(chars);
                        } else {
                            value = encryptChars(value.toString().toCharArray());
                        }
                    }
                    // Every remaining key, plus each encrypted group user id, goes into the
                    // batched editor as a String.
                    editor.putString(key, value == null ? null : value.toString());
                }

                // The map is emptied before the commit runs, so entries are not kept for another
                // attempt if the commit returns false.
                pendingValues.clear();
                // commit() writes synchronously and returns whether the write succeeded; the token
                // writes made with apply() are not part of this result.
                return editor.commit();
            }
            // With nothing pending no write happens, and false comes back just as for a failed
            // commit.
            return false;
        }
    }

    @Override
    public MDMStatusV1Message.Response.ManagedBy getManagedBy() {
        // Any mode but exactly standAlone, the empty default included, counts as MDM.
        return "standAlone".equals(getAuthenticationMode()) ? MDMStatusV1Message.Response.ManagedBy.AppCatalog : MDMStatusV1Message.Response.ManagedBy.MDM;
    }

    @Override
    public void setSdkSettings(String settings) {
        // In IDLE the raw string is also held pending, so hasSdkSettings can see it and
        // savePendingValues can store it; the live configuration is updated in every state.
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
        // Due when the app was never initialized, never checked, or more than 86400000 ms (24
        // hours) have passed. Example: last check at 1,000,000 and now 87,400,001 gives
        // 86,400,001, which is over the limit, so due; exactly 24 hours is not due.
        return !isFirstTimeInitialized() || lastCheckedTime == 0 || TokenBundles.getCurrentTime() - lastCheckedTime > 86400000L;
    }

    @Override
    public boolean needsSsoRefresh() {
        // True when SSO is on by policy but the last stored SSO status was off, or when a unified
        // PIN key rotation is flagged, whatever the SSO policy.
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
        // Registration is needed only when no application token can be loaded and the mode is not
        // standAlone, so a standalone app never needs it here.
        return !hasApplicationHmacToken() && !"standAlone".equals(getAuthenticationMode());
    }

    @Override
    public boolean isUnifiedPinMissing(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Missing when the application context does not implement UnifiedPinComponents at all, or
        // when its pin store has no passcode set.
        return !(applicationContext instanceof UnifiedPinComponents) || !((UnifiedPinComponents) applicationContext).getPinStore().getStore().isPasscodeSet();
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
        // The group id goes to both the SDK preferences and the P2P channel's preferences, each
        // with apply(); setHost does the same, so the two stores stay in step.
        getPreferences().edit().putString("groupId", groupId).apply();
        AbstractP2PChannel.getPreferences(SdkContextHolder.getSDKContext().getContext()).edit().putString("groupId", groupId).apply();
    }

    @Override
    public String getHost() {
        return getPreferences().getString("host", "");
    }

    @Override
    public void setHost(String host) {
        String sanitizedHost = host.toLowerCase().trim();
        if (!TextUtils.isEmpty(sanitizedHost) && !sanitizedHost.startsWith("http") && !sanitizedHost.startsWith("https")) {
            sanitizedHost = "https://" + sanitizedHost;
        }
        getPreferences().edit().putString("host", sanitizedHost).apply();
        AbstractP2PChannel.getPreferences(SdkContextHolder.getSDKContext().getContext()).edit().putString("host", sanitizedHost).apply();
    }

    @Override
    public char[] getGroupUserId() {
        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        // Reads the encrypted stored string and decrypts it when a key manager exists; both the
        // decrypted bytes and the returned chars are registered with SecureWiper, and the caller
        // gets that registered array.
        String value = getPreferences().getString("groupuserid", "");
        byte[] encryptedBytes = null;
        if (keyManager != null) {
            encryptedBytes = keyManager.decryptStringToBytes(value);
        }
        SecureWiper.registerBytes(encryptedBytes, 101);
        char[] returnValue = ByteConverter.toChars(encryptedBytes);
        SecureWiper.registerChars(returnValue, 101);
        return returnValue;
    }

    @Override
    public void setGroupUserId(char[] groupUserId) {
        // In IDLE the chars go pending as a StringBuilder, which savePendingValues encrypts
        // through its StringBuilder branch; otherwise they are encrypted now and committed
        // synchronously.
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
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
        // -1 means no user id is stored; clearAllData writes 0, so after a clear this returns 0,
        // not -1.
        return getPreferences().getLong("userId", -1L);
    }

    @Override
    public byte[] getMasterHmacToken() {
        // A loaded token short-circuits the read, and the same array is returned on every call
        // until a setter replaces it.
        if (!ArrayUtils.isEmpty(masterHmacToken)) {
            return masterHmacToken;
        }

        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        // Without a key manager the field is returned as it is, null or empty when nothing has
        // been loaded.
        if (keyManager == null) {
            Log.w("SDKDataModelImpl", "getMasterHMACToken: null keyManager");
            return masterHmacToken;
        }

        final String encryptedToken = getPreferences().getString("masterHmacToken", "");
        // Only a non-empty stored string is decrypted. If decryption yields nothing, the stored
        // string's own bytes become the token and setMasterHmacToken stores them again, encrypted,
        // or as pending while IDLE.
        if (!TextUtils.isEmpty(encryptedToken)) {
            masterHmacToken = keyManager.decryptStringToBytes(encryptedToken);
            if (ArrayUtils.isEmpty(masterHmacToken) && !TextUtils.isEmpty(encryptedToken)) {
                setMasterHmacToken(encryptedToken.getBytes(), getMasterHmacTokenTimestamp());
            }
        }

        // The loaded array is registered with SecureWiper under the same value the setter uses.
        SecureWiper.registerBytes(masterHmacToken, 100);

        return masterHmacToken;
    }

    @Override
    public void setMasterHmacToken(byte[] token, long timestamp) {
        // Holding tokenLock makes the wipe, the replace and the persisting of token and timestamp
        // one step for concurrent setters.
        synchronized (tokenLock) {
            // wipe previous master token
            if (!ArrayUtils.isEmpty(masterHmacToken)) {
                // Zero-filling also clears the array for any caller still holding it from
                // getMasterHmacToken, since that getter hands out this same array.
                Arrays.fill(masterHmacToken, (byte) 0);
            }
            SecureWiper.registerBytes(token, 100);
            masterHmacToken = token;

            // An empty token means cleared, so its timestamp is 0. Otherwise a positive timestamp
            // is kept, and 0 or less becomes the current time; setEncryptionKey passes 0, so its
            // key is stamped now.
            if (ArrayUtils.isEmpty(token)) {
                masterHmacTokenTimestamp = 0;
            } else {
                masterHmacTokenTimestamp = timestamp > 0 ? timestamp : TokenBundles.getCurrentTime();
            }

            // Outside IDLE the token is encrypted and written with apply(), an empty token as an
            // empty string. In IDLE only markers go pending, and savePendingValues later encrypts
            // whatever masterHmacToken holds at that time.
            if (SdkContextHolder.getSDKContext().getCurrentState() != SDKContext.State.IDLE) {
                CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
                String tokenString = ArrayUtils.isEmpty(token) ? "" : keyManager.encryptToString(token);
                getPreferences().edit().putString("masterHmacToken", tokenString).apply();
                getPreferences().edit().putLong("hmacTokenTimeStamp", masterHmacTokenTimestamp).apply();
            } else {
                putPendingValue("masterHmacToken", "");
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
        if (!ArrayUtils.isEmpty(applicationHmacToken)) {
            return applicationHmacToken;
        }

        CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
        if (keyManager == null) {
            Log.w("SDKDataModelImpl", "getApplicationHMACToken: null keyManager");
            return applicationHmacToken;
        }

        // Same lazy load as the master token: a non-empty stored string is decrypted, and if that
        // gives nothing the string's bytes are stored again as the token through
        // setApplicationHmacToken.
        final String encryptedToken = getPreferences().getString("hmacToken", "");
        if (!TextUtils.isEmpty(encryptedToken)) {
            applicationHmacToken = keyManager.decryptStringToBytes(encryptedToken);
            if (ArrayUtils.isEmpty(applicationHmacToken) && !TextUtils.isEmpty(encryptedToken)) {
                setApplicationHmacToken(encryptedToken.getBytes());
            }
        }

        SecureWiper.registerBytes(applicationHmacToken, 100);

        return applicationHmacToken;
    }

    @Override
    public void setApplicationHmacToken(byte[] token) {
        // Same wipe-then-replace under tokenLock as setMasterHmacToken, with no timestamp.
        synchronized (tokenLock) {
            // wipe previous application token
            if (!ArrayUtils.isEmpty(applicationHmacToken)) {
                Arrays.fill(applicationHmacToken, (byte) 0);
            }
            SecureWiper.registerBytes(token, 100);
            applicationHmacToken = token;

            // Outside IDLE the encrypted token is written at once; in IDLE a marker goes pending
            // and savePendingValues encrypts the field's bytes as they are then.
            if (SdkContextHolder.getSDKContext().getCurrentState() != SDKContext.State.IDLE) {
                CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
                String tokenString = ArrayUtils.isEmpty(token) ? "" : keyManager.encryptToString(token);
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
        // Outside IDLE with nothing pending the stored string is read; otherwise the pending value
        // is used, which is null when none is pending, and null counts as no settings. The text
        // "Unable to fetch settings", in any case, also counts as none.
        CharSequence sdkSettings = SdkContextHolder.getSDKContext().getCurrentState() != SDKContext.State.IDLE && !pendingValues.containsKey("sdkSettings") ? getPreferences().getString("sdkSettings", "") : pendingValues.get("sdkSettings");
        return !TextUtils.isEmpty(sdkSettings) && !"Unable to fetch settings".equalsIgnoreCase(sdkSettings.toString());
    }

    @Override
    public boolean hasApplicationHmacToken() {
        return !ArrayUtils.isEmpty(getApplicationHmacToken());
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
        // As with SDK settings, the string goes pending in IDLE; in every state the app
        // configuration is updated and appSettingsFetched is set true.
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
            putPendingValue("appSettings", appSettings);
        }
        SdkContextHolder.getSDKContext().getAppConfiguration().updateSettings(appSettings);
        setAppSettingsFetched(true);
    }

    @Override
    public boolean isEnrollmentConfigured() {
        // Needs all three: the source is ENROLLMENT_CONFIG, and both the server URL and the group
        // id are non-empty.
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
        // In IDLE the configuration counts only once SDK settings are pending; with none pending
        // SSO is treated as inactive. Outside IDLE the policy flag alone decides.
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
        // Reader and writer use the same key text, leading space included; changing it on one side
        // alone leaves the stored URL unreadable.
        return getPreferences().getString(" sdk_enrollment_config_server_url", "");
    }

    public void setEnrollmentServerUrl(String url) {
        getPreferences().edit().putString(" sdk_enrollment_config_server_url", url).apply();
    }

    @Override
    public void clearEnrollmentConfig() {
        // Clears by writing empty strings, so isEnrollmentConfigured and isEnrollmentConfigPending
        // both then see no configuration.
        setEnrollmentGroupId("");
        setEnrollmentServerUrl("");
    }

    public ProxySetupType getProxySetupType() {
        int proxySetupValue = SdkContextHolder.getSDKContext().getSDKConfiguration().getIntValue("AppTunnelingPoliciesV2", "AppTunnelMode");
        // Maps the AppTunnelMode policy integer: 0 is NONE, 1 MAG, 3 BASIC_USERNAME_PASSWORD; any
        // other value, 2 included, falls back to NONE.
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
        // Tunneling needs both a mode other than NONE and the EnableAppTunnel flag; an unmapped
        // mode keeps it off even with the flag on.
        return getProxySetupType() != ProxySetupType.NONE && getSdkConfiguration().getBooleanValue("AppTunnelingPoliciesV2", "EnableAppTunnel");
    }

    @Override
    public AuthMetaData authenticatePasscode(char[] passcode, int authType) {
        return getLoginSettings().createSessionFor(passcode, authType);
    }

    @Override
    public void setPasscodeEnabled(boolean ssoEnabled, boolean timeoutSession) {
        // The SSO flag is always updated; only when enabling is the authentication time stamped
        // with the current time, with timeoutSession passed on to the login settings.
        getLoginSettings().setSsoEnabled(ssoEnabled);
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
        // The passcode timeout is taken in minutes. Example: 5 gives 300,000 ms; last
        // authentication at 1,000,000 and now 1,200,000 gives 200,000 elapsed, under the limit.
        long passcodeTimeoutMillis = getLoginSettings().getPasscodeTimeout() * 60L * 1000L;
        // a clock set back before the last authentication counts as past the timeout
        if (elapsedSinceAuthenticated < 0) {
            elapsedSinceAuthenticated = passcodeTimeoutMillis + 1;
        }

        // Beyond ready-to-unlock, one of three cases must hold: no authentication recorded (0), a
        // timeout of 0, or elapsed time under the limit. Elapsed time equal to the limit, or the
        // clock-set-back case, fails unless one of the first two holds.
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
        // Returns null, not an empty string, when no id is stored.
        return getPreferences().getString("opdata_uuid", null);
    }

    @Override
    public void clearAllData() {
        // Tokens are cleared first through their setters, which zero-fill the old arrays and store
        // empty values, or markers while IDLE. setHost("") stores an empty host without the https
        // prefix. The login settings instance is reset last, so the next getLoginSettings call
        // starts afresh.
        setMasterHmacToken(new byte[0], 0);
        setApplicationHmacToken(new byte[0]);
        setHost("");
        setGroupId("");
        setEmail("");
        setMagCertData("");
        setUserId(0);
        setUsername("");
        onSettingsChanged(false);
        setUserLoggedIn(false);
        credentialPair = null;
        pendingGroupId = null;
        ready = false;
        settingsReady = false;
        SdkLoginSettings.resetInstance();
    }

    public void clearAppAndSdkSettings() {
        // Two separate synchronous commits remove the stored settings strings; pending copies in
        // pendingValues are left in place.
        getPreferences().edit().remove("appSettings").commit();
        getPreferences().edit().remove("sdkSettings").commit();
    }

    @Override
    public DefaultEscrowRecord getEscrowConfig() {
        // Built anew on each call from the stored host, console version and user id plus the
        // application token; the user id defaults to 0 here, whereas getUserId defaults to -1.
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
        // True only when getPasscodeRetries returns exactly 1.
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
        // A cached pin token is preferred; otherwise a current one is created and kept only when
        // usable. Without UnifiedPinComponents, or with an unusable token, null is passed to
        // getInstance.
        if (context != null && context instanceof UnifiedPinComponents) {
            pinToken = ((UnifiedPinComponents) context).getNotifier().getCachedToken();
            if (pinToken == null) {
                pinToken = ((UnifiedPinComponents) context).getNotifier().createCurrentToken();
                if (!pinToken.isUsable()) {
                    pinToken = null;
                }
            }
        }
        // Each call looks up the pin token again before asking for the instance, so callers should
        // fetch the login settings where they use them.
        return SdkLoginSettings.getInstance(
                pinToken,
                getSdkConfiguration(),
                context
        );
    }

    @Override
    public char[] getCredentialChars(int type) {
        char[] credentialData = null;
        // Type 2 combines the stored username with the decrypted group user id into one key, and
        // gives null when no username is stored. Type 1 returns the stored passcode only when a
        // passcode is configured. Any other type, or type 1 without a passcode, gives null.
        if (type == 2) {
            String username = getUsername();
            String encryptedGroupUserId = getPreferences().getString("groupuserid", "");
            if (TextUtils.isEmpty(username)) {
                return null;
            }

            CryptoStore keyManager = SdkContextHolder.getSDKContext().getKeyManager();
            byte[] decryptedGroupUserId = keyManager.decryptStringToBytes(encryptedGroupUserId);

            // Both the decrypted bytes and the chars made from them are registered for wiping
            // before Credentials2 combines them.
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
        // Clears only a half-finished setup: the context is running, first-time initialization
        // never completed, and no application token exists. In any other case nothing changes and
        // false comes back.
        if (sdkContext.getCurrentState() != SDKContext.State.IDLE && !isFirstTimeInitialized() && !hasApplicationHmacToken()) {
            clearAppAndSdkSettings();
            setHost("");
            // Pending values go too, so nothing held back is written over the cleared state later.
            pendingValues.clear();
            setGroupId("");
            setEmail("");
            sdkContext.getKeyStore().clear();
            sdkContext.getSDKConfiguration().clearSettings();
            sdkContext.getAppConfiguration().clearSettings();
            // With the source reset to UNKNOWN, isEnrollmentConfigured stays false until a new
            // source is set.
            setServerSource(ServerSource.UNKNOWN);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCommonIdentity(Context context) {
        // Read from the app metadata bundle under commonIdentity, false when absent.
        return AppInfoReader.getAppMetaData(context).getBoolean("commonIdentity", false);
    }

    @Override
    public void clearSdkData(ClearReasonCode reason) {
        // The login settings clear the session for the reason first; then every pending value is
        // dropped so none is written afterwards.
        SdkLoginSettings.clearSession(context, reason);
        pendingValues.clear();
    }

    @Override
    public void setEulaResponse(FetchEulaMessage.EulaContent eulaContent) {
        // In IDLE the JSON goes pending; otherwise it is committed at once.
        if (SdkContextHolder.getSDKContext().getCurrentState() == SDKContext.State.IDLE) {
            putPendingValue("eulaResponseJson", eulaContent.toJsonString());
        } else {
            getPreferences().edit().putString("eulaResponseJson", eulaContent.toJsonString()).commit();
        }
    }

    @Override
    public FetchEulaMessage.EulaContent getEulaResponse() {
        CharSequence eulaJson;
        // A pending response is used in preference to the stored one in any state, not only while
        // IDLE.
        if (pendingValues.containsKey("eulaResponseJson")) {
            eulaJson = pendingValues.get("eulaResponseJson");
        } else {
            eulaJson = getPreferences().getString("eulaResponseJson", "");
        }
        FetchEulaMessage.EulaContent eulaContent = null;
        try {
            // Empty or absent JSON gives null without any parse.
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
        // Every read and write here goes through the SDK context's preferences, fetched on each
        // call, so the holder must hold a context whenever this model is used.
        return SdkContextHolder.getSDKContext().getSharedPreferences();
    }

    @Override
    public Object putPendingValue(String key, CharSequence value) {
        // Returns the previous value for the key, or null. ConcurrentHashMap rejects null keys and
        // values, so value must not be null.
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
        // The key is the prefix plus the tag with no separator; updateChallenge uses the tag
        // _challenge, giving awsdk_refresh_time_stamp_challenge.
        getPreferences().edit().putLong("awsdk_refresh_time_stamp" + intentTag, TokenBundles.getCurrentTime()).apply();
    }

    @Override
    public boolean isRefreshDue(String intentTag, long refreshInterval, TimeUnit unit) {
        long milliseconds = unit.toMillis(refreshInterval);
        String refreshTag = "awsdk_refresh_time_stamp" + intentTag;
        long lastUpdated = getPreferences().getLong(refreshTag, 0);
        // Due when never marked or when strictly more than the interval has passed. Example: 1
        // HOURS is 3,600,000 ms; marked at 10,000,000, a time of 13,600,000 is not due but
        // 13,600,001 is.
        return lastUpdated == 0 || TokenBundles.getCurrentTime() - lastUpdated > milliseconds;
    }

    @Override
    public void setManagedBy(MDMStatusV1Message.Response.ManagedBy managedBy) {
        // Stored by enum name; getManagedBy does not read this back but derives its result from
        // the authentication mode.
        getPreferences().edit().putString("managedBy", managedBy.name()).commit();
    }

    @Override
    public boolean shouldShowLogin(Context context) {
        if (!isSingleSignOnActive() && !isUserLoggedIn()) {
            // Login is skipped while SSO is active or the user is logged in. Otherwise it shows
            // when SDK settings are missing, getPasscodeRetries is non-zero, or no application
            // token exists.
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
        // valueOf needs the stored text to equal a constant's name exactly, and anything else
        // throws IllegalArgumentException; setServerSource writes toString(), which for an enum is
        // the name unless ServerSource overrides it.
        return ServerSource.valueOf(
                getPreferences().getString("srv_details_input_source", ServerSource.UNKNOWN.toString()));
    }

    @Override
    public void setAuthTypeDisabled(boolean authTypeDisabled) {
        getPreferences().edit().putBoolean("authTypeDisabled", authTypeDisabled).apply();
    }

    @Override
    public boolean isAuthTypeDisabled() {
        // Before first initialization this is false whatever is stored; afterwards a missing flag
        // reads as true.
        return  isFirstTimeInitialized() && getPreferences().getBoolean("authTypeDisabled", true);
    }

    @Override
    public void setSupportInfo(SupportInfo supportInfo) {
        // Both support fields go through one editor and one synchronous commit.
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
        // The start activity is stored as an ordinal, AutoDiscovery by default; an ordinal outside
        // the enum's range throws, and reordering LoginFlowStartActivity changes which value a
        // stored number means.
        int pos = getPreferences().getInt(" sdk_enrollment_config_start_activity", LoginFlowStartActivity.AutoDiscovery.ordinal());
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

    private boolean getFlag(String key) {
        // getFlag defaults to false; setFlag and setValue write with apply(), so their disk writes
        // are asynchronous, unlike the setters that use commit().
        return getPreferences().getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private void setValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private static byte[] orEmpty(byte[] bytes) {
        // Turns a null token into a new empty array, so the data-store key getters never return
        // null.
        return bytes == null ? new byte[0] : bytes;
    }

    // The SDK data store: the application HMAC is the HMAC key, the master HMAC the encryption key.

    @Override
    public byte[] getHmacKey() {
        // The application token as HMAC key, or an empty array when none can be loaded.
        return orEmpty(getApplicationHmacToken());
    }

    @Override
    public byte[] getEncryptionKey() {
        return orEmpty(getMasterHmacToken());
    }

    @Override
    public void setEncryptionKey(byte[] encryptionKey) {
        // Timestamp 0 makes setMasterHmacToken stamp the key with the current time.
        setMasterHmacToken(encryptionKey, 0);
    }

    @Override
    public void setEncryptionKeyWithTime(byte[] encryptionKey, long keyTimeStamp) {
        setMasterHmacToken(encryptionKey, keyTimeStamp);
    }

    @Override
    public long getKeyTimestamp() {
        return getMasterHmacTokenTimestamp();
    }

    @Override
    public String getDeviceToken() {
        return getDeviceUid();
    }

    // Server details and identity.

    @Override
    public String getServerUrl() {
        return getHost();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        setHost(serverUrl);
    }

    @Override
    public String getServerName() {
        return getHost();
    }

    @Override
    public String getAwSrvUrl() {
        return getHost();
    }

    @Override
    public String getServiceHost() {
        return getHost();
    }

    @Override
    public String getHostname() {
        return getHost();
    }

    @Override
    public String getOrganizationGroup() {
        return getGroupId();
    }

    /**
     * Keeps the server and group given for validation; resolving them stores them as host and
     * group id.
     */
    @Override
    public void setServerAndGroup(String serverUrl, String groupId) {
        // Server URL and group id land in credentialPair as first and second, the same slot as
        // username and password, so a later setServerCredentials replaces them.
        setServerCredentials(serverUrl, groupId);
    }

    @Override
    public boolean hasServerDetails() {
        return hasGroupAndHost();
    }

    @Override
    public Pair<String, String> getCredentials() {
        return getServerCredentials();
    }

    @Override
    public Pair<String, String> getUserCredentials() {
        // getCredentials, getUserCredentials and getServerCredentials all return the same
        // in-memory pair, null until something sets it.
        return getServerCredentials();
    }

    @Override
    public void setUserCredentials(String username, String password) {
        setServerCredentials(username, password);
    }

    @Override
    public void clearCredentials() {
        // Only the in-memory pair is dropped; the stored username and group user id remain.
        credentialPair = null;
    }

    /**
     * The server URL that resolving the server details gave, when it differs from the stored one.
     */
    @Override
    public String getUpdatedServerDetails() {
        return updatedServerDetails;
    }

    @Override
    public void setUpdatedServerDetails(String serverUrl) {
        updatedServerDetails = serverUrl;
    }

    @Override
    public void setServerDetails(String serverUrl) {
        setHost(serverUrl);
    }

    @Override
    public void setServerDetailsUpdated(boolean updated) {
        setFlag("srv_details_updated", updated);
    }

    @Override
    public SDKDataModel.ServerSource getDataSource() {
        return getServerSource();
    }

    @Override
    public boolean isAnchorApp() {
        // True only when the stored source is ANCHOR; a stored value that names no constant throws
        // through getServerSource.
        return getServerSource() == ServerSource.ANCHOR;
    }

    @Override
    public void setAnchorCode(String anchorCode) {
        setValue("anchor_code", anchorCode);
    }

    @Override
    public String getServerVersion() {
        return getConsoleVersion();
    }

    @Override
    public boolean isEnrollmentConfigValid() {
        return isEnrollmentConfigured();
    }

    /**
     * An enrollment configuration is pending while it is set but the server details do not come
     * from it yet.
     */
    @Override
    public boolean isEnrollmentConfigPending() {
        return !TextUtils.isEmpty(getEnrollmentConfigServerUrl()) && getServerSource() != ServerSource.ENROLLMENT_CONFIG;
    }

    @Override
    public LoginFlowStartActivity getLoginFlowStart() {
        return getEnrollmentStartActivity();
    }

    @Override
    public LoginFlowStartActivity getLoginFlowStartActivity() {
        return getEnrollmentStartActivity();
    }

    @Override
    public String getServerUid() {
        return getPreferences().getString("server_uid", "");
    }

    @Override
    public void setServerUid(String serverUid) {
        setValue("server_uid", serverUid);
    }

    @Override
    public String getDeviceUid() {
        return LanriLorDevice.getAwDeviceUid(context);
    }

    @Override
    public void setDeviceId(String deviceId) {
        LanriLorDevice.saveDeviceUid(context, deviceId);
    }

    @Override
    public String getAppIdentifier() {
        return context.getPackageName();
    }

    @Override
    public String getAccountId() {
        // String form of the stored id, so "-1" when none is stored.
        return String.valueOf(getUserId());
    }

    @Override
    public String getDisplayName() {
        return getUsername();
    }

    @Override
    public void setOgName(String ogName) {
        setValue("og_name", ogName);
    }

    @Override
    public void setAppName(String appName) {
        setValue("app_name", appName);
    }

    @Override
    public void setAppVersionCode(int currentVersion) {
        getPreferences().edit().putInt("app_version_code", currentVersion).apply();
    }

    @Override
    public void setAppSharedUserId(String appSharedUserId) {
        setValue("app_shared_user_id", appSharedUserId);
    }

    @Override
    public void setCertName(String certName) {
        setValue("cert_name", certName);
    }

    @Override
    public void setEmbeddedServerFlag(boolean embeddedServerFlag) {
        setFlag("embedded_server", embeddedServerFlag);
    }

    @Override
    public void setAuthDomainList(String authDomainList) {
        setValue("auth_domain_list", authDomainList);
    }

    @Override
    public void setAvailableDeviceSpace(long availableDeviceSpace) {
        getPreferences().edit().putLong("available_device_space", availableDeviceSpace).apply();
    }

    @Override
    public void setTimestamp(long time) {
        getPreferences().edit().putLong("data_timestamp", time).apply();
    }

    @Override
    public void saveData(String data) {
        setValue("saved_data", data);
    }

    @Override
    public Object getSetting(String key, CharSequence alterKey) {
        Map<String, ?> all = getPreferences().getAll();
        Object value = all.get(key);
        // The main key wins when its value is non-null; otherwise, when an alternate key is given,
        // that key's value is returned. Example: key a absent and alterKey b stored as 5 gives 5;
        // with alterKey null the result is null.
        return value != null || alterKey == null ? value : all.get(alterKey.toString());
    }

    // Tokens.

    @Override
    public void setTokenBytes(byte[] token) {
        setApplicationHmacToken(token);
    }

    @Override
    public byte[] getAuthToken() {
        return getApplicationHmacToken();
    }

    @Override
    public boolean isTokenValid() {
        return hasApplicationHmacToken();
    }

    @Override
    public byte[] getAppHmac() {
        return getApplicationHmacToken();
    }

    @Override
    public void setAppHmac(byte[] token) {
        setApplicationHmacToken(token);
    }

    @Override
    public boolean hasAppHmac() {
        return hasApplicationHmacToken();
    }

    @Override
    public void setHmacKey(byte[] token) {
        setApplicationHmacToken(token);
    }

    @Override
    public byte[] getHmacSecret() {
        return getApplicationHmacToken();
    }

    /**
     * The HMAC that signs compliance reports, or null when the app has none.
     */
    @Override
    public byte[] getReportCredentials() {
        // hasApplicationHmacToken already loads the token, so the second call returns the cached
        // array.
        return hasApplicationHmacToken() ? getApplicationHmacToken() : null;
    }

    @Override
    public byte[] getMasterHmac() {
        return getMasterHmacToken();
    }

    @Override
    public void setMasterHmac(byte[] token, int timestamp) {
        // The int timestamp widens to long; 0 or less means the key is stamped now.
        setMasterHmacToken(token, timestamp);
    }

    @Override
    public byte[] getHmacToken() {
        return getMasterHmacToken();
    }

    @Override
    public long getHmacTokenTimestamp() {
        return getMasterHmacTokenTimestamp();
    }

    @Override
    public void setHmacToken(byte[] token, long timestamp) {
        setMasterHmacToken(token, timestamp);
    }

    @Override
    public byte[] getPbeHmac() {
        return getMasterHmacToken();
    }

    @Override
    public boolean isPbeComplete() {
        // Complete once a non-empty master token can be loaded, from memory or decrypted from
        // preferences.
        return !ArrayUtils.isEmpty(getMasterHmacToken());
    }

    /**
     * The key of the escrow record: the app's HMAC token, which signs the escrow request (as in
     * getEscrowConfig).
     */
    @Override
    public byte[] getEscrowKeyValue() {
        return getApplicationHmacToken();
    }

    @Override
    public EscrowRecord getEscrowRecord() {
        return getEscrowConfig();
    }

    // Modes and identities.

    @Override
    public String getAuthMode() {
        return getAuthenticationMode();
    }

    @Override
    public void setAuthMode(String mode) {
        setAuthenticationMode(mode);
    }

    @Override
    public String getCommonAnalyticsId() {
        return getAnalyticsCommonIdentity();
    }

    @Override
    public void setCommonAnalyticsId(String identity) {
        setAnalyticsCommonIdentity(identity);
    }

    @Override
    public String getCommonOpdataId() {
        return getOpdataUuid();
    }

    @Override
    public void setCommonOpdataId(String identity) {
        setOpdataUuid(identity);
    }

    @Override
    public String getDeviceUuid() {
        return getOpdataUuid();
    }

    @Override
    public void setDeviceUuid(String uuid) {
        setOpdataUuid(uuid);
    }

    @Override
    public boolean isCommonIdEnabled(Context context) {
        return isCommonIdentity(context);
    }

    @Override
    public boolean isCommonIdentityEnabled(Context context) {
        return isCommonIdentity(context);
    }

    @Override
    public boolean isP2PEnabled(Context context) {
        // P2P needs common identity and no p2p_disabled flag; the flag alone can only turn it off.
        return !getFlag("p2p_disabled") && isCommonIdentity(context);
    }

    @Override
    public void setP2PDisabled(boolean disabled) {
        setFlag("p2p_disabled", disabled);
    }

    @Override
    public boolean isSsoEnabled() {
        return isSingleSignOnEnabled();
    }

    @Override
    public boolean isSsoSessionValid() {
        return isSingleSignOnActive();
    }

    @Override
    public boolean isSsoSupported() {
        return isSingleSignOnEnabled();
    }

    @Override
    public int getSsoMode() {
        // 1 while SSO is active, else 0.
        return isSingleSignOnActive() ? 1 : 0;
    }

    @Override
    public int getAuthenticationType() {
        return getLoginSettings().getAuthType();
    }

    @Override
    public int getPasscodeMode() {
        return getSdkConfiguration().getInt("PasscodePoliciesV2", "PasscodeMode");
    }

    @Override
    public int getPinComplexity() {
        return getSdkConfiguration().getInt("PasscodePoliciesV2", "PasscodeComplexity");
    }

    @Override
    public boolean isBiometricEnabled() {
        // Any non-zero stored biometric mode counts as enabled.
        return getPreferences().getInt("biometric_mode", 0) != 0;
    }

    @Override
    public boolean isIntegratedAuthEnabled() {
        return getFlag("integrated_auth");
    }

    @Override
    public boolean isOfflineAllowed() {
        return getFlag("offline_mode");
    }

    @Override
    public void setOfflineMode(boolean val) {
        setFlag("offline_mode", val);
    }

    @Override
    public void setShowOfflineBanner(boolean showOfflineBanner) {
        setFlag("show_offline_banner", showOfflineBanner);
    }

    @Override
    public void setEnabled(boolean value) {
        setFlag("sdk_enabled", value);
    }

    @Override
    public void setAuthAfterStart(boolean authAfterStart) {
        setFlag("auth_after_start", authAfterStart);
    }

    @Override
    public void setShouldPin(boolean shouldPin) {
        setFlag("should_pin", shouldPin);
    }

    @Override
    public void setShowForgotPin(boolean showForgotPin) {
        setFlag("show_forgot_pin", showForgotPin);
    }

    @Override
    public void setBlockAllApps(boolean blockAllApp) {
        setFlag("block_all_apps", blockAllApp);
    }

    @Override
    public void setClearIds(boolean clearIds) {
        setFlag("clear_ids", clearIds);
    }

    @Override
    public void setMdmAuthIdle(boolean mdmAuthIdle) {
        setFlag("mdm_auth_idle", mdmAuthIdle);
    }

    @Override
    public void setMdmAuthUsername(String mdmAuthUsername) {
        setValue("mdm_auth_username", mdmAuthUsername);
    }

    @Override
    public void setFingerprintStatus(boolean isHardwareSupported, boolean hasEnrolledFingerPrints) {
        // Both fingerprint values go through one editor and one apply().
        getPreferences().edit().putBoolean("fingerprint_hardware", isHardwareSupported)
                .putBoolean("fingerprint_enrolled", hasEnrolledFingerPrints).apply();
    }

    @Override
    public boolean isSharedDevice() {
        return getFlag("shared_device");
    }

    @Override
    public boolean isCheckedOut() {
        return getFlag("checked_out");
    }

    @Override
    public boolean isCompromised() {
        return getFlag("compromised");
    }

    @Override
    public boolean isDeviceStolen() {
        return isCompromised();
    }

    @Override
    public boolean isDefaultAccountGroup(Context context) {
        // An empty stored group id counts as the default group; the context is not consulted.
        return TextUtils.isEmpty(getGroupId());
    }

    // Initialization and enrollment.

    @Override
    public boolean isUserInitialized() {
        return isFirstTimeInitialized();
    }

    @Override
    public void setInitialized(boolean initialized, boolean loggedIn) {
        setFirstTimeInitialized(initialized);
        setUserLoggedIn(loggedIn);
    }

    @Override
    public boolean isFirstLaunch() {
        return !isFirstTimeInitialized();
    }

    @Override
    public boolean isContextInitRequired(Context context) {
        return !isDeviceUdidInitialized(context);
    }

    @Override
    public int getInitState() {
        // Returns the enum ordinal, so the number changes if SDKContext.State is reordered.
        return SdkContextHolder.getSDKContext().getState().ordinal();
    }

    @Override
    public boolean isDestroyed() {
        return SdkContextHolder.getSDKContext().getState() == SDKContext.State.IDLE;
    }

    @Override
    public boolean isSessionLocked() {
        return SdkContextHolder.getSDKContext().isLocked();
    }

    /** The console's server and group are known: the login screens may run (SDK settings come after). */
    @Override
    public boolean isConfigured() {
        return hasGroupAndHost();
    }

    @Override
    public boolean isConfigurationFetched() {
        return isAppSettingsFetched();
    }

    @Override
    public void setConfigurationFetched(boolean fetched) {
        setAppSettingsFetched(fetched);
    }

    @Override
    public boolean isAppRegistered() {
        return hasApplicationHmacToken();
    }

    @Override
    public boolean shouldRegisterByAnchor() {
        return needsRegistration();
    }

    @Override
    public boolean isEnrollmentComplete() {
        return hasGroupAndHost() && hasApplicationHmacToken();
    }

    @Override
    public boolean isDeviceEnrolled() {
        return getFlag("active_enrollment");
    }

    @Override
    public void setActiveEnrollment(boolean activeEnrollment) {
        setFlag("active_enrollment", activeEnrollment);
    }

    @Override
    public boolean isEnrolled() {
        return isDeviceEnrolled();
    }

    @Override
    public boolean isEmmEnrolled() {
        return isDeviceEnrolled();
    }

    @Override
    public boolean isEnrolledWithAgent(Context context) {
        return isDeviceEnrolled();
    }

    @Override
    public boolean isManagedByAgent(Context context) {
        // Managed only when the derived manager is MDM, meaning any mode but standAlone, and the
        // active_enrollment flag is set.
        return getManagedBy() == MDMStatusV1Message.Response.ManagedBy.MDM && isDeviceEnrolled();
    }

    @Override
    public boolean isDeviceManaged(Context context) {
        return isManagedByAgent(context);
    }

    @Override
    public Boolean isEmmAccessApproved() {
        return getFlag("emm_access_approved");
    }

    @Override
    public boolean isComplianceEnabled() {
        // Enabled when the OnDeviceCompliancePolicies bundle has any entry.
        return !getSdkConfiguration().getBundle("OnDeviceCompliancePolicies").isEmpty();
    }

    @Override
    public boolean isApteligentEnabled() {
        return WorkHourSettings.flagsFor(context).getBoolean("apteligentEnabled");
    }

    @Override
    public boolean shouldResetApteligent() {
        return !isApteligentEnabled();
    }

    @Override
    public long getStartTime() {
        return getPreferences().getLong("compliance_start_time", 0);
    }

    @Override
    public void setStartTime(long startTime) {
        getPreferences().edit().putLong("compliance_start_time", startTime).apply();
    }

    // Credentials, passcode and login.

    @Override
    public String getUserInput() {
        return getUsername();
    }

    @Override
    public char[] getPassword() {
        return getGroupUserId();
    }

    @Override
    public boolean isPasswordSet() {
        // Checks only that both stored strings are non-empty; the group user id is not decrypted.
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPreferences().getString("groupuserid", ""));
    }

    @Override
    public boolean hasStoredCredentials() {
        return isPasswordSet();
    }

    @Override
    public char[] getSecret(int type) {
        return getCredentialChars(type);
    }

    @Override
    public char[] getPasscode() {
        // The stored passcode as chars, an empty array when none is stored.
        return getPreferences().getString("PasscodeValue", "").toCharArray();
    }

    @Override
    public void setPasscode(String passcode) {
        getPreferences().edit().putString("PasscodeValue", passcode).commit();
    }

    @Override
    public void setPasscode(char[] passcode) {
        // Goes through a String so both overloads store the same key with commit().
        setPasscode(new String(passcode));
    }

    @Override
    public boolean hasPasscode() {
        return getPasscode().length > 0;
    }

    @Override
    public boolean isPasscodeSet() {
        return isPasscodeConfigured();
    }

    @Override
    public void clearPasscode() {
        clearPasscodeFlag();
    }

    @Override
    public boolean isPasscodeRequired(Context context) {
        return isPasscodeRequired();
    }

    @Override
    public boolean isPinRequired() {
        return isPasscodeRequired();
    }

    @Override
    public boolean isPinSet() {
        // Set only when the unified PIN components exist and their store has a passcode, the
        // inverse of isUnifiedPinMissing.
        return !isUnifiedPinMissing(context);
    }

    @Override
    public char[] getPin() {
        return pin;
    }

    @Override
    public void setPin(char[] pin) {
        this.pin = pin;
    }

    @Override
    public int getPinLength() {
        return getPreferences().getInt("secure_pin_length", 0);
    }

    @Override
    public void setSecurePinLength(int securePinLength) {
        getPreferences().edit().putInt("secure_pin_length", securePinLength).apply();
    }

    @Override
    public void setMinimumPinLength(int minimumPinLength) {
        getPreferences().edit().putInt("minimum_pin_length", minimumPinLength).apply();
    }

    @Override
    public void setMaximumPinLength(int maximumPinLength) {
        getPreferences().edit().putInt("maximum_pin_length", maximumPinLength).apply();
    }

    @Override
    public PinListener getPinListener() {
        return pinListener;
    }

    @Override
    public void setPinListener(PinListener pinListener) {
        this.pinListener = pinListener;
    }

    @Override
    public AuthMetaData deriveKeyMaterial(char[] credential, int authType) {
        return authenticatePasscode(credential, authType);
    }

    @Override
    public AuthMetaData encode(char[] credential, int authType) {
        return authenticatePasscode(credential, authType);
    }

    /**
     * Records the failure count, then builds the session for the PIN under the current
     * authentication type.
     */
    @Override
    public AuthMetaData getAuthMetaData(char[] decryptPin, int authFailCount) {
        setUnlockAttempts(authFailCount);
        return authenticatePasscode(decryptPin, getAuthenticationType());
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Marks this login authenticated; with loggedIn the logged-in state is stored as well.
     */
    @Override
    public void setAuthenticated(boolean authenticated, boolean loggedIn) {
        this.authenticated = authenticated;
        if (loggedIn) {
            setUserLoggedIn(authenticated);
        }
    }

    @Override
    public void updateSessionState(boolean authenticated, boolean persist) {
        setAuthenticated(authenticated, persist);
    }

    @Override
    public void setCredentialsValidated(boolean validated) {
        credentialsValidated = validated;
    }

    @Override
    public void setVerified(boolean verified) {
        credentialsValidated = verified;
    }

    @Override
    public boolean isUserVerified() {
        return credentialsValidated;
    }

    @Override
    public boolean isLoginVerified(Context context) {
        return !getFlag("login_verification_pending");
    }

    @Override
    public void setLoginVerificationPending(boolean pending) {
        setFlag("login_verification_pending", pending);
    }

    @Override
    public int getFailedAttempts() {
        return getLoginSettings().getAttemptCount();
    }

    @Override
    public void setFailedAttempts(int attempts) {
        setUnlockAttempts(attempts);
    }

    @Override
    public int getAuthFailCount() {
        return getFailedAttempts();
    }

    @Override
    public int getPinTryCount() {
        return getFailedAttempts();
    }

    @Override
    public int getAttemptLimit() {
        return getPasscodeAttemptsAllowed();
    }

    @Override
    public int getRetryLimit() {
        return getPasscodeAttemptsAllowed();
    }

    @Override
    public int getPinRetryCount() {
        // Example: 5 attempts allowed and 2 failed leaves 3.
        return getPasscodeAttemptsAllowed() - getFailedAttempts();
    }

    @Override
    public boolean hasPendingAuth() {
        return isPasscodeRefreshDue();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return isPasscodeRequired();
    }

    @Override
    public boolean isAuthBypassed() {
        return getFlag("auth_disabled");
    }

    @Override
    public void setAuthDisabled(boolean disabled) {
        setFlag("auth_disabled", disabled);
    }

    @Override
    public boolean shouldMoveToBack() {
        // True while a passcode is required and the stored logged-in flag is off.
        return isPasscodeRequired() && !isUserLoggedIn();
    }

    @Override
    public boolean shouldChangeToUserPass() {
        // True when the auth type is 2, the type getCredentialChars builds from username and group
        // user id, and those two are not both stored.
        return getAuthenticationType() == 2 && !isPasswordSet();
    }

    @Override
    public boolean isAppBlocked() {
        return isBlocked();
    }

    @Override
    public void setClearReasonCode(ClearReasonCode reason) {
        setValue("clear_reason_code", reason.name());
    }

    @Override
    public boolean hasPendingClear() {
        // Any non-empty stored reason name means a clear is pending.
        return !TextUtils.isEmpty(getPreferences().getString("clear_reason_code", ""));
    }

    @Override
    public void clearData(ClearReasonCode reason) {
        clearSdkData(reason);
    }

    // Session.

    @Override
    public long getLastAuthTime() {
        return getLoginSettings().getTimeout();
    }

    @Override
    public long getSessionStartTime() {
        return getLastAuthTime();
    }

    @Override
    public long getSessionTimeout() {
        return getPasscodeLifetime();
    }

    /**
     * The passcode lifetime in minutes, which the session manager's timer turns into milliseconds.
     */
    @Override
    public long getAuthenticationTimeout() {
        return getPasscodeLifetime();
    }

    @Override
    public SdkLoginSettings getSessionManager() {
        return getLoginSettings();
    }

    @Override
    public boolean isSessionValid() {
        return isPasscodeRefreshDue();
    }

    @Override
    public void invalidateSession() {
        // Clears both the stored logged-in flag, with commit(), and the in-memory authenticated
        // flag; credentialsValidated is left as it is.
        setUserLoggedIn(false);
        authenticated = false;
    }

    @Override
    public void setLocked(boolean locked) {
        if (locked) {
            // Locking is reported to the SDK context as an anchor-app lock with the stored
            // context; unlocking is reported as a login success.
            SdkContextHolder.getSDKContext().onAnchorAppLocked(context);
        } else {
            SdkContextHolder.getSDKContext().notifyLoginSuccess();
        }
    }

    @Override
    public void setLoginRequired(boolean required) {
        // Stored as the inverse: requiring login marks the user logged out.
        setUserLoggedIn(!required);
    }

    /**
     * Drops what is kept in memory; stored values stay.
     */
    @Override
    public void refreshData() {
        // Under tokenLock the cached tokens are dropped, so the next getter decrypts them again
        // from preferences; stored values are untouched.
        synchronized (tokenLock) {
            applicationHmacToken = null;
            masterHmacToken = null;
        }
        SdkLoginSettings.resetInstance();
    }

    /**
     * Called when the SDK context is destroyed: what this model holds in memory goes, stored
     * values stay for the next initialization.
     */
    @Override
    public void reset() {
        // Any value still pending, tokens set while IDLE included, is discarded unless
        // savePendingValues ran before this.
        refreshData();
        pendingValues.clear();
        credentialPair = null;
        pendingGroupId = null;
        authenticated = false;
        credentialsValidated = false;
        ready = false;
        settingsReady = false;
    }

    // Unified PIN.

    @Override
    public boolean isUnifiedPinEnabled() {
        // Depends only on the stored application context implementing UnifiedPinComponents; unlike
        // isPinSet, no pin store state is checked.
        return context instanceof UnifiedPinComponents;
    }

    @Override
    public void setUnifiedPinApplied(boolean applied) {
        setFlag("unified_pin_applied", applied);
    }

    @Override
    public boolean usesPbeChannel() {
        // Requires both unified PIN support and the commonIdentity metadata flag.
        return isUnifiedPinEnabled() && isCommonIdentity(context);
    }

    /**
     * Keys derived from a passcode: passcode authentication.
     */
    @Override
    public boolean isPbeBased() {
        // Auth type 1, the type for which getCredentialChars returns the stored passcode.
        return getAuthenticationType() == 1;
    }

    @Override
    public boolean isPbeDisabled() {
        return !isUnifiedPinEnabled();
    }

    @Override
    public boolean isRotationNotificationEnabled() {
        return isUnifiedPinEnabled();
    }

    @Override
    public void setRotationPending(boolean pending) {
        setUnifiedPinRotateKey(pending);
    }

    // EULA.

    @Override
    public FetchEulaMessage.EulaContent getEulaInfo() {
        return getEulaResponse();
    }

    @Override
    public FetchEulaMessage.EulaContent getTimeoutConfig() {
        return getEulaResponse();
    }

    @Override
    public FetchEulaMessage.EulaContent getAcceptedEulaContent() {
        return getEulaResponse();
    }

    @Override
    public void setAcceptedEulaContent(FetchEulaMessage.EulaContent acceptedLatestEulaContent) {
        setEulaResponse(acceptedLatestEulaContent);
    }

    @Override
    public boolean isEulaCheckRequired() {
        return isEulaCheckDue();
    }

    @Override
    public boolean isEulaAccepted() {
        // Accepted whenever isEulaRequired is false, including when the flag was never stored.
        return !isEulaRequired();
    }

    // Challenges.

    @Override
    public String getChallenge() {
        return getPreferences().getString("challenge", "");
    }

    @Override
    public void setLastChallenge(String lastChallenge) {
        setValue("challenge", lastChallenge);
    }

    @Override
    public void clearChallenge() {
        getPreferences().edit().remove("challenge").apply();
    }

    /**
     * Replaces the challenge once the given time has passed since the last one was set.
     */
    @Override
    public boolean updateChallenge(String challenge, long requestId, TimeUnit unit) {
        // requestId serves as the interval in the given unit. Example: with 10 MINUTES and a
        // challenge set 5 minutes ago nothing changes and false comes back; after 11 minutes the
        // challenge is replaced and the mark reset. The first call is always due.
        if (!isRefreshDue("_challenge", requestId, unit)) {
            return false;
        }
        setLastChallenge(challenge);
        markRefreshTime("_challenge");
        return true;
    }

    // Refresh marks.

    @Override
    public byte[] getCertPins() {
        // Stored Base64 text is decoded with DEFAULT flags; text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return Base64.decode(getPreferences().getString("cert_pins", ""), Base64.DEFAULT);
    }

    @Override
    public boolean isExpired(String tag, long interval, TimeUnit unit) {
        return isRefreshDue(tag, interval, unit);
    }

    @Override
    public void updateTimestamp(String tag) {
        markRefreshTime(tag);
    }

    @Override
    public void clearFlag(String tag) {
        markRefreshTime(tag);
    }

    // Values written when the context allows.

    @Override
    public void putString(String key, String value) {
        // Only goes pending; nothing is stored until save, persist or savePendingValues runs, and
        // a null value throws from the map.
        putPendingValue(key, value);
    }

    @Override
    public void saveSetting(String key, String value) {
        putPendingValue(key, value);
    }

    @Override
    public boolean save() {
        return savePendingValues();
    }

    @Override
    public boolean persist() {
        return savePendingValues();
    }

    @Override
    public void clearCache() {
        // Clears the stored identity and tokens through clearAllData, not just values held in
        // memory.
        clearAllData();
    }

    // Progress of the chain that runs over this model.

    @Override
    public int getCurrentStep() {
        // Steps are backed by the in-memory enrollment and login states, so they start at 0 on a
        // new instance and are never stored.
        return getEnrollmentState();
    }

    @Override
    public void setCurrentStep(int step) {
        setEnrollmentState(step);
    }

    @Override
    public int getTotalSteps() {
        return getLoginState();
    }

    @Override
    public SDKDataModelHandler.ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public void setProgressListener(SDKDataModelHandler.ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setErrorCallback(SDKDataModelHandler.Callback callback) {
        // The callback goes into the progress listener slot, replacing any listener set earlier.
        progressListener = callback;
    }

    @Override
    public SDKDataModelHandler.Listener getDataModelListener() {
        // Null when the stored state listener does not also implement Listener.
        return stateListener instanceof SDKDataModelHandler.Listener ? (SDKDataModelHandler.Listener) stateListener : null;
    }

    @Override
    public void setDataModelListener(SDKDataModelHandler.Listener listener) {
        stateListener = listener;
    }
}
