/*
 * Declares the contract of the SDK data model, extending BaseDataModel: getters, setters and
 * checks over enrollment, server, authentication, passcode, token, EULA, settings and session
 * values. SDKContextImpl fetches the implementation from Koin in initDependencies, checks
 * isEnrollmentComplete before scheduling beacon sampling, and calls reset when the context is
 * destroyed. The ServerSource enum at the end types where the server UID came from. The later
 * groups, as their own comments say, add further names that callers use, several of them for one
 * stored value.
 */
package com.lanrilor.sdk.context.awsdkcontext;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.login.LoginFlowStartActivity;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.net.FetchEulaMessage;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.context.BaseDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import java.util.concurrent.TimeUnit;

/**
 * SDKContextImpl fetches this type from Koin on every initDependencies call and keeps the latest
 * result for reset and the enrollment check.
 */
public interface SDKDataModel extends BaseDataModel {

    String getDisplayName();

    void setShouldPin(boolean shouldPin);

    String getServerUrl();

    /**
     * getServerSource, declared below, reports where the value returned here came from.
     */
    String getServerUid();

    /**
     * Sets the SDK's model's OG name
     *
     */
    void setOgName(String ogName);

    /**
     * Sets the SDK's App Version code
     *
     */
    void setAppVersionCode(int currentVersion);

    /**
     * Sets the SDK's data model EmbeddedServerFlag
     *
     */
    void setEmbeddedServerFlag(boolean embeddedServerFlag);

    /**
     * Get the flag to denote if the enrollment has completed.
     * @return boolean indicating enrollment status
     */
    boolean isEnrollmentComplete();

    /**
     * Gets the source that the server UID was retrieved from.
     *
     * @return the {@link SDKDataModel.ServerSource server source}
     * @see SDKDataModel#getServerUid()
     */
    ServerSource getServerSource();

    boolean isAuthenticationRequired();

    long getUserId();

    void setEnabled(boolean value);

    boolean isSsoEnabled();

    void setAuthAfterStart(boolean authAfterStart);

    byte[] getAuthToken();

    long getLastAuthTime();

    void setSecurePinLength(int securePinLength);

    boolean isPasscodeSet();

    void clearCredentials();

    /**
     * Uses androidx.core.util.Pair, the same type imported for getServerCredentials and
     * getCredentials, not the android.util.Pair that SDKContextCallable uses.
     */
    androidx.core.util.Pair<String, String> getUserCredentials();

    void setMinimumPinLength(int minimumPinLength);

    int getAuthenticationType();
    /**
     * Accepts one of the ServerSource constants declared at the end; getServerSource and
     * getDataSource return that same type.
     */
    void setServerSource(ServerSource serverSource);

    void setManagedBy(MDMStatusV1Message.Response.ManagedBy managedBy);

    void setVerified(boolean verified);

    boolean isOfflineAllowed();

    /**
     * Returns Object, so callers must cast the result to the type they expect.
     */
    Object getSetting(String key, CharSequence alterKey);

    int getPasscodeMode();

    boolean isDeviceStolen();

    /**
     * Returns a mutable char array, as do getSecret, getGroupUserId, getCredentialChars,
     * getPassword and getPasscode, so a caller can clear the contents it received after use, which
     * a String would not allow.
     */
    char[] getPin();

    boolean isSsoSessionValid();

    boolean isCompromised();

    boolean isSharedDevice();

    LoginFlowStartActivity getLoginFlowStartActivity();

    boolean isAuthenticated();

    boolean isIntegratedAuthEnabled();

    void setAcceptedEulaContent(FetchEulaMessage.EulaContent acceptedLatestEulaContent);

    void setMdmAuthIdle(boolean mdmAuthIdle);

    boolean isEulaAccepted();

    SDKDataModelHandler.Listener getDataModelListener();

    void saveData(String data);

    String getDeviceUid();

    void setMaximumPinLength(int maximumPinLength);

    void setAuthDomainList(String authDomainList);

    /**
     * Overloaded by the no-argument isPasscodeRequired further down; the call picks the form by
     * whether a Context is passed.
     */
    boolean isPasscodeRequired(Context context);

    void setOfflineMode(boolean val);

    long getSessionTimeout();

    MDMStatusV1Message.Response.ManagedBy getManagedBy();

    String getAccountId();

    boolean isBiometricEnabled();

    SharedPreferences getPreferences();

    void setMdmAuthUsername(String mdmAuthUsername);

    EscrowRecord getEscrowRecord();

    int getPinLength();

    void setShowForgotPin(boolean showForgotPin);

    boolean isDefaultAccountGroup(Context context);

    SdkLoginSettings getLoginSettings();

    boolean isAppBlocked();

