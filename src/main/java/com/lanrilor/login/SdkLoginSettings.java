/*
 * Keeps one shared instance holding login and passcode state, backed by a unified pin token, a
 * token store and typed configuration. getInstance must run before any instance method, because it
 * sets the context, configuration and token, then loadSession picks the current session from the
 * token's metadata or the token store. Getters read the current session when there is one and fall
 * back to plain fields or to configuration otherwise. Setters update the fallback field, and only
 * when a session exists and the value changed do they save it and push it over the pin channel
 * through saveSession and refreshSession.
 */
package com.lanrilor.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel;
import com.lanrilor.keymanagement.unifiedpin.TokenRotator;
import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken;
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.login.ui.model.PasscodeHistory;
import com.lanrilor.login.ui.model.PasscodeMetadata;
import com.lanrilor.login.ui.model.PasscodeSettingMetadata;
import com.lanrilor.login.ui.session.PasscodeComplianceChecker;
import com.lanrilor.login.ui.session.PasscodeHistoryTracker;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.PasscodeHelper;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SdkClearAppHandler;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.sdk.p2p.SDKP2PContext;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Holds the login and passcode settings and the current authentication session.
 */
public class SdkLoginSettings {

    /**
     * Category under which every configuration key of this class is read.
     */
    private final static String SETTINGS_CATEGORY = "PasscodePoliciesV2";
    /**
     * Preference key set to false when configuration turns single sign-on off.
     */
    private final static String CURRENT_SSO_ENABLED = "current_sso_status";
    private final static String LAST_CRED_ENTRY_TIME_CURRENT_APP = "lastCredEntryTimeCurrentApp";
    /**
     * Fallback values returned by the getters, and used to build a session, while currentSession
     * is null.
     */
    private boolean ssoEnabled = false;
    private boolean locked = false;
    private long lastActivityTime = 0L;
    private int attemptCount = 0;
    private long lastCredEntryTime = 0L;

    /**
     * Created lazily by getInstance and dropped by resetInstance.
     */
    private static SdkLoginSettings instance = null;
    private TypedSettingsAccess configuration;
    private PasscodeHistoryTracker cachedUiCache;
    private PasscodeComplianceChecker cachedCredentialInfo;
    private AuthMetaData currentSession;
    private Context context;
    /**
     * Token passed to getInstance; when non-null, saves rebuild and publish a copy of it with the
     * new session.
     */
    private PinToken unifiedPinState;
    private SDKDataModel dataModel;
    /**
     * Null means policies are read fresh from configuration on each getPolicies call.
     */
    private PolicyWrapper passcodePolicy;

    private SdkLoginSettings() {
    }

    /**
     * Reads a JSON AuthMetaData stored under "authType" in the default shared preferences; a
     * missing or empty value gives 0.
     */
    public static int getStoredAuthType() {
        Context context = SdkContextHolder.getSdkContext().getContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sessionMetaDataJson = sharedPrefs.getString("authType", "");
        int authType = 0;
        if (!TextUtils.isEmpty(sessionMetaDataJson)) {
            AuthMetaData authMetaData = new Gson().fromJson(sessionMetaDataJson, AuthMetaData.class);
            authType = authMetaData.authType;
        }
        return authType;
    }

    // Clears the unified pin token and, when a channel exists, the app's data.
    public static void clearSession(Context context, ClearReasonCode reason) {
        PinToken pinToken = TokenBundles.createEmptyToken();
        // The context must implement both UnifiedPinComponents and ChannelRegistry, or these casts
        // throw ClassCastException.
        UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context;
        unifiedPinComponents.getNotifier().storeToken(pinToken);

        // Push the cleared token to the channel, then clear the app's data.
        ChannelRegistry registry = (ChannelRegistry) context;
        P2PChannel channel = registry.getChannel(DefaultTokenChannel.buildChannelId(context));
        if (channel != null) {
            channel.pushLocalData();
            // With no registered channel the empty token is still stored, but the app data is not
            // cleared.
            SdkLoginSettings.handleClearReason(context, reason);
        }
    }

