/*
 * Process-wide holder of state shared across the tunnel client, kept in three places. An in-memory
 * map does not outlive the process, a PreferenceStore keeps connection data across restarts, and
 * SharedPreferences keeps the default profile UUID. Shared collaborators such as the profiles
 * manager, storage, executor and native interface are created lazily on first get, cached in the
 * map, and can be replaced through setters. Most such check-then-create steps run under their own
 * lock object, while every map read and write synchronizes on the map itself. getInstance returns
 * the singleton; getNewInstance builds a separate instance over given preferences with a test
 * database name.
 */
package com.lanrilor.tunnel.client;

import android.content.SharedPreferences;

import com.lanrilor.tunnel.privacy.PrivacyManager;
import com.lanrilor.tunnel.callbacks.INativeInterface;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.callbacks.ProfileCallbacks;
import com.lanrilor.tunnel.client.fsm.EventDispatcher;
import com.lanrilor.tunnel.client.fsm.TunnelEventDispatcher;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.common.Constants;
import com.lanrilor.tunnel.logs.ILogBuffer;
import com.lanrilor.tunnel.model.CustomSettingsHandler;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeTunnelConfig;
import com.lanrilor.tunnel.model.storage.TunnelStorage;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This file stores state needed by multiple classes, and based on how often it changes this file
 * determines the best place to store it.
 */
public class StateStore
{
    /**
     * Created on the first getInstance call; getNewInstance never stores into it.
     */
    private static StateStore instance;
    /**
     * Read by getVpnStorage only when it first creates storage, so the value held at that moment
     * decides which database file is opened.
     */
    private String databaseName;
    /**
     * Each lock serializes one lazy check-then-create with its setter. dataUsageLock covers both
     * the data usage list and the native interface.
     */
    private final Object selectedProfileLock;
    private final Object vpnProfilesLock;
    private final Object dataUsageLock;
    private final Object storageLock;
    private final Object packageUidLock;
    private final Object defaultProfileLock;
    private final Object threadPoolLock;
    private final Object customSettingsLock;

    /**
     * In-memory cache, synchronized on itself through getValue and putValue. The capacity of 10 is
     * only an initial sizing.
     */
    private final Map<String, Object> values; // in memory cache

    /**
     * Used only for the default profile UUID.
     */
    private final SharedPreferences sharedPreferences;
    /**
     * The connection profile id, start time and byte baselines go through this store. Methods that
     * call PreferenceStore.getInstance() directly use the global store, even on an instance built
     * by getNewInstance.
     */
    private final PreferenceStore preferences;

    private StateStore(PreferenceStore preferences, SharedPreferences sharedPreferences)
    {
        this.databaseName = "Tunnel.db";

        this.selectedProfileLock = new Object();
        this.vpnProfilesLock = new Object();
        this.dataUsageLock = new Object();
        this.storageLock = new Object();
        this.packageUidLock = new Object();
        this.defaultProfileLock = new Object();
        this.threadPoolLock = new Object();
        this.customSettingsLock = new Object();
        this.values = new HashMap<String, Object>(10);

        this.preferences = preferences;
        this.sharedPreferences = sharedPreferences;

        // Seeds the compliance value so that getDeviceCompliance returns NOT_DETERMINED rather
        // than null before anyone sets it.
        setDeviceCompliance(Constants.ComplianceStatus.NOT_DETERMINED);
    }

    /**
     * Class-level synchronization keeps concurrent first callers from creating two instances.
     */
    public static synchronized StateStore getInstance()
    {
        if (instance == null)
        {
            instance = new StateStore(
                    PreferenceStore.getInstance(),
                    Application.getPreferences()
            );
        }
        return instance;
    }

    public static StateStore getNewInstance(SharedPreferences preference, SharedPreferences sharedPreference)
    {
        // Each call builds a fresh instance over the supplied preferences and leaves the singleton
        // untouched.
        StateStore newInstance = new StateStore(PreferenceStore.wrap(preference), sharedPreference);
        // Set after construction but before any storage is created, so getVpnStorage on this
        // instance opens the test database.
        newInstance.databaseName = "TunnelTest.db";
        return newInstance;
    }

    private Object getValue(String key)
    {
        synchronized (values)
        {
            return values.get(key);
        }
    }

    private Object putValue(String key, Object value)
    {
        synchronized (values)
        {
            return values.put(key, value);
        }
    }

