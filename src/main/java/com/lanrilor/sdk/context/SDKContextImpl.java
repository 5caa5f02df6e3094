/*
 * Keeps the SDK's shared runtime state: an IDLE or INITIALIZED state, the credential store, and
 * the preference stores and settings objects that other SDK code reads, most of them built lazily.
 * The init methods run initDependencies to create helpers and load OpenSSL, install a CryptoStore,
 * and let verifyInitialization switch to INITIALIZED only if that store has a key; they then call
 * applySettings. Several getters and every schedule method throw SDKContextException while IDLE.
 * close posts destroyAndClose to a named task queue when the static policy includes the event;
 * that task notifies the listener, then releases preferences, clears settings and returns to IDLE.
 */
package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.certpinning.PinningSettings;
import com.lanrilor.core.Preconditions;
import com.lanrilor.core.compliance.ComplianceWorkScheduler;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.SecureKeyStore;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.openssl.OpenSSLLoadException;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.mutualtls.ClientCertificateStorage;
import com.lanrilor.mutualtls.KeyStoreCertificateStorage;
import com.lanrilor.revocationcheck.RevocationCheckManager;
import com.lanrilor.sdk.configuration.AppSettingsConfiguration;
import com.lanrilor.sdk.configuration.SdkSettingsStore;
import com.lanrilor.sdk.configuration.SettingsFetchHelper;
import com.lanrilor.sdk.configuration.SettingsWriter;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyListener;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy;
import com.lanrilor.sdk.context.state.handler.RunningStateHandler;
import com.lanrilor.storage.DefaultSDKKeyStore;
import com.lanrilor.storage.SDKKeyStore;
import com.lanrilor.util.AppLogger;

import app.taskqueue.TaskFuture;
import app.taskqueue.HttpRequestHelper;
import app.taskqueue.SuccessCallback;

import org.koin.java.KoinJavaComponent;

import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;

/**
 * Implementation of the SDKContext interface. Manages the state of LanriLor-enabled apps, including settings,
 * preferences, key storage and scheduled background work.
 */
public class SDKContextImpl extends SDKContext {

    /**
     * Name of the task queue that close posts the destroy task to.
     */
    private static final String QUEUE_NAME = "SDK::Context::Destroy::Queue";
    /**
     * Static policy shared by all instances that decides which close events may destroy the
     * context. isCloseSupported compares it with a freshly built INITIALIZATION_ERROR-only policy
     * to tell whether an app uses a different one.
     */
    private static DestroyPolicy destroyPolicy = DestroyPolicy.create(DestroyPolicy.Event.INITIALIZATION_ERROR);
    /**
     * Future of the posted destroy. isDestroyInProgress counts it as running while it is non-null
     * and not done, so a close that arrives meanwhile returns true without posting a second
     * destroy.
     */
    private TaskFuture<Boolean> destroyTask;

    private SDKDataModel dataModel;
    private SettingsFetchHelper settingsFetcher;
    private BeaconSampler beaconScheduler;
    private CommandsFetchHelper commandsFetcher;
    private RunningStateHandler runningStateHandler;
    /**
     * Resolved from Koin on the first getValue call, so the compliance scheduler is looked up only
     * when checkCompliance or scheduleComplianceCheck first runs.
     */
    private Lazy<ComplianceWorkScheduler> complianceChecker = KoinJavaComponent.inject(ComplianceWorkScheduler.class);
    private HttpRequestHelper taskExecutor = HttpRequestHelper.getInstance();
    /**
     * Static, so every instance shares the application context that initDependencies or setContext
     * stores.
     */
    private static Context appContext;

    /**
     * Static listener that destroyAndClose notifies before the reset; a null listener is skipped.
     */
    private static DestroyListener destroyListener;

    /**
     * Shared by all instances. setState forwards each state change to it, and RunningStateHandler
     * receives it when created.
     */
    static SDKStateManager stateManager = new SDKStateManager();