    /**
     * Does nothing unless both keys are non-empty; if updateKeys throws, the later resets are
     * skipped and the error is only logged, leaving the cached session in place.
     */
    private void rotateKeys(byte[] escrowKey, byte[] sharedKey) {
        try {
            if (!ArrayUtils.isEmpty(escrowKey) && !ArrayUtils.isEmpty(sharedKey)) {
                SdkContextHolder.getSdkContext().updateKeys(context, escrowKey, sharedKey);
                UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context;
                unifiedPinComponents.getTokenService().clearToken();
                unifiedPinComponents.getEscrowKeyManager().reset();
                SdkLoginSettings.this.currentSession = null;
                SdkLoginSettings.this.unifiedPinState = null;
                SdkLoginSettings.this.passcodePolicy = null;
                SdkLoginSettings.this.lastActivityTime = 0L;
                dataModel.setAuthDisabled(true);
            }
        } catch (SDKContextException | IllegalArgumentException e) {
            AppLogger.errorWithTagAndThrowable("SDKLoginSettingsHelper", "Rotation to disabled failed", e);
        }
    }

    /**
     * Evaluation order matters: checkSsoEligible runs first and, when not eligible, also marks
     * auth as not disabled in the data model before the other checks are reached.
     */
    private void disableSsoIfNeeded() {
        if (checkSsoEligible() && ((UnifiedPinComponents) context).getPinStore().isKeyReady()
                && SdkContextHolder.getSdkContext().getState() != SDKContext.State.IDLE) {
            AppLogger.debugWithTag("SDKLoginSettingsHelper", "SITHAuthentication type is set to 'Disabled'.");

            // Reset the shared key and the escrow key.
            byte[] escrowKey = PbeKeyStore.loadEscrowKey(context);
            byte[] sharedKey = ((SdkContextController.ContextProvider) context).getKey();

            rotateKeys(escrowKey, sharedKey);
        }
    }

    /**
     * Needs unifiedPinState to be non-null, since createUpdatedSession reads its parts; one
     * timestamp is shared by the token and the store.
     */
    private void updateAndSaveSession() {
        // Save the session and its timestamp in the token store, then publish the updated token.
        TokenCrypto pinStore = ((UnifiedPinComponents) context).getPinStore();
        // Without a current session this builds one from the fallback fields and configuration.
        AuthMetaData session = SdkLoginSettings.this.getSession();
        long updateTimestamp = TokenBundles.currentTimestamp();
        PinToken updatedPinstate = SdkLoginSettings.this.createUpdatedSession(SdkLoginSettings.this.unifiedPinState, session, updateTimestamp);
        pinStore.getStore().setMetadata(session);
        pinStore.getStore().setTimestamp(updateTimestamp);
        ((UnifiedPinComponents) this.context).getNotifier().storeToken(updatedPinstate);
    }

    /**
     * Prefers the token's metadata, then the token store's metadata, and otherwise leaves no
     * session and no cached policy.
     */
    private void loadSession() {
        if (unifiedPinState != null && unifiedPinState.getMetadata() != null) {
            currentSession = unifiedPinState.getMetadata();
            passcodePolicy = new PolicyWrapper(currentSession.passcodePolicy);
        } else {
            AuthMetaData globalAuthFromTokenStore = null;
            if (context instanceof UnifiedPinComponents) {
                globalAuthFromTokenStore = ((UnifiedPinComponents) context).getPinStore().getStore().getMetadata();
            }
            if (globalAuthFromTokenStore == null) {
                currentSession = null;
                passcodePolicy = null;
            } else {
                currentSession = globalAuthFromTokenStore;
                passcodePolicy = new PolicyWrapper(currentSession.passcodePolicy);
            }
        }
        // Runs after the session is chosen so the eligibility check sees the new session's policy.
        disableSsoIfNeeded();
        // Both caches were built from the previous session's passcode details and history, so they
        // are dropped and rebuilt on next use.
        cachedCredentialInfo = null;
        cachedUiCache = null;
    }

    public static void handleClearReason(Context context, ClearReasonCode clearReason) {
        SdkClearAppHandler clearAppHandler = new SdkClearAppHandler(context, clearReason);
        SDKDataModel dataModel = new SDKDataModelImpl(context);
        clearAppHandler.handle(dataModel);
    }