    /**
     * Clear both in memory data as well as persisted data.
     */
    public void clear()
    {
        synchronized (values)
        {
            // Dropping the whole map also drops cached collaborators such as the profiles manager
            // and storage, so the next getters create new ones. The VPN state and next state also
            // read as IDLE again.
            values.clear();

            // Only these four persisted keys are removed. Enrollment, the fail code, the trusted
            // network flag and the default profile UUID survive.
            preferences.remove("VpnConnectionProfileId");
            preferences.remove("VpnConnectionStartTime");
            preferences.remove("VpnTxBytes");
            preferences.remove("VpnRxBytes");
        }
    }

    public void clearConnectionResultAndError()
    {
        // Afterwards the defaults passed by getConnectionErrorCode (0) and
        // isTestConnectionSuccessful (true) apply again.
        PreferenceStore.getInstance().remove("VpnConnectionFailcode");
        PreferenceStore.getInstance().remove("VpnTestConnect");
    }

    public List<String> getAllowlist()
    {
        synchronized (this)
        {
            Object value = getValue("Whitelist");
            if (value != null)
            {
                // Unchecked cast that returns the list instance given to setAllowlist, or null if
                // none was set.
                return (List<String>) value;
            }
            return null;
        }
    }

    public int getConnectionErrorCode()
    {
        return PreferenceStore.getInstance()
                .getInt("VpnConnectionFailcode", 0);
    }

    public Long getConnectionStartTime()
    {
        // Parses the epoch-milliseconds string written by setSelectedProfileId. A non-numeric
        // stored value throws NumberFormatException.
        return Long.parseLong(preferences.getString("VpnConnectionStartTime"));
    }

    public NativeTunnelConfig getCurrentTunnelConfiguration()
    {
        VpnLogger.debug("StateStore: Get current tunnel config.");
        return (NativeTunnelConfig) getValue("VpnTunnelConfiguration");
    }

    public CustomSettingsHandler getCustomSettingsModel()
    {
        VpnLogger.debug("StateStore: Get custom settings model");
        synchronized (customSettingsLock)
        {
            // Check and create happen under customSettingsLock, so concurrent first callers share
            // one handler.
            CustomSettingsHandler customSettingsModel = (CustomSettingsHandler) getValue("CustomSettingsModel");
            if (customSettingsModel == null)
            {
                VpnLogger.debug("StateStore: Setting custom settings model");
                customSettingsModel = new CustomSettingsHandler();
                putValue("CustomSettingsModel", customSettingsModel);
            }
            return customSettingsModel;
        }
    }

    public DataUsageList getDataUsageList()
    {
        synchronized (dataUsageLock)
        {
            DataUsageList dataUsageList = (DataUsageList) getValue("DataUsageList");
            if (dataUsageList == null)
            {
                VpnLogger.debug("StateStore: Setting data usage list");
                dataUsageList = new DataUsageList();
                putValue("DataUsageList", dataUsageList);
            }
            return dataUsageList;
        }
    }

    public String getDatabaseName()
    {
        synchronized (this)
        {
            return databaseName;
        }
    }

    public String getDefaultProfileUuid()
    {
        synchronized (defaultProfileLock)
        {
            // An unset value reads as the empty string, which is also what setDefaultProfileUuid
            // writes for null.
            String profileUuid = sharedPreferences.getString("AppPrefDefaultProfileUuid", "");
            VpnLogger.debug("StateStore: Default Profile Uuid is: " + profileUuid);
            return profileUuid;
        }
    }

    /**
     * Get compliance state of device.
     *
     * @return device compliance state
     * @see Constants.ComplianceStatus
     */
    public Constants.ComplianceStatus getDeviceCompliance()
    {
        synchronized (this)
        {
            return (Constants.ComplianceStatus) getValue("VpnIsDeviceCompliant");
        }
    }

    public EventDispatcher getEventSender()
    {
        // Takes no lock, unlike the other lazy getters, so two first callers may each store the
        // dispatcher they obtained.
        EventDispatcher eventDispatcher = (EventDispatcher) getValue("VpnEventSender");
        if (eventDispatcher == null)
        {
            eventDispatcher = TunnelEventDispatcher.getInstance();
            putValue("VpnEventSender", eventDispatcher);
        }
        return eventDispatcher;
    }