    /**
     * Starts as IDLE. verifyInitialization moves it to INITIALIZED, and destroySdkContext moves it
     * back.
     */
    private State state = State.IDLE;
    /**
     * Installed by an init method and not cleared by destroySdkContext. After a destroy,
     * initWithEntropy therefore finds the old store and updates its keys instead of creating a new
     * one.
     */
    private CryptoStore credentials;

    private SettingsWriter appConfig;
    private SharedPreferences defaultPreferences;

    /**
     * Built lazily by getSdkSettings and nulled on destroy; applySettings refreshes it only when
     * it already exists.
     */
    private TypedSettingsAccess sdkSettings;

    private SdkPreferences appPreferences;

    /**
     * Built lazily by getCredentialPreferences. Unlike the other preference fields,
     * destroySdkContext neither releases nor clears it, so it survives a destroy.
     */
    private SharedPreferences credentialPreferences;

    // Map of all Preferences instantiated from SDK
    // The map keeps a strong reference to each Preferences object it holds
    private Map<String, SharedPreferences> preferencesByName = new HashMap<>();

    /**
     * Returns the context to IDLE. The data model is reset, the preference stores are released
     * while their references still exist, and the settings objects are dropped so the lazy getters
     * rebuild them from the stored strings after the next init.
     */
    private void destroySdkContext() {
        AppLogger.infoWithTag("SDKContextImpl", "Destroying SDK Context");
        dataModel.reset();
        // Must run before appPreferences is nulled and the map is cleared, because release reaches
        // those stores only through these references.
        releasePreferences();
        sdkSettings = null;
        appConfig = null;
        appPreferences = null;
        preferencesByName.clear();
        setState(State.IDLE);
        SecureWiper.wipe(101, 100);
    }

    /**
     * Calls release on each named store that is a ReleasablePreferences, then on the default and
     * SDK stores when they are set.
     */
    private void releasePreferences() {
        for(SharedPreferences pref : preferencesByName.values()) {
            if (pref instanceof ReleasablePreferences) {
                ((ReleasablePreferences) pref).release();
            }
        }
        if(defaultPreferences != null) {
            ((ReleasablePreferences) defaultPreferences).release();
        }
        if(appPreferences != null) {
            appPreferences.release();
        }

    }

    /**
     * Initialize OpenSSL
     */
    private void initOpenSsl(Context context) {
        // A load failure is wrapped in RuntimeException. Because initDependencies runs before any
        // init method installs credentials, a failed load aborts the init with the state still
        // IDLE.
        try {
            OpenSSLCryptUtil.initialize(context);
        } catch (OpenSSLLoadException ex) {
            throw new RuntimeException(ex);
        }

        AppLogger.verboseWithTag("SDKContextImpl", "SITHOpenSSL initialized");
    }

    /**
     * Runs on the destroy queue. The listener is notified while the state is still INITIALIZED,
     * and only afterwards is the context torn down.
     */
    private void destroyAndClose(DestroyPolicy.Event event) {
        notifyDestroyListener(event);
        destroySdkContext();
    }

    private void startBeaconSampling(int timeInMillis) {
        beaconScheduler.schedule(timeInMillis);
    }

    private void notifyDestroyListener(DestroyPolicy.Event event) {
        // A listener that throws is logged and swallowed, so destroyAndClose still goes on to
        // destroySdkContext.
        try {
            if (destroyListener != null) {
                destroyListener.onDestroy(event);
            }
        } catch (Exception e) {
            AppLogger.errorWithTagAndThrowable("SDKContextImpl", "close: task failed on app listener", e);
        }
    }