    /**
     * The next getInstance call then builds a new object with a new data model.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Builds but does not store the new session; currentSession stays as it was until loadSession
     * runs again.
     */
    private AuthMetaData createSession(char[] secret, int type) {
        PasscodeHistoryTracker cache = SdkLoginSettings.this.getUiCache();
        // For current password, record the details.
        if (unifiedPinState != null && currentSession != null && currentSession.authType == 1) {
            // Get part name from either internal or external.
            String usedPasscode = !TextUtils.isEmpty(unifiedPinState.getPartName(1)) ? unifiedPinState.getPartName(1) : unifiedPinState.getPartName(2);

            // The salt is used as token.
            String usedPasscodeToken = TokenBundles.encodeSalt(unifiedPinState.getDkSalt());

            String passcodeHistory = usedPasscode + " " + usedPasscodeToken;

            cache.addToHistory(passcodeHistory);
        }

        PasscodeMetadata updatedPasscodeDetails = null;
        if (type == 1) {
            int passwordType = 1;
            // Type 1 is recorded as password type 1, or as 2 when the secret has both letters and
            // digits.
            if (PasscodeHelper.hasLetterAndDigit(secret)) {
                passwordType = 2;
            }

            // Only type 1 records passcode metadata; for any other type the new session has no
            // passcode details.
            updatedPasscodeDetails = new PasscodeMetadata(passwordType, PasscodeHelper.isPredictable(secret), secret.length, TokenBundles.currentTimestamp(), PasscodeHelper.countSpecialChars(secret));
        }

        // The positions that getOrCreateSession fills from ssoEnabled, lastActivityTime,
        // attemptCount and locked receive true, the current time, 0 and type == 1 here.
        return new AuthMetaData(cache.getHistory(), updatedPasscodeDetails, SdkLoginSettings.this.getPolicies().getPolicy(), type, true /* Default for new session */, TokenBundles.currentTimestamp(), 0 /* Default for new session */, type == 1, TokenBundles.currentTimestamp(), context.getPackageName(), getAppLabel(context), lastCredEntryTime);
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        final int stringRes = applicationInfo.labelRes;
        // Falls back to the non-localized label when there is no label resource, and to "LanriLor"
        // when that label is empty.
        String appLabel = stringRes == 0 ? (applicationInfo.nonLocalizedLabel == null ? null : applicationInfo.nonLocalizedLabel.toString()) : context.getString(stringRes);
        return TextUtils.isEmpty(appLabel) ? "LanriLor" : appLabel;
    }

    private AuthMetaData getOrCreateSession() {
        // With no session, the new object comes from the fallback fields, so later edits to it are
        // lost unless it is saved.
        AuthMetaData session = SdkLoginSettings.this.currentSession;
        if (session == null) {
            session = new AuthMetaData(SdkLoginSettings.this.getUiCache().getHistory(), SdkLoginSettings.this.getCredentialInfo() == null ? null : SdkLoginSettings.this.getCredentialInfo().getPasscodeMetadata(), SdkLoginSettings.this.getPolicies().getPolicy(), SdkLoginSettings.this.getAuthType(), ssoEnabled, lastActivityTime, attemptCount, locked, TokenBundles.currentTimestamp(), context.getPackageName(), getAppLabel(context), lastCredEntryTime);
            // The new session is not saved here.
        }
        return session;
    }

    /**
     * The object is created once, but every call replaces the context, configuration and token and
     * reloads the session; the data model keeps the context from the first call.
     */
    public synchronized static SdkLoginSettings getInstance(PinToken initialState, TypedSettingsAccess accessor, Context context) {
        if (instance == null) {
            instance = new SdkLoginSettings();
            instance.dataModel = new SDKDataModelImpl(context);
        }
        // Stores the application context rather than the one passed in.
        instance.context = context.getApplicationContext();
        instance.configuration = accessor;
        instance.unifiedPinState = initialState;
        instance.loadSession();
        return instance;
    }

    private boolean checkSsoEligible() {
        // Eligible when there is no session or the session's policy has authenticationType 0.
        boolean eligible = currentSession == null || currentSession.passcodePolicy.authenticationType == 0;
        if (!eligible) {
            dataModel.setAuthDisabled(false);
        }
        return eligible;
    }

    /**
     * Nothing is pushed when saveSession had neither a token nor a session to save.
     */
    public void refreshSession() {
        if (!saveSession())
            return;

        ChannelRegistry registry = (ChannelRegistry) context;
        P2PChannel channel = registry.getChannel(DefaultTokenChannel.buildChannelId(context));
        if (channel != null) {
            channel.pushLocalData();
        }
    }