    boolean isCheckedOut();

    String getServerName();

    void clearPasscode();

    void setDeviceId(String deviceId);

    void setLastChallenge(String lastChallenge);

    int getAuthFailCount();

    boolean isPinSet();

    /**
     * Redeclares the BaseDataModel method here; setGroupId is declared below as its setter in this
     * interface.
     */
    @Override
    String getGroupId();

    com.lanrilor.sdk.context.awsdkcontext.pin.PinListener getPinListener();
    void setAvailableDeviceSpace(long availableDeviceSpace);

    /**
     * Takes the PIN as a char array together with the current failure count; authenticatePasscode,
     * deriveKeyMaterial and encode also produce AuthMetaData from a char array and an int type.
     */
    AuthMetaData getAuthMetaData(char[] decryptPin, int authFailCount);

    String getChallenge();

    int getPinRetryCount();

    boolean hasPendingClear();

    /**
     * Takes a ClearReasonCode, as do clearSdkData and setClearReasonCode.
     */
    void clearData(ClearReasonCode reason);

    FetchEulaMessage.EulaContent getAcceptedEulaContent();

    boolean isTokenValid();

    boolean isEnrolledWithAgent(Context context);

    boolean isManagedByAgent(Context context);

    void setBlockAllApps(boolean blockAllApp);

    /**
     * The int argument selects which secret is returned, as it does for getCredentialChars.
     */
    char[] getSecret(int type);

    void setUserCredentials(String username, String password);

    boolean isFirstLaunch();

    int getPinComplexity();

    void setPinListener(com.lanrilor.sdk.context.awsdkcontext.pin.PinListener pinListener);

    int getPinTryCount();

    void setAppSharedUserId(String appSharedUserId);

    String getUsername();

    /**
     * Called by SDKContextImpl.destroySdkContext as the first step of a destroy, before any
     * preference store is released.
     */
    void reset();

    void setServerUid(String serverUid);

    void setShowOfflineBanner(boolean showOfflineBanner);

    boolean isSessionLocked();

    /**
     * Overloaded by setPasscode(char[]). A bare null argument fits both signatures, so such a call
     * does not compile without a cast.
     */
    void setPasscode(String passcode);

    void setAppName(String appName);

    void setTimestamp(long time);

    void setClearIds(boolean clearIds);

    void setFingerprintStatus(boolean isHardwareSupported, boolean hasEnrolledFingerPrints);

    int getRetryLimit();

    long getSessionStartTime();

    void setPin(char[] pin);

    /**
     * The TimeUnit argument is passed alongside the long value so the implementation can interpret
     * that value in the given unit.
     */
    boolean updateChallenge(String challenge, long requestId, TimeUnit unit);

    void clearChallenge();

    /**
     * Setter paired with getDataModelListener above.
     */
    void setDataModelListener(SDKDataModelHandler.Listener listener);

    boolean isPinRequired();

    void setCertName(String certName);

    // What SDKDataModelImpl stores, and the names the handlers, screens and services call for it.