    /**
     * Captures the application context and fetches the data model from Koin on every call. The
     * fetch, beacon, command and running-state helpers are created only while their fields are
     * still null, so they are reused across destroy and re-init. OpenSSL is loaded last.
     */
    private void initDependencies(Context context) throws IllegalArgumentException {
        appContext = context.getApplicationContext();
        dataModel = KoinJavaComponent.get(SDKDataModel.class);

        if (settingsFetcher == null) {
            settingsFetcher = new SettingsFetchHelper(appContext);
        }

        if (beaconScheduler == null) {
            beaconScheduler = new BeaconSampler(appContext);
        }

        if (commandsFetcher == null) {
            commandsFetcher = new CommandsFetchHelper(appContext);
        }

        // Refreshes the session when the running state asks for it, and reacts to settings and
        // state changes, for as long as this context lives.
        if (runningStateHandler == null) {
            // The handler keeps the data model it was given when first created, even though
            // dataModel is fetched again on each later initDependencies call.
            runningStateHandler = new RunningStateHandler(appContext, stateManager, dataModel);
        }

        initOpenSsl(context);
    }

    /**
     * Only stores the application context. No dependency, credential or state is set up, so the
     * getters that check for IDLE still throw, while lazy getters that need just appContext, such
     * as getDefaultPreferences, can now work.
     */
    @Override
    public void setContext(Context context) {
        //light AppContext initialization compared to other init methods like initFromContext()
        this.appContext = context.getApplicationContext();
    }

    /**
     * Unlike the other init methods, this one can run again after init. While IDLE it first builds
     * dependencies. It then creates a SecureKeyStore from the two entropy arrays if no store
     * exists, or updates the keys of the existing one. Only a successful create or update installs
     * the store, sets INITIALIZED and applies settings; otherwise it returns false and leaves the
     * state field unchanged.
     */
    @Override
    public synchronized boolean initWithEntropy(Context context, byte[] encryptionEntropy, byte[] decryptionEntropy) throws SDKContextException, IllegalArgumentException {

        boolean success = false;
        CryptoStore credentialStorage = getCredentialStore();

        if (state == State.IDLE) {
            initDependencies(context);
        }

        if (credentialStorage == null) {
            //no key store yet: create one from the entropy
            credentialStorage = new SecureKeyStore(encryptionEntropy, decryptionEntropy, context);
            success = credentialStorage.hasKey();
        } else {
            //update entropy keys on existing secureKeyStore instance
            success = credentialStorage.updateKey(encryptionEntropy, decryptionEntropy);
        }

        if (success) {
            this.credentials = credentialStorage;
            verifyInitialization();
            applySettings();
        }
        return success;
    }

    /**
     * Gives one NamedPreferences per name for the life of an init. The first call for a name
     * creates the store under the lock; later calls return the same instance from the map until
     * destroy clears it. Throws while IDLE.
     */
    public SharedPreferences getNamedPreferences(String prefsName) {
        //the prefs can not be created with an empty parameter
        Preconditions.requireNonEmpty(prefsName);

        //if SDKContext is not initialized, throw the SDKContextException
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not initialized");
        }