    /**
     * The fallback always takes the value; the session is written and pushed only on a change, so
     * setting the same count twice causes no save.
     */
    public void setAttemptCount(int count) {
        this.attemptCount = count;
        if (currentSession != null && currentSession.currentOfflineAttempts != count) {
            currentSession.currentOfflineAttempts = count;
            refreshSession();
        }
    }

    /**
     * Same change-only pattern as setAttemptCount, applied to the session's isUserAuthenticated
     * flag.
     */
    public void setSsoEnabled(boolean enabled) {
        ssoEnabled = enabled;
        if (currentSession != null && currentSession.isUserAuthenticated != enabled) {
            currentSession.isUserAuthenticated = enabled;
            refreshSession();
        }
    }

    /**
     * With a token, the session is saved and a rebuilt token is published. Without a token, only
     * the store is updated. With neither, nothing is saved and false is returned.
     */
    private boolean saveSession() {
        TokenCrypto pinStore = ((UnifiedPinComponents) context).getPinStore();
        if (unifiedPinState != null) {
            updateAndSaveSession();
        } else if (currentSession != null) {
            pinStore.getStore().setMetadata(getSession());
            pinStore.getStore().setTimestamp(TokenBundles.currentTimestamp());
        } else
            return false;
        return true;
    }

    /**
     * With pushToChannel false the change is saved locally but not sent over the channel.
     */
    public void setTimeout(long timeoutTime, boolean pushToChannel) {
        lastActivityTime = timeoutTime;
        if (currentSession != null && currentSession.lastUserAuthTime != timeoutTime) {
            currentSession.lastUserAuthTime = timeoutTime;
            if (pushToChannel) {
                refreshSession();
            } else {
                saveSession();
            }
        }
    }

    /**
     * The preference is always written, but the session time only moves forward: a session holding
     * 5000 keeps it when 3000 is passed; nothing is saved or pushed here.
     */
    public void setLastCredEntryTime(long timestamp) {
        lastCredEntryTime = timestamp;
        SdkContextHolder.getSdkContext().getPreferences().edit().putLong(LAST_CRED_ENTRY_TIME_CURRENT_APP, timestamp).apply();
        if (currentSession != null && timestamp > currentSession.lastCredentialsEntryTime) {
            currentSession.lastCredentialsEntryTime = timestamp;
        }
    }

    /**
     * Updates the configuration we store
     *
     * @param configs - typed settings access that we use to control our passcodes and such.
     */
    public void updateConfiguration(TypedSettingsAccess configs) {
        // While the SDK is IDLE, or the new settings are empty, the call does nothing and the old
        // configuration stays.
        if (SdkContextHolder.getSdkContext().getState() != SDKContext.State.IDLE && configs.size() > 0) {
            configuration = configs;
            if (unifiedPinState != null && currentSession != null) {
                // The cached policy is replaced from the new configuration even when it turns out
                // equal to the session's.
                passcodePolicy = loadPolicies();
                PasscodeSettingMetadata newPolicy = passcodePolicy.getPolicy();
                PasscodeSettingMetadata oldPolicy = currentSession.passcodePolicy;
                // On a change the session takes the new policy, is saved and pushed, and then the
                // single sign-on check runs against the new authenticationType.
                if (!newPolicy.equals(oldPolicy)) {
                    currentSession.passcodePolicy = newPolicy;
                    refreshSession();

                    disableSsoIfNeeded();
                }
            }

            // Turning single sign-on off records it in preferences and unregisters the pin
            // channels; otherwise a token rotation is requested when the data model supports it.
            if (!configs.getBoolean(SETTINGS_CATEGORY, "EnableSingleSignOn")) {
                SharedPreferences prefs = SdkContextHolder.getSdkContext().getPreferences();
                prefs.edit().putBoolean(CURRENT_SSO_ENABLED, false).apply();
                SDKP2PContext.unregisterUnifiedPinChannels(context);
            } else if (dataModel.isSsoSupported()) {
                new TokenRotator(context, dataModel, null).requestRotation();
            }

        }
    }