    public INativeInterface getNativeInterface()
    {
        VpnLogger.debug("StateStore: Get native interface");
        synchronized (dataUsageLock)
        {
            // Guarded by dataUsageLock, which setNativeInterface also takes, so a replacement
            // cannot interleave with the lazy creation.
            INativeInterface nativeInterface = (INativeInterface) getValue("VpnNativeInterface");
            if (nativeInterface == null)
            {
                VpnLogger.debug("StateStore: Setting native interface");
                nativeInterface = NativeCommandManager.getInstance();
                putValue("VpnNativeInterface", nativeInterface);
            }
            return nativeInterface;
        }
    }

    public TunnelState getNextVpnState()
    {
        // The first read stores IDLE, so later reads return the stored state until setNextVpnState
        // changes it.
        Object value = getValue("VpnConnectionNextState");
        if (value == null)
        {
            TunnelState nextState = TunnelState.IDLE;
            setNextVpnState(nextState);
            return nextState;
        }
        return (TunnelState) value;
    }

    public PackageUidInfoManager getPackageUidInfoManager()
    {
        VpnLogger.debug("StateStore: Get package uid info manager");
        synchronized (packageUidLock)
        {
            PackageUidInfoManager packageInfoManager = (PackageUidInfoManager) getValue("VpnPackageUidInfoManager");
            if (packageInfoManager == null)
            {
                VpnLogger.debug("StateStore: Setting package uid info manager");
                packageInfoManager = new PackageUidInfoManager2();
                // Stored through the setter, which takes packageUidLock again. The monitor is
                // reentrant, so this does not block.
                setPackageUidInfoManager(packageInfoManager);
            }
            return packageInfoManager;
        }
    }

    public String getPreviouslySelectedKnoxProfile()
    {
        return (String) getValue("KNOXPreviousProfile");
    }

    public PrivacyManager getPrivacyUtil()
    {
        PrivacyManager privacyManager = (PrivacyManager) getValue("PrivacyUtil");
        if (privacyManager == null)
        {
            privacyManager = new PrivacyManager(BaseSdkApplication.getAppContext());
            putValue("PrivacyUtil", privacyManager);
        }
        return privacyManager;
    }

    public String getSelectedProfileId()
    {
        synchronized (selectedProfileLock)
        {
            String value = (String) getValue("VpnConnectionProfileId");
            // The in-memory value wins; a null or empty one falls back to the persisted id, so a
            // selection survives a process restart.
            if (GeneralUtil.isNotEmpty(value))
            {
                return value;
            }

            return preferences.getString("VpnConnectionProfileId");
        }
    }

    public long getStartRxBytes()
    {
        // -1 is the default when no baseline was stored, so a caller cannot tell it apart from an
        // unsupported counter that was saved as -1.
        return Long.parseLong(preferences.getString("VpnRxBytes", "-1"));
    }

    public long getStartTxBytes()
    {
        return Long.parseLong(preferences.getString("VpnTxBytes", "-1"));
    }

    public TaskExecutor getThreadPoolExecutor()
    {
        VpnLogger.debug("StateStore: Get thread pool executor");
        synchronized (threadPoolLock)
        {
            // Created once under threadPoolLock. setThreadPoolExecutor later replaces it without
            // calling shutdownNow on the old one.
            TaskExecutor executor = (TaskExecutor) getValue("ThreadPoolExecutor");
            if (executor == null)
            {
                VpnLogger.debug("StateStore: Setting thread pool executor");
                executor = new ExecutorWrapper();
                putValue("ThreadPoolExecutor", executor);
            }
            return executor;
        }
    }

    public NativeTunnelCallbacks getTunnelInterface()
    {
        return (NativeTunnelCallbacks) getValue("VpnTunnelInterface");
    }

    public String getUserSelectedProfileId()
    {
        return (String) getValue("UISelectedProfileId");
    }

    public ProfileCallbacks getVpnProfilesManager()
    {
        VpnLogger.debug("StateStore: Get vpn profiles manager");
        synchronized (vpnProfilesLock)
        {
            ProfileCallbacks profilesManager = (ProfileCallbacks) getValue("VpnProfilesManager");
            if (profilesManager == null)
            {
                VpnLogger.debug("StateStore: Setting vpn profiles manager");
                profilesManager = new ProfilesManager();
                putValue("VpnProfilesManager", profilesManager);
            }
            return profilesManager;
        }
    }