        // Add the SharedPreferences to the internal map if not already there, so that a strong
        // reference to the SharedPreferences object remains.
        if (!preferencesByName.containsKey(prefsName)) {
            // double check in a synchronized statement for a little locking performance improvement
            synchronized (this) {
                // Rechecked under the lock, so two threads that both missed the first check cannot
                // each create a store for the same name.
                if (!preferencesByName.containsKey(prefsName)) {
                    preferencesByName.put(prefsName, new NamedPreferences(appContext, prefsName));
                }
            }
        }
        return preferencesByName.get(prefsName);
    }

    /**
     * Unconditionally swaps in a new DefaultPreferences. Only if SDK settings were already built
     * does it reload them from the stored "sdkSettings" string, using the empty string when
     * nothing is stored.
     */
    public void applySettings() {
        setDefaultPreferences(new DefaultPreferences(appContext));
        if (sdkSettings != null) {
            String settings = getDefaultPreferences().getString("sdkSettings", "");
            getSdkSettings().refreshSettings(settings);
        }
    }

    /**
     * Updates the local state and the shared state manager together under the lock, so readers of
     * either see the same transition.
     */
    public synchronized void setState(State state) {
        this.state = state;
        getStateManager().updateSdkState(state);
    }

    public synchronized void setDefaultPreferences(SharedPreferences preferences) {
        defaultPreferences = preferences;
    }

    /**
     * The gate every init path passes through, and it requires credentials to be set. A store
     * without a key throws SDK_DECRYPTION_FAILED and leaves the state as it was, although the
     * dependencies created earlier remain.
     */
    protected void verifyInitialization() {
        if (credentials.hasKey()) {
            AppLogger.verboseWithTag("SDKContextImpl", "SITHinit() completed");
            setState(State.INITIALIZED);
        } else {
            throw new SDKContextException(SDKContextException.SDKErrorCode.SDK_DECRYPTION_FAILED);
        }
    }

    /**
     * Returns true if a destroy was already running or the newly posted one is still pending.
     * Returns false when IDLE, when the event is null, or when the policy excludes the event. The
     * destroy itself runs later on the queue, so the state is still INITIALIZED when this method
     * returns.
     */
    @Override
    public synchronized boolean close(DestroyPolicy.Event event) {
        AppLogger.infoWithTag("SDKContextImpl", "close() called with: event = [" + event + "]");
        // Checked first, so a repeated close during a destroy reports true even when its event is
        // null or not in the policy.
        if (isDestroyInProgress()) {
            return true;
        }
        if (state == State.IDLE || event == null) {
            return false;
        }
        // skip destroy from caller if policy does not include event
        if (!destroyPolicy.includes(event)) {
            return false;
        }
        destroyTask = taskExecutor.post(QUEUE_NAME, () -> destroyAndClose(event));
        return isDestroyInProgress();
    }

    @Override
    public void checkCompliance(SuccessCallback<Boolean> listener) throws SDKContextException {
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not initialized");
        }

        // A null listener is skipped, so the compliance check can run without anyone receiving its
        // result.
        complianceChecker.getValue().runComplianceCheck(compliance -> {if (listener != null) listener.onSuccess(compliance); return null;});
    }

    @Override
    public Map<String, SharedPreferences> getPreferencesMap() {
        // Returns the field itself rather than a copy, so callers see names added later and the
        // clear done on destroy.
        return preferencesByName;
    }


    /**
     * Returns the {@link SettingsWriter} object containing app-specific settings.
     *
     * @return an {@link SettingsWriter} object for reading settings specific to this app.
     */
    @Override
    public SettingsWriter getAppSettings() {
        // Loads when no settings object exists or its raw settings are empty. The object is
        // created once and then reloaded from the stored "appSettings" string, so while the raw
        // settings stay empty every call reloads them. Needs appContext, from setContext or an
        // init method, but has no IDLE check.
        if (appConfig == null || TextUtils.isEmpty(appConfig.getRawSettings())) {
            synchronized (this) {
                if (appConfig == null || TextUtils.isEmpty(appConfig.getRawSettings())) {
                    Preconditions.requireNonNull(appContext);
                    String settings = getDefaultPreferences().getString("appSettings", "");
                    if (appConfig == null) {
                        appConfig = new AppSettingsConfiguration(appContext);
                    }
                    appConfig.loadSettings(settings);
                }
            }
        }
        return appConfig;
    }


    @Override
    public SharedPreferences getAppPreferences() {
        // Goes through getNamedPreferences with the name "app", so it throws while IDLE and
        // returns the same store as getNamedPreferences("app").
        return getNamedPreferences("app");
    }

    @Override
    public ClientCertificateStorage getClientCertificateStorage() throws SDKContextException {
        if (getState() == State.IDLE) {
            throw new SDKContextException("SDKContext is not initialized");
        }
        // An IllegalStateException from obtaining the storage is rethrown as SDKContextException
        // with the original exception as its cause.
        try {
            return KeyStoreCertificateStorage.obtain(getContext());
        } catch (IllegalStateException e) {
            throw new SDKContextException("Unable to load Client TLS Auth Storage", e);
        }
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public SharedPreferences getSdkPreferences() throws SDKContextException {
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not initialized ");
        }
        // Created once per init; destroy releases and nulls it, so the first call after a re-init
        // builds a fresh one.
        if (appPreferences == null) {
            synchronized (this) {
                if (appPreferences == null) {
                    Preconditions.requireNonNull(appContext);
                    appPreferences = new SdkPreferences(appContext);
                }
            }
        }
        return appPreferences;
    }

    @Override
    public synchronized SharedPreferences getCredentialPreferences() {
        if (credentialPreferences == null) {
            credentialPreferences = new CredentialPreferences(appContext);
        }
        return credentialPreferences;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public BaseDataModel getBaseDataModel() {
        return KoinJavaComponent.get(BaseDataModel.class);
    }

    @Override
    public CryptoStore getCredentialStore() {
        return credentials;
    }

    @Override
    public SDKKeyStore getKeyStore() {
        return KoinJavaComponent.get(DefaultSDKKeyStore.class);
    }

    public RevocationCheckManager getRevocationCheckManager() {
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not initialized");
        }
        return KoinJavaComponent.get(RevocationCheckManager.class);
    }

    @Override
    public TypedSettingsAccess getSdkSettings() {
        // Built once from the stored "sdkSettings" string, or from the empty string if none is
        // stored, and kept until destroy nulls it.
        if (sdkSettings == null) {
            synchronized (this) {
                if (sdkSettings == null) {
                    Preconditions.requireNonNull(appContext);
                    String settings = getDefaultPreferences().getString("sdkSettings", "");
                    sdkSettings = new SdkSettingsStore(appContext);
                    sdkSettings.loadSettings(settings);
                }
            }
        }
        return sdkSettings;
    }

    @Override
    public SharedPreferences getDefaultPreferences() {
        // Created lazily under the lock when unset; applySettings and setDefaultPreferences
        // replace it outright whether or not one exists.
        if (defaultPreferences == null) {
            synchronized (this) {
                if (defaultPreferences == null) {
                    Preconditions.requireNonNull(appContext);
                    defaultPreferences = new DefaultPreferences(appContext);
                    return defaultPreferences;
                }
            }
        }
        return defaultPreferences;
    }

    @Override
    public synchronized PinningSettings getPinningSettings() {
        return KoinJavaComponent.get(PinningSettings.class);
    }

    @Override
    public SDKStateManager getStateManager() {
        return stateManager;
    }

    /**
     * Initializes the SDK context with the key store obtained for the given context.
     *
     * @param context context
     */
    @Override
    public void initFromContext(Context context) throws IllegalArgumentException {

        // Double-checked on state. The unlocked check lets an initialized context return at once,
        // and the locked recheck makes a second concurrent caller return instead of initializing
        // twice. applySettings runs outside the lock, after the state is already INITIALIZED.
        if (state == State.IDLE) {
            synchronized (this) {
                if (state != State.IDLE) {
                    return;
                }
                initDependencies(context);
                this.credentials = SecureKeyStore.getInstance(context);
                verifyInitialization();
            }

            applySettings();
        }
    }

    /**
     * Initializes the SDK context with the given credentials.
     *
     * @param context    context
     * @param credential credentials
     */
    @Override
    public void initWithCredentials(Context context, CryptoStore credential) throws IllegalArgumentException {
        // A null context or credential is ignored, and so is a call on an already initialized
        // context; in neither case does the caller get an error.
        if (context == null || credential == null) {
            return;
        }

        synchronized (this) {
            if (state != State.IDLE) {
                return;
            }
            initDependencies(context);
            this.credentials = credential;
            verifyInitialization();
        }
        applySettings();
    }

    @Override
    public void initWithKey(Context context, byte[] keyBytes) throws SDKContextException, IllegalArgumentException {

        // Same double-checked flow as initFromContext, but the store is built from the raw key
        // bytes; a store without a key makes verifyInitialization throw SDK_DECRYPTION_FAILED.
        if (state == State.IDLE) {
            synchronized (this) {
                if (state != State.IDLE) {
                    return;
                }
                initDependencies(context);
                this.credentials = new SecureKeyStore(context, keyBytes);
                verifyInitialization();
            }
            applySettings();
        }
    }

    @Override
    public boolean isDestroyInProgress() {
        return destroyTask != null && !destroyTask.isDone();
    }
    /**
     * Indicates if close is supported for an app
     *
     * @return true if the destroy policy differs from the default one
     */
    @Override
    public boolean isCloseSupported() {
        // return true for close supported apps
        return !destroyPolicy.equals(DestroyPolicy.create(DestroyPolicy.Event.INITIALIZATION_ERROR));
    }

    @Override
    public void scheduleBeaconSampling(int timeInMilliseconds) throws SDKContextException {
        AppLogger.debugWithTag("SDKContextImpl", "scheduleBeaconSampling() called with: timeInMilliseconds = [" + timeInMilliseconds + "]");
        // Requires both an initialized context and a completed enrollment in the data model.
        if (state == State.IDLE || !dataModel.isEnrollmentComplete()) {
            throw new SDKContextException("SDKContext is not initialized or enrollment is incomplete.");
        }

        // A positive interval schedules sampling on the main thread, and zero or a negative value
        // stops it. For example, 0 stops sampling, while 60000 schedules it with a 60000 ms
        // interval.
        if (timeInMilliseconds > 0) {
            AppLogger.verboseWithTag("SDKContextImpl", "scheduling beacon sampling with interval in milliseconds: " + timeInMilliseconds);
            // schedule directly on the main thread, otherwise post to it
            if (Looper.getMainLooper() == Looper.myLooper()) {
                beaconScheduler.schedule(timeInMilliseconds);
            } else {
                // Posted rather than run here, so when called off the main thread this method
                // returns before sampling is actually scheduled.
                new Handler(Looper.getMainLooper()).post(() -> startBeaconSampling(timeInMilliseconds));
            }
        } else {
            beaconScheduler.stopSampling();
        }
    }

    @Override
    public void scheduleCommandsFetch(int timeInMilliseconds) throws SDKContextException {
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not configured");
        }

        // A zero or negative interval does nothing here; unlike beacon sampling there is no stop
        // call, so any earlier schedule is left untouched by this method.
        if (timeInMilliseconds > 0) {
            AppLogger.verboseWithTag("SDKContextImpl", "scheduling commands fetch with interval in milliseconds: " + timeInMilliseconds);
            commandsFetcher.scheduleFetch(timeInMilliseconds);
        }
    }

    @Override
    public boolean scheduleComplianceCheck(int timeInMilliseconds) {
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not configured");
        }

        // Returns the scheduler's result for a positive interval and false otherwise, so a false
        // result alone does not tell a refused schedule from a skipped one.
        if (timeInMilliseconds > 0) {
            AppLogger.verboseWithTag("SDKContextImpl", "scheduling compliance check with interval in milliseconds: " + timeInMilliseconds);
            return complianceChecker.getValue().schedulePeriodicCheck(timeInMilliseconds);
        }

        return false;
    }

    @Override
    public synchronized void scheduleSdkSettingsFetch(int timeInMilliseconds) throws SDKContextException {
        if (state == State.IDLE) {
            throw new SDKContextException("SDKContext is not initialized");
        }

        AppLogger.debugWithTag("SDKContextImpl", "sdkSetting: sdk setting fetch scheduled in milliseconds =" + timeInMilliseconds);
        // Non-positive intervals are logged and then ignored; unlike the other schedule methods,
        // this one holds the context lock.
        if (timeInMilliseconds > 0) {
            settingsFetcher.schedulePeriodicFetch(timeInMilliseconds);
        }
    }
}
