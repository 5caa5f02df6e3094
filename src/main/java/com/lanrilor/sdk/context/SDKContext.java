package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.certpinning.PinningSettings;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.mutualtls.ClientCertificateStorage;
import com.lanrilor.sdk.configuration.SettingsChangeListener;
import com.lanrilor.sdk.configuration.SettingsWriter;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy;
import com.lanrilor.storage.SDKKeyStore;

import org.koin.java.KoinJavaComponent;

import java.util.Map;

import app.taskqueue.SuccessCallback;

/**
 * The SDK context: its state, key store, preferences and settings. SdkContextHolder holds the
 * current one; SDKContextImpl does the work. Callers reach the same members under several names,
 * which are kept here as plain forwards to the one member that does the work.
 */
public abstract class SDKContext {

    /**
     * IDLE until a key store is loaded, INITIALIZED after, CONFIGURED once the login has finished.
     */
    public enum State {
        IDLE,
        INITIALIZED,
        CONFIGURED;

        /**
         * Told of each state the context enters; registered with the state manager.
         */
        public interface StateListener {
            void onStateChanged(State state);
        }

        /**
         * Adds nothing to StateListener and registers as one.
         */
        public interface Listener extends StateListener {
        }
    }

    /**
     * volatile so a lock set on one thread is seen by isLocked on others without synchronizing.
     */
    private volatile boolean locked;
    /**
     * A bit set; every change goes through the synchronized methods below.
     */
    private int policyFlags;

    public abstract void setContext(Context context);

    public abstract Context getContext();

    public abstract State getState();

    public abstract SDKStateManager getStateManager();

    public abstract void initFromContext(Context context);

    public abstract void initWithKey(Context context, byte[] keyBytes);

    public abstract void initWithCredentials(Context context, CryptoStore credential);

    public abstract boolean initWithEntropy(Context context, byte[] encryptionEntropy, byte[] decryptionEntropy);

    public abstract boolean close(DestroyPolicy.Event event);

    public abstract boolean isDestroyInProgress();

    public abstract boolean isCloseSupported();

    public abstract void checkCompliance(SuccessCallback<Boolean> listener);

    public abstract CryptoStore getCredentialStore();

    public abstract SDKKeyStore getKeyStore();

    public abstract ClientCertificateStorage getClientCertificateStorage();

    public abstract PinningSettings getPinningSettings();

    public abstract BaseDataModel getBaseDataModel();

    public abstract SharedPreferences getDefaultPreferences();

    public abstract SharedPreferences getSdkPreferences();

    public abstract SharedPreferences getAppPreferences();

    /**
     * The credential table of the secure preferences; its values are stored encrypted.
     */
    public abstract SharedPreferences getCredentialPreferences();

    public abstract Map<String, SharedPreferences> getPreferencesMap();

    public abstract TypedSettingsAccess getSdkSettings();

    public abstract SettingsWriter getAppSettings();

    public abstract void scheduleBeaconSampling(int timeInMilliseconds);

    public abstract void scheduleCommandsFetch(int timeInMilliseconds);

    public abstract boolean scheduleComplianceCheck(int timeInMilliseconds);

    public abstract void scheduleSdkSettingsFetch(int timeInMilliseconds);

    /**
     * Builds the key store from the passcode bytes, as initWithKey does.
     */
    public void initWithPasscode(Context context, byte[] passcode) {
        // The passcode bytes are passed on as the key bytes.
        initWithKey(context, passcode);
    }

    /**
     * Re-keys the store from the old passcode to the new one, or builds it from both when there is
     * none yet.
     *
     * @return true if the store holds the new key
     */
    public boolean updatePasscode(Context context, byte[] originalPasscode, byte[] newPasscode) {
        // originalPasscode is passed as encryptionEntropy and newPasscode as decryptionEntropy;
        // the order matters.
        return initWithEntropy(context, originalPasscode, newPasscode);
    }

    public void setCryptoStore(Context context, CryptoStore cryptoStore) {
        initWithCredentials(context, cryptoStore);
    }

    /**
     * Registers for changes of the SDK settings.
     */
    public void addSettingsListener(SettingsChangeListener listener) {
        getSdkSettings().addSettingsListener(listener);
    }

    /**
     * Whether SDK settings fetched under the given configuration id are held. Settings are kept
     * for the one id the app fetches them under.
     */
    public boolean hasSettingsFor(String configurationId) {
        // True for any settings source that is neither null nor empty, whatever id is given.
        return !TextUtils.isEmpty(getSdkSettings().getSettingsSource());
    }

    /**
     * The SDK data held in the service registry (group id, HMAC and encryption keys).
     */
    public SdkDataStore getDataModel() {
        // Looked up in the registry on each call, not taken from getBaseDataModel.
        return KoinJavaComponent.get(SdkDataStore.class);
    }

    /**
     * Sets the context and marks the SDK locked by the anchor app until the next login succeeds.
     */
    public void onAnchorAppLocked(Context context) {
        setContext(context);
        // Only notifyLoginSuccess or notifyLoginComplete clear this; locked is set nowhere else.
        locked = true;
    }