    boolean savePendingValues();
    void setSdkSettings(String settings);
    void setServerCredentials(String username, String password);
    boolean isEulaCheckDue();
    boolean needsSsoRefresh();
    boolean isReady();
    void setReady(boolean ready);
    boolean isDeviceUdidInitialized(Context context);
    void setSettingsReady(boolean settingsReady);
    boolean isSettingsReady();
    boolean needsRegistration();
    boolean isUnifiedPinMissing(Context context);
    void setGroupId(String groupId);
    String getHost();
    void setHost(String host);
    char[] getGroupUserId();
    void setGroupUserId(char[] groupUserId);
    int getFrameworkVersion();
    void setFrameworkVersion(int frameworkVersion);
    void setUsername(String username);
    void setRememberMe(boolean rememberMe);
    void setUserId(long userId);
    byte[] getMasterHmacToken();
    /**
     * Takes the timestamp as a long, and getMasterHmacTokenTimestamp returns it as a long.
     */
    void setMasterHmacToken(byte[] token, long timestamp);
    long getMasterHmacTokenTimestamp();
    byte[] getApplicationHmacToken();
    void setApplicationHmacToken(byte[] token);
    boolean hasGroupAndHost();
    boolean hasSdkSettings();
    boolean hasApplicationHmacToken();
    void setPendingGroupId(String pendingGroupId);
    String getPendingGroupId();
    void setAppSettings(String appSettings);
    boolean isEnrollmentConfigured();
    boolean isUserLoggedIn();
    void setUserLoggedIn(boolean userLoggedIn);
    boolean isAppSettingsFetched();
    void setAppSettingsFetched(boolean fetched);
    String getEmail();
    void setEmail(String email);
    void setAuthenticationMode(String mode);
    String getAuthenticationMode();
    int getMaxAttempts();
    int getMinPasscodeLength();
    boolean isSingleSignOnEnabled();
    void setLoginState(int loginState);
    int getLoginState();
    void setEnrollmentState(int enrollmentState);
    int getEnrollmentState();
    String getEnrollmentGroupId();
    String getEnrollmentConfigServerUrl();
    void clearEnrollmentConfig();
    AuthMetaData authenticatePasscode(char[] passcode, int authType);
    void setPasscodeEnabled(boolean ssoEnabled, boolean timeoutSession);
    void clearPasscodeFlag();
    boolean isEnrollmentRequired();
    boolean isPasscodeRequired();
    SDKDataModelHandler.StateListener getStateListener();
    void setStateListener(SDKDataModelHandler.StateListener stateListener);
    boolean isPasscodeRefreshDue();
    void setOpdataUuid(String opDataUuid);
    String getOpdataUuid();
    void clearAllData();
    DefaultEscrowRecord getEscrowConfig();
    long getPasscodeLifetime();
    boolean isSingleUserMode();
    int getPasscodeRetries();
    int getPasscodeAttemptsAllowed();
    char[] getCredentialChars(int type);
    Pair<String, String> getServerCredentials();
    long getNetworkDisconnectTime();
    void setNetworkDisconnectTime(long networkDisconnectTime);
    boolean clearSession();
    boolean isCommonIdentity(Context context);
    void clearSdkData(ClearReasonCode reason);
    void setEulaResponse(FetchEulaMessage.EulaContent eulaContent);
    FetchEulaMessage.EulaContent getEulaResponse();
    void setEulaRequired(boolean required);
    void setLastEulaCheckTime();
    String getHostUrl();
    /**
     * Returns Object, while savePendingValues returns a boolean.
     */
    Object putPendingValue(String key, CharSequence value);
    String getAnalyticsCommonIdentity();
    void setAnalyticsCommonIdentity(String identity);
    boolean isEulaRequired();
    void setUnifiedPinRotateKey(boolean unifiedPinRotateKey);
    void markRefreshTime(String intentTag);
    /**
     * The interval is given in the TimeUnit passed with it, so 15 with TimeUnit.MINUTES and 900
     * with TimeUnit.SECONDS describe the same span; markRefreshTime takes the same tag.
     */
    boolean isRefreshDue(String intentTag, long refreshInterval, TimeUnit unit);
    boolean shouldShowLogin(Context context);
    String getConsoleVersion();
    void setCurrentSsoStatus(boolean ssoEnabled);
    void setAuthTypeDisabled(boolean authTypeDisabled);
    boolean isAuthTypeDisabled();
    void setSupportInfo(SupportInfo supportInfo);
    SupportInfo getSupportInfo();
    void setUnlockAttempts(int unlockAttempts);
    void setFirstTimeInitialized(boolean firstTimeInitialized);
    boolean isFirstTimeInitialized();
    LoginFlowStartActivity getEnrollmentStartActivity();
    int getLockTimeout();
    void onSettingsChanged(boolean filtered);

    // The members the handlers, screens and services call that the stored data above answers;
    // several are other names for one value.

    void setTokenBytes(byte[] token);
    byte[] getAppHmac();
    void setAppHmac(byte[] token);
    boolean hasAppHmac();
    void setHmacKey(byte[] token);
    byte[] getHmacSecret();
    byte[] getReportCredentials();
    byte[] getMasterHmac();
    /**
     * Takes the timestamp as an int, while setMasterHmacToken and setHmacToken take it as a long.
     */
    void setMasterHmac(byte[] token, int timestamp);
    byte[] getHmacToken();
    long getHmacTokenTimestamp();
    void setHmacToken(byte[] token, long timestamp);
    byte[] getPbeHmac();
    boolean isPbeComplete();
    byte[] getEscrowKeyValue();
    String getAppIdentifier();

    void setServerUrl(String serverUrl);
    String getAwSrvUrl();
    String getServiceHost();
    String getHostname();
    String getOrganizationGroup();
    void setServerAndGroup(String serverUrl, String groupId);
    boolean hasServerDetails();
    Pair<String, String> getCredentials();
    String getUpdatedServerDetails();
    void setUpdatedServerDetails(String serverUrl);
    void setServerDetails(String serverUrl);
    void setServerDetailsUpdated(boolean updated);
    ServerSource getDataSource();
    boolean isAnchorApp();
    void setAnchorCode(String anchorCode);
    String getServerVersion();
    boolean isEnrollmentConfigValid();
    boolean isEnrollmentConfigPending();
    LoginFlowStartActivity getLoginFlowStart();