    /**
     * Creates a session for the given credential and authentication type.
     *
     * @param credential                 - either a passcode or an offline token that the user had entered on a login screen.
     * @param authenticationTypeToUnlock - the authentication type of the new session.
     * @return the new session.
     */
    public AuthMetaData createSessionFor(char[] credential, int authenticationTypeToUnlock) {
        return createSession(credential, authenticationTypeToUnlock);
    }

    /**
     * A utility method to return either the session details from the last login or the default settings if no user has authenticated.
     *
     * @return an instance of AuthMetaData - no null instance is returned.
     */
    public AuthMetaData getSession() {
        return getOrCreateSession();
    }

    /**
     * @return the authentication type, 0 when none is set.
     */
    public int getAuthType() {
        // With no session, an unset configuration value (Integer.MIN_VALUE) or a bypassed auth
        // both give 0.
        int actualAuthType;

        if (currentSession != null) {
            actualAuthType = currentSession.authType;
        } else {
            actualAuthType = configuration.getInt(SETTINGS_CATEGORY, "AuthenticationType");
            if (actualAuthType == Integer.MIN_VALUE || dataModel.isAuthBypassed()) {
                actualAuthType = 0;
            }
        }

        return actualAuthType;
    }

    public int getBiometricMode() {
        SharedPreferences sharedPreferences = SdkContextHolder.getSdkContext().getPreferences();
        // Defaults to 0 when no mode has been stored.
        return sharedPreferences.getInt("biometric_mode", 0);
    }

    /**
     * @return the number of attempts a user has made in trying to authenticate.
     */
    public int getAttemptCount() {
        return currentSession == null ? attemptCount : currentSession.currentOfflineAttempts;
    }

    /**
     * @return the last user authentication time.
     */
    public long getTimeout() {
        return currentSession == null ? lastActivityTime : currentSession.lastUserAuthTime;
    }

    public int getMaxFailedAttempts() {
        // Without a cached policy this reads MaximumFailedAttempts from configuration; with one it
        // returns the wrapper's getMaxLength value.
        return (passcodePolicy == null) ? configuration.getInt(SETTINGS_CATEGORY, "MaximumFailedAttempts") : passcodePolicy.getMaxLength();
    }

    /**
     * Cached until loadSession clears it; built from the session's passcode details.
     */
    public PasscodeComplianceChecker getCredentialInfo() {
        if (currentSession == null || currentSession.passcodeDetails == null) {
            // No passcode details are recorded.
            return null;
        }

        if (cachedCredentialInfo == null) {
            cachedCredentialInfo = new PasscodeComplianceChecker(currentSession.passcodeDetails);
        }

        return cachedCredentialInfo;
    }

    public PasscodeHistoryTracker getUiCache() {
        // Outside a stored passcode session a new tracker with empty history is returned each
        // time, so anything added to it is not kept.
        if (unifiedPinState == null || currentSession == null || currentSession.authType != 1) {
            // There is either no passcode by policy or no current passcode.
            return new PasscodeHistoryTracker(new PasscodeHistory(new ArrayList<String>()), getPolicies().getLockoutLimit());
        }

        if (cachedUiCache == null) {
            cachedUiCache = new PasscodeHistoryTracker(currentSession.passcodeHistory, getPolicies().getLockoutLimit());
        }

        return cachedUiCache;
    }

    public PolicyWrapper getPolicies() {
        // With no cached wrapper, each call builds a new one from configuration without caching
        // it.
        return (passcodePolicy == null) ? loadPolicies() : passcodePolicy;
    }

    public long getPasscodeTimeout() {
        // The configured timeout is divided by 60 with integer division, so 300 gives 5 and 90
        // gives 1, the same as in loadPolicies.
        return (passcodePolicy == null) ? configuration.getLong(SETTINGS_CATEGORY, "PasscodeTimeout") / 60 : passcodePolicy.getRotationPeriod();
    }

    public boolean isAuthRequired() {
        boolean required;

        if (currentSession != null) {
            // With a session, both the session type must be 2 and its policy authenticationType 1;
            // without one, the configured wrapper's getMinLength must equal 1.
            required = currentSession.authType == 2 && currentSession.passcodePolicy.authenticationType == 1;
        } else {
            required = getPolicies().getMinLength() == 1;
        }

        return required;
    }