    public boolean isLocked() {
        return locked;
    }

    public void notifyLoginSuccess() {
        // Both login notifications unlock in the same way and check no state.
        locked = false;
    }

    public void notifyLoginComplete() {
        locked = false;
    }

    public synchronized void addPolicyFlag(int flag) {
        // Adds bits to those already set: 0b01 then 0b10 gives 0b11.
        policyFlags |= flag;
    }

    public synchronized void setPolicyFlag(int flag) {
        // Replaces every flag at once, unlike addPolicyFlag.
        policyFlags = flag;
    }

    public synchronized void clearPolicyFlag(int flag) {
        // Clears only the given bits: 0b11 with flag 0b01 leaves 0b10.
        policyFlags &= ~flag;
    }

    // The other names callers use for the members above.

    public State getCurrentState() { return getState(); }

    public Context getAppContext() { return getContext(); }

    /**
     * initialize, attachContext and updateContext only set the context; they load no key store,
     * unlike init.
     */
    public void initialize(Context context) { setContext(context); }

    public void attachContext(Context context) { setContext(context); }

    public void updateContext(Context context) { setContext(context); }

    /**
     * init(Context) runs initFromContext; the one-argument initialize does not.
     */
    public void init(Context context) { initFromContext(context); }

    public void init(Context context, byte[] passcode) { initWithPasscode(context, passcode); }

    public void initWithCrypto(Context context, CryptoStore crypto) { initWithCredentials(context, crypto); }

    /**
     * updateKeys and rotateMasterKey both re-key through updatePasscode, old key first.
     */
    public boolean updateKeys(Context context, byte[] oldKey, byte[] newKey) { return updatePasscode(context, oldKey, newKey); }

    public boolean rotateMasterKey(Context context, byte[] oldKey, byte[] newKey) { return updatePasscode(context, oldKey, newKey); }

    /**
     * All four destroy names return close's result for the event.
     */
    public boolean destroy(DestroyPolicy.Event event) { return close(event); }

    public boolean handleDestroy(DestroyPolicy.Event event) { return close(event); }

    public boolean onDestroyEvent(DestroyPolicy.Event event) { return close(event); }

    public boolean onLifecycleEvent(DestroyPolicy.Event event) { return close(event); }

    /**
     * Each of these names returns the default preferences, not the SDK or credential ones.
     */
    public SharedPreferences getPreferences() { return getDefaultPreferences(); }

    public SharedPreferences getSharedPreferences() { return getDefaultPreferences(); }

    public SharedPreferences getSecurePreferences() { return getDefaultPreferences(); }

    public SharedPreferences getSettingsPreferences() { return getDefaultPreferences(); }

    /** The default preferences, where SecureChannelConfig reads what is written through this. */
    public SharedPreferences getSDKPreferences() { return getDefaultPreferences(); }

    /**
     * The SDK preferences, a different table from getSDKPreferences despite the similar name.
     */
    public SharedPreferences getSdkSecurePreferences() { return getSdkPreferences(); }

    /**
     * A map of preferences by name, not a single table.
     */
    public Map<String, SharedPreferences> getAppSecurePreferences() { return getPreferencesMap(); }

    public SharedPreferences getCredentialsSecurePreferences() { return getCredentialPreferences(); }

    public SharedPreferences getSdkCredentialSharedPreference() { return getCredentialPreferences(); }

    /**
     * All six names return the same SDK settings; only getAppConfiguration returns the app
     * settings writer.
     */
    public TypedSettingsAccess getConfiguration() { return getSdkSettings(); }

    public TypedSettingsAccess getSettings() { return getSdkSettings(); }

    public TypedSettingsAccess getSdkConfiguration() { return getSdkSettings(); }

    public TypedSettingsAccess getSDKConfiguration() { return getSdkSettings(); }

    public TypedSettingsAccess getTypedSettingsAccess() { return getSdkSettings(); }

    public TypedSettingsAccess getConfigSource() { return getSdkSettings(); }

    public SettingsWriter getAppConfiguration() { return getAppSettings(); }

    /**
     * Each of these six names returns the credential store.
     */
    public CryptoStore getCryptoStore() { return getCredentialStore(); }

    public CryptoStore getKeyManager() { return getCredentialStore(); }

    public CryptoStore getCrypto() { return getCredentialStore(); }

    public CryptoStore getCryptoProvider() { return getCredentialStore(); }

    public CryptoStore getDataCrypto() { return getCredentialStore(); }

    public CryptoStore getEncryptionManager() { return getCredentialStore(); }

    /**
     * Both names, getServerDetails included, return the pinning settings.
     */
    public PinningSettings getCertPinningManager() { return getPinningSettings(); }

    public PinningSettings getServerDetails() { return getPinningSettings(); }

    /**
     * All three names return the one state manager.
     */
    public SDKStateManager getRunningStateHolder() { return getStateManager(); }

    public SDKStateManager getStateNotifier() { return getStateManager(); }

    public SDKStateManager getActionPublisher() { return getStateManager(); }
}