    String getAuthMode();
    void setAuthMode(String mode);
    String getCommonAnalyticsId();
    void setCommonAnalyticsId(String identity);
    String getCommonOpdataId();
    void setCommonOpdataId(String identity);
    String getDeviceUuid();
    void setDeviceUuid(String uuid);
    boolean isCommonIdEnabled(Context context);
    boolean isCommonIdentityEnabled(Context context);
    boolean isP2PEnabled(Context context);
    void setP2PDisabled(boolean disabled);

    boolean isUserInitialized();
    /**
     * Both arguments are booleans, so swapped arguments still compile; the same holds for
     * setAuthenticated, setPasscodeEnabled and updateSessionState.
     */
    void setInitialized(boolean initialized, boolean loggedIn);
    boolean isContextInitRequired(Context context);
    int getInitState();
    boolean isDestroyed();
    boolean isConfigured();
    boolean isConfigurationFetched();
    void setConfigurationFetched(boolean fetched);
    boolean isAppRegistered();
    boolean shouldRegisterByAnchor();
    boolean isDeviceEnrolled();
    boolean isEnrolled();
    boolean isEmmEnrolled();
    /**
     * Returns a boxed Boolean, unlike the other is-methods, so the result can be null, and
     * assigning a null result to a boolean throws NullPointerException on unboxing.
     */
    Boolean isEmmAccessApproved();
    void setActiveEnrollment(boolean activeEnrollment);
    boolean isDeviceManaged(Context context);
    boolean isComplianceEnabled();
    boolean isApteligentEnabled();
    boolean shouldResetApteligent();
    long getStartTime();
    void setStartTime(long startTime);

    String getUserInput();
    char[] getPassword();
    boolean isPasswordSet();
    boolean hasStoredCredentials();
    char[] getPasscode();
    void setPasscode(char[] passcode);
    boolean hasPasscode();
    AuthMetaData deriveKeyMaterial(char[] credential, int authType);
    AuthMetaData encode(char[] credential, int authType);
    void setAuthenticated(boolean authenticated, boolean loggedIn);
    void setCredentialsValidated(boolean validated);
    boolean isUserVerified();
    boolean isLoginVerified(Context context);
    void setLoginVerificationPending(boolean pending);
    int getFailedAttempts();
    void setFailedAttempts(int attempts);
    int getAttemptLimit();
    boolean hasPendingAuth();
    boolean isAuthBypassed();
    void setAuthDisabled(boolean disabled);
    boolean shouldMoveToBack();
    boolean shouldChangeToUserPass();
    void setClearReasonCode(ClearReasonCode reason);

    long getAuthenticationTimeout();
    SdkLoginSettings getSessionManager();
    int getSsoMode();
    boolean isSsoSupported();
    boolean isSessionValid();
    void invalidateSession();
    void setLocked(boolean locked);
    void setLoginRequired(boolean required);
    void updateSessionState(boolean authenticated, boolean persist);
    void refreshData();

    boolean isUnifiedPinEnabled();
    void setUnifiedPinApplied(boolean applied);
    boolean usesPbeChannel();
    boolean isPbeBased();
    boolean isPbeDisabled();
    boolean isRotationNotificationEnabled();
    void setRotationPending(boolean pending);

    FetchEulaMessage.EulaContent getEulaInfo();
    FetchEulaMessage.EulaContent getTimeoutConfig();
    boolean isEulaCheckRequired();

    byte[] getCertPins();
    /**
     * Uses the same tag-with-interval-and-TimeUnit form as isRefreshDue; updateTimestamp and
     * clearFlag take the same tag.
     */
    boolean isExpired(String tag, long interval, TimeUnit unit);
    void updateTimestamp(String tag);
    void clearFlag(String tag);

    void putString(String key, String value);
    void saveSetting(String key, String value);
    /**
     * Returns a boolean, as do persist and savePendingValues, while saveData and saveSetting
     * return nothing.
     */
    boolean save();
    boolean persist();
    void clearCache();

    int getCurrentStep();
    void setCurrentStep(int step);
    int getTotalSteps();
    /**
     * Getter paired with setProgressListener; getCurrentStep, setCurrentStep and getTotalSteps sit
     * alongside it.
     */
    SDKDataModelHandler.ProgressListener getProgressListener();
    void setProgressListener(SDKDataModelHandler.ProgressListener listener);
    void setErrorCallback(SDKDataModelHandler.Callback callback);

    /**
     * Five constants, returned by getServerSource and getDataSource and accepted by
     * setServerSource.
     */
    enum ServerSource {
        CHANNEL, USER_INPUT, ANCHOR, UNKNOWN, ENROLLMENT_CONFIG;
    }

}