    public TunnelState getVpnState()
    {
        Object value = getValue("VpnConnectionState");
        if (value == null)
        {
            TunnelState state = TunnelState.IDLE;
            setVpnState(state);
            return state;
        }
        return (TunnelState) value;
    }

    public IStorage getVpnStorage()
    {
        VpnLogger.debug("StateStore: Get vpn storage manager");
        synchronized (storageLock)
        {
            IStorage vpnStorage = (IStorage) getValue("VpnStorageManager");
            if (vpnStorage == null)
            {
                VpnLogger.debug("StateStore: Setting vpn storage manager");
                // Opened with the application context and whatever databaseName holds at this
                // first call.
                vpnStorage = new TunnelStorage(BaseSdkApplication.getAppContext(), databaseName);
                putValue("VpnStorageManager", vpnStorage);
            }
            return vpnStorage;
        }
    }

    public boolean isConnectedToTrustedNetwork()
    {
        return PreferenceStore.getInstance().getBoolean("TrustedNetwork", false);
    }

    /**
     * Determine if device is compliant.
     *
     * @return true if device is compliant, else false
     */
    public boolean isDeviceCompliant()
    {
        synchronized (this)
        {
            // Only COMPLIANT returns true, and NOT_DETERMINED, null or any other value returns
            // false. The nested synchronized(this) in getDeviceCompliance is reentrant.
            return getDeviceCompliance() == Constants.ComplianceStatus.COMPLIANT;
        }
    }

    public boolean isEnrolled()
    {
        return PreferenceStore.getInstance().getBoolean("IsEnrolled", false);
    }

    public boolean isManualConnectionActive()
    {
        return PreferenceStore.getInstance().getBoolean("ManualConnectionActive", false);
    }

    public boolean isProfileDisconnectedByUser()
    {
        return PreferenceStore.getInstance().getBoolean("VpnProfileDisconnectedByUser");
    }

    public boolean isTestConnectionSuccessful()
    {
        // Defaults to true, so no recorded test result counts as success.
        return PreferenceStore.getInstance().getBoolean("VpnTestConnect", true);
    }

    public boolean isVpnConnected()
    {
        // Both this and isVpnStarted go through getVpnState, which stores IDLE on first read.
        // Connected means only CONNECTED, while started means any state other than IDLE.
        return getVpnState() == TunnelState.CONNECTED;
    }

    public boolean isVpnStarted()
    {
        VpnLogger.debug("StateStore:isVpnStarted");
        return getVpnState() != TunnelState.IDLE;
    }

    public void setAllowlist(List<String> list)
    {
        putValue("Whitelist", list);
    }

    public void setConnectionErrorCode(int code)
    {
        PreferenceStore.getInstance().putInt("VpnConnectionFailcode", code);
    }

    public void setCurrentTunnelConfiguration(NativeTunnelConfig tunnelConfiguration)
    {
        VpnLogger.debug("StateStore: set current tunnel config: " + tunnelConfiguration);
        putValue("VpnTunnelConfiguration", tunnelConfiguration);
    }

    public void setDefaultProfileUuid(String profileUuid)
    {
        // Null becomes the empty string, and commit writes synchronously before returning.
        if (profileUuid == null)
        {
            profileUuid = "";
        }
        VpnLogger.debug("StateStore: Setting default profile Uuid: " + profileUuid);
        synchronized (defaultProfileLock)
        {
            sharedPreferences.edit().putString("AppPrefDefaultProfileUuid", profileUuid).commit();
        }
    }

    /**
     * Set the compliance status of the device
     *
     * @param status compliance status
     */
    public void setDeviceCompliance(Constants.ComplianceStatus status)
    {
        synchronized (this)
        {
            VpnLogger.infoPersist("StateStore: Device compliance status: " + status, false);
            // Kept only in memory, so compliance is back at NOT_DETERMINED whenever a new instance
            // is built.
            putValue("VpnIsDeviceCompliant", status);
        }
    }

    public void setIsEnrolled(boolean enrolled)
    {
        PreferenceStore.getInstance().putBoolean("IsEnrolled", enrolled);
    }

    public void setIsManualConnectionActive(boolean isManuallyConnected)
    {
        PreferenceStore.getInstance().putBoolean("ManualConnectionActive", isManuallyConnected);
    }

