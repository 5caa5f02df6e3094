package com.lanrilor.sdk.context.awsdkcontext;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.login.LoginFlowStartActivity;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.net.FetchEulaMessage;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.context.BaseDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import java.util.concurrent.TimeUnit;

/**
 * Shared SDK data model: enrollment, authentication, PIN and server details. SDKContextImpl gets
 * it from the ServiceRegistry and calls reset on destroy.
 */
public interface SDKDataModel extends BaseDataModel {

    String getDisplayName();

    void setShouldPin(boolean shouldPin);

    String getServerUrl();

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

    androidx.core.util.Pair<String, String> getUserCredentials();

    void setMinimumPinLength(int minimumPinLength);

    int getAuthenticationType();
    void setServerSource(ServerSource serverSource);

    void setManagedBy(MDMStatusV1Message.Response.ManagedBy managedBy);

    void setVerified(boolean verified);

    boolean isOfflineAllowed();

    /**
     * Looks up a setting by key; alterKey is a second key for the same lookup.
     */
    Object getSetting(String key, CharSequence alterKey);

    int getPasscodeMode();

    boolean isDeviceStolen();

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

    @Override
    String getGroupId();

    com.lanrilor.sdk.context.awsdkcontext.pin.PinListener getPinListener();
    void setAvailableDeviceSpace(long availableDeviceSpace);

    /**
     * Takes the decrypted PIN as a char array and the current failure count.
     */
    AuthMetaData getAuthMetaData(char[] decryptPin, int authFailCount);

    String getChallenge();

    int getPinRetryCount();

    boolean hasPendingClear();

    void clearData(ClearReasonCode reason);

    FetchEulaMessage.EulaContent getAcceptedEulaContent();

    boolean isTokenValid();

    boolean isEnrolledWithAgent(Context context);

    boolean isManagedByAgent(Context context);

    void setBlockAllApps(boolean blockAllApp);

    char[] getSecret(int type);

    void setUserCredentials(String username, String password);

    boolean isFirstLaunch();

    int getPinComplexity();

    void setPinListener(com.lanrilor.sdk.context.awsdkcontext.pin.PinListener pinListener);

    int getPinTryCount();

    void setAppSharedUserId(String appSharedUserId);

    String getUsername();

    /**
     * Called when the SDK context is destroyed, before preferences are released.
     */
    void reset();

    void setServerUid(String serverUid);

    void setShowOfflineBanner(boolean showOfflineBanner);

    boolean isSessionLocked();

    void setPasscode(String passcode);

    void setAppName(String appName);

    void setTimestamp(long time);

    void setClearIds(boolean clearIds);

    void setFingerprintStatus(boolean isHardwareSupported, boolean hasEnrolledFingerPrints);

    int getRetryLimit();

    long getSessionStartTime();

    void setPin(char[] pin);

    /**
     * Takes a request id together with a TimeUnit and returns whether the challenge was updated.
     */
    boolean updateChallenge(String challenge, long requestId, TimeUnit unit);

    void clearChallenge();

    void setDataModelListener(SDKDataModelHandler.Listener listener);

    boolean isPinRequired();

    void setCertName(String certName);

    /**
     * Where the server UID was obtained from, as reported by getServerSource.
     */
    enum ServerSource {
        CHANNEL, USER_INPUT, ANCHOR, UNKNOWN, ENROLLMENT_CONFIG;
    }

}