    public boolean isPasscodeOnly() {
        boolean passcodeOnly;

        // Mirror of isAuthRequired with the values swapped: session type 1 with policy
        // authenticationType 2, or getMinLength equal to 2.
        if (currentSession != null) {
            passcodeOnly = currentSession.authType == 1 && currentSession.passcodePolicy.authenticationType == 2;
        } else {
            passcodeOnly = getPolicies().getMinLength() == 2;
        }

        return passcodeOnly;
    }

    public boolean isLocked() {
        // Read from the session's isPasscodeSet when there is a session, else from the locked
        // fallback.
        return currentSession == null ? locked : currentSession.isPasscodeSet;
    }

    private PolicyWrapper loadPolicies() {
        int minimumLength = configuration.getInt(SETTINGS_CATEGORY, "MinimumPasscodeLength");
        int authType = configuration.getInt(SETTINGS_CATEGORY, "AuthenticationType");
        // Only AuthenticationType maps an unset value to 0; the other keys pass through whatever
        // the configuration returns.
        if (authType == Integer.MIN_VALUE) {
            authType = 0;
        }
        int complexChars = configuration.getInt(SETTINGS_CATEGORY, "MinimumNumberComplexCharacters");
        boolean allowSimple = configuration.getBoolean(SETTINGS_CATEGORY, "AllowSimple");
        int maxFailedAttempts = configuration.getInt(SETTINGS_CATEGORY, "MaximumFailedAttempts");
        int mode = configuration.getInt(SETTINGS_CATEGORY, "PasscodeMode");
        long rotationPeriod = configuration.getLong(SETTINGS_CATEGORY, "MaximumPasscodeAge");
        int lockoutLimit = configuration.getInt(SETTINGS_CATEGORY, "PasscodeHistory");
        long passcodeTimeout = configuration.getLong(SETTINGS_CATEGORY, "PasscodeTimeout") / 60L;

        return new PolicyWrapper(authType, mode, maxFailedAttempts, minimumLength, complexChars, allowSimple, rotationPeriod, lockoutLimit, passcodeTimeout);
    }

    /**
     * @param pinState        - current state - should be non-null
     * @param newSession      - the new policy to store with this state
     * @param newActivityTime - the next activity time to save as well
     * @return an updated pin token, building from pinState
     */
    private PinToken createUpdatedSession(PinToken pinState, AuthMetaData newSession, long newActivityTime) {
        // Copies every part of pinState and replaces only the activity time and the session
        // metadata.
        String internalPartName = pinState.getPartName(1);
        String externalPartName = pinState.getPartName(2);

        String externalPartTokenValue = pinState.getPartValue(2);
        String internalPartTokenValue = pinState.getPartValue(1);

        byte[] dkSalt = pinState.getDkSalt();
        byte[] pzleBox = pinState.getPzleBox();
        int version = pinState.getVersion();

        return new BundleToken(pinState.getRs1(), newActivityTime, internalPartName, internalPartTokenValue, dkSalt, pzleBox, newSession, externalPartName, externalPartTokenValue, version);
    }

    /**
     * True when there is no token or no metadata, and for auth types other than 1 and 2.
     */
    public boolean isSettingsValid() {
        if (unifiedPinState != null && unifiedPinState.getMetadata() != null) {
            AuthMetaData authMetaData = unifiedPinState.getMetadata();
            PolicyWrapper metaDataPolicy = new PolicyWrapper(authMetaData.passcodePolicy);
            if (authMetaData.authType == 2) {
                // For type 2 the wrapper's getMinLength must equal 2.
                return metaDataPolicy.getMinLength() == authMetaData.authType;
            } else if (authMetaData.authType == 1) {
                PasscodeComplianceChecker details = new PasscodeComplianceChecker(authMetaData.passcodeDetails);
                return details.isWithinPolicy(metaDataPolicy);
            }
        }
        return true;
    }

    public boolean isReadyToUnlock() {
        // Requires a token or auth type 0, plus valid settings, and then reports the session's
        // isUserAuthenticated or the ssoEnabled fallback.
        if ((unifiedPinState != null || getAuthType() == 0) && isSettingsValid()) {
            if(currentSession == null) {
                return ssoEnabled;
            }
            return currentSession.isUserAuthenticated;

        }

        return false;
    }
}