    public void setLogsInterface(ILogBuffer vpnLogsInterface)
    {
        putValue("VpnLogsInterface", vpnLogsInterface);
    }

    public void setNativeInterface(INativeInterface nativeInterface)
    {
        GeneralUtil.assertTrue(nativeInterface != null);
        VpnLogger.debug("StateStore:setNativeInterface: " + nativeInterface);
        synchronized (dataUsageLock)
        {
            // Shares dataUsageLock with getNativeInterface and the data usage list.
            putValue("VpnNativeInterface", nativeInterface);
        }
    }

    public void setNextVpnState(TunnelState state)
    {
        VpnLogger.debug("StateStore:setNextVpnState: state:" + state);
        putValue("VpnConnectionNextState", state);
    }

    public void setPackageUidInfoManager(PackageUidInfoManager packageUidInfoManager)
    {
        GeneralUtil.isNotNull(packageUidInfoManager != null);
        VpnLogger.debug("StateStore: Set vpn package uid info manager: " + packageUidInfoManager);
        synchronized (packageUidLock)
        {
            putValue("VpnPackageUidInfoManager", packageUidInfoManager);
        }
    }

    public void setPreviouslySelectedKnoxProfile(String knoxProfile)
    {
        putValue("KNOXPreviousProfile", knoxProfile);
    }

    public void setProfileDisconnectedByUser(boolean disconnectedByUser)
    {
        PreferenceStore.getInstance().putBoolean("VpnProfileDisconnectedByUser", disconnectedByUser);
    }

    public void setSelectedProfileId(String selectedProfileId)
    {
        VpnLogger.debug("StateStore:setSelectedProfileId: profileId: " + selectedProfileId);
        synchronized (selectedProfileLock)
        {
            // Updates the in-memory id, the UI-selected id and the persisted copy together under
            // selectedProfileLock. It then records the current time and the app's byte counters as
            // the connection's starting point.
            putValue("VpnConnectionProfileId", selectedProfileId);
            setUserSelectedProfileId(selectedProfileId);

            preferences.putString("VpnConnectionProfileId", selectedProfileId);

            // Stored as a decimal string of milliseconds, which getConnectionStartTime parses back
            // with Long.parseLong.
            preferences.putString("VpnConnectionStartTime",
                    String.valueOf(Calendar.getInstance().getTimeInMillis()));

            // Counters are longs, kept as strings like the start time.
            preferences.putString("VpnTxBytes", String.valueOf(TrafficCounter.getInstance().getTxBytes()));
            preferences.putString("VpnRxBytes", String.valueOf(TrafficCounter.getInstance().getRxBytes()));
        }
    }

    public void setTestConnectionResult(boolean connected)
    {
        PreferenceStore.getInstance().putBoolean("VpnTestConnect", connected);
    }

    public void setThreadPoolExecutor(TaskExecutor executor)
    {
        VpnLogger.debug("StateStore: Set thread pool executor: " + executor);
        synchronized (threadPoolLock)
        {
            // Replaces the cached executor without shutting down the previous one.
            putValue("ThreadPoolExecutor", executor);
        }
    }

    public void setTrustedNetwork(boolean isTrustedNetwork)
    {
        PreferenceStore.getInstance().putBoolean("TrustedNetwork", isTrustedNetwork);
    }

    public void setTunnelInterface(NativeTunnelCallbacks vpnTunnelInterface)
    {
        // There is no lazy default, so getTunnelInterface returns null until this is called.
        putValue("VpnTunnelInterface", vpnTunnelInterface);
    }

    public void setUserSelectedProfileId(String userSelectedProfileId)
    {
        // Also called by setSelectedProfileId, so both ids match after a connection profile is
        // selected. Called alone, it changes only the UI id.
        putValue("UISelectedProfileId", userSelectedProfileId);
    }

    public void setVpnProfilesManager(ProfileCallbacks profilesManager)
    {
        GeneralUtil.isNotNull(profilesManager != null);
        VpnLogger.debug("StateStore: Set vpn profiles manager: " + profilesManager);
        synchronized (vpnProfilesLock)
        {
            putValue("VpnProfilesManager", profilesManager);
        }
    }

    public void setVpnState(TunnelState state)
    {
        VpnLogger.debug("StateStore:setVpnState: state:" + state);
        // An unlocked put, so only the map's own synchronization orders concurrent writes.
        putValue("VpnConnectionState", state);
    }
}
