/*
 * Keeps an in-memory map of VPN server configs keyed by profile UID, and drives the fetch of those
 * configs through an IDLE, FETCHING, FETCHING_COMPLETED status. requestFetchOrUpdate moves IDLE to
 * FETCHING and starts the profile intent service. It sends a fetch action when storage holds no
 * profiles and an update action otherwise. addAllProfiles loads results into the map; while
 * FETCHING, an empty result schedules a one-minute retry on the timer and a non-empty one
 * completes the fetch. Status changes are posted as ProfileFetchResult and map changes as
 * ProfilesChangedEvent on the default EventBus, and refresh returns the status to IDLE so the next
 * request fetches again.
 */
package com.lanrilor.tunnel.client;

import android.content.Intent;

import com.lanrilor.tunnel.LanriLorSDKIntentService;
import com.lanrilor.tunnel.events.ProfileFetchResult;
import com.lanrilor.tunnel.app.events.ProfilesChangedEvent;
import com.lanrilor.tunnel.callbacks.ProfileCallbacks;
import com.lanrilor.tunnel.logs.vmware.VMwareTunnelLogs;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.tunnel.util.timer.RunnableTimerTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProfilesManager implements ProfileCallbacks
{
    /**
     * Guards the profile map and the status check-and-set in requestFetchOrUpdate and persist.
     * Java monitors are reentrant, so addAllProfiles can hold this lock while insertProfile takes
     * it again.
     */
    private final Object profilesLock = new Object();
    /**
     * Starts at IDLE. It moves to FETCHING on a non-forced request and to FETCHING_COMPLETED on a
     * non-empty result or persist, and only refresh returns it to IDLE.
     */
    private ProfileFetchStatus fetchStatus;
    private Map<String, NativeServerConfig> profiles;
    /**
     * Single background thread that runs the delayed retry fetches scheduled by addAllProfiles.
     */
    private Timer timer;
    private Runnable fetchTask;
    /**
     * Holds the most recently created retry task, so addAllProfiles can cancel it before deciding
     * on a new one.
     */
    private TimerTask scheduledTask;
    /**
     * Counts consecutive empty results received while FETCHING, and is reset to zero once a
     * non-empty result completes the fetch.
     */
    private int fetchAttempts;

    /**
     * Creates and inits the internal variables.
     */
    public ProfilesManager()
    {
        this.fetchStatus = ProfileFetchStatus.IDLE;
        this.profiles = new HashMap<String, NativeServerConfig>();

        this.timer = new Timer();
        this.fetchTask = new Runnable()
        {
            @Override
            public void run()
            {
                VpnLogger.debug("VPM: Scheduled task fetching profiles");
                // Starts a full fetch directly, without checking or changing fetchStatus.
                LanriLorSDKIntentService.startProfileService(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
            }
        };
        // Not scheduled here. addAllProfiles cancels whatever this field holds and builds a fresh
        // task before scheduling, since a TimerTask cannot be scheduled twice.
        this.scheduledTask = new RunnableTimerTask(fetchTask);
    }

    /**
     * Saves the vpn profile under its uuid.
     */
    private void insertProfile(NativeServerConfig config, boolean shouldNotifyChange)
    {
        // Throws IllegalArgumentException before the map is touched, and a config whose UID is
        // already present replaces the old one.
        validateProfileConfig(config);
        synchronized (profilesLock)
        {
            VpnLogger.debug("VPM: Adding profile to the profile keeper: " + config.getProfileUID());
            profiles.put(config.getProfileUID(), config);
        }
        if (shouldNotifyChange)
        {
            notifyProfilesChanged();
        }
    }

    /**
     * Validates the given vpn profile configuration model.
     */
    private static void validateProfileConfig(NativeServerConfig config)
    {
        if (!GeneralUtil.isNotNull(config))
        {
            throw new IllegalArgumentException("Got a null for the vpn server config object.");
        }
        if (!GeneralUtil.isNotEmpty(config.getProfileUID()))
        {
            throw new IllegalArgumentException("Got a null or empty string for the server profile uuid.");
        }
    }

    /**
     * Notifies the intended receiver that the profiles has been changed.
     */
    private void notifyProfilesChanged()
    {
        EventBus.getDefault().post(new ProfilesChangedEvent());
    }

    /*
     * Deletes the entire vpn profile based on the provided uuid.
     */
    private void deleteProfile(String profileUid, boolean shouldNotifyChange)
    {
        // Removing a UID that is not in the map changes nothing, but a change event is still
        // posted when requested.
        GeneralUtil.assertTrue(GeneralUtil.isNotEmpty(profileUid));

        synchronized (profilesLock)
        {
            VpnLogger.debug("VPM: Removing profile from the profile keeper with uuid: " + profileUid);
            profiles.remove(profileUid);
        }
        if (shouldNotifyChange)
        {
            notifyProfilesChanged();
        }
    }

    @Override
    public void requestFetch()
    {
        requestFetchOrUpdate(false, false, "");
    }

    @Override
    public void requestFetchOrUpdate(boolean forceUpdate, boolean packageAdded, String packageName)
    {
        synchronized (profilesLock)
        {
            VpnLogger.debug("VPM: Profiles fetch status: " + fetchStatus + ", forceUpdate: " + forceUpdate);

            // check if fetch / update is already in progress, prevent concurrent calls to fetch.
            if (!forceUpdate)
            {
                // Without forceUpdate, IDLE becomes FETCHING and the code continues, while
                // FETCHING returns so only one fetch runs at a time. FETCHING_COMPLETED just
                // re-announces the cached profiles and starts no service.
                switch (fetchStatus)
                {
                    case IDLE:
                        fetchStatus = ProfileFetchStatus.FETCHING;
                        // broadcast fetching event for callers to publish to the subscribers.
                        EventBus.getDefault().post(new ProfileFetchResult(fetchStatus));
                        break;
                    case FETCHING:
                        return;
                    case FETCHING_COMPLETED:
                        notifyProfilesChanged();
                        return;
                }
            }
            else if (fetchStatus == ProfileFetchStatus.FETCHING)
            {
                // With forceUpdate, only an in-progress fetch is skipped. From IDLE or
                // FETCHING_COMPLETED the service starts and the status is left as it was.
                return;
            }
        }

        /**
         * Kick-start the fetch or update the profiles.
         * Decides to send off a fetch or update profile based on the profiles existence.
         */
        try
        {
            // Storage with zero profiles gets a full fetch, otherwise an update carrying the
            // package details. For example, requestFetch sends packageAdded false and an empty
            // packageName.
            if (StateStore.getInstance().getVpnStorage().load(null).size() == 0)
            {
                LanriLorSDKIntentService.startProfileService(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
            }
            else
            {
                Intent intent = new Intent("com.lanrilor.tunnel.PROFILE_UPDATE");
                intent.putExtra("packageAdded", packageAdded);
                intent.putExtra("packageName", packageName);
                LanriLorSDKIntentService.startProfileService(intent);
            }
        } catch (IStorage.StorageException e)
        {
            VpnLogger.errorWithException("VPM: Storage error. Exc: " + e, e);
            // A storage error wipes all stored data and falls back to a full fetch rather than
            // sending an update against that storage.
            StateStore.getInstance().getVpnStorage().clearAll();
            LanriLorSDKIntentService.startProfileService(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
        }
    }

    @Override
    public void addServerConfig(NativeServerConfig config)
    {
        insertProfile(config, true);
    }

    @Override
    public void clear()
    {
        VpnLogger.debug("VPM: Clearing all profiles in profile keeper.");
        synchronized (profilesLock)
        {
            // Empties only the map. fetchStatus and any pending retry stay as they were, and no
            // event is posted.
            profiles.clear();
        }
    }

    @Override
    public ProfileFetchStatus getFetchStatus()
    {
        return fetchStatus;
    }

    @Override
    public void setServerConfigs(List<NativeServerConfig> serverConfigs)
    {
        VpnLogger.debug("VPM: Clearing all profiles in profile keeper.");
        synchronized (profilesLock)
        {
            // Clear and reload happen under one lock hold, so getServerConfigs never sees a
            // half-filled map. A null list leaves the map empty and posts no event.
            profiles.clear();

            if (serverConfigs != null)
            {
                VpnLogger.debug("VPM: Adding all profiles to profile keeper.");
                addAllProfiles(serverConfigs);
            }
        }
    }

    @Override
    public void refresh()
    {
        // Resets only the status, without the lock and without touching fetchAttempts or a pending
        // retry; the next non-forced request starts a new fetch.
        fetchStatus = ProfileFetchStatus.IDLE;
    }

    @Override
    public NativeServerConfig getServerConfig(String profileUid)
    {
        VpnLogger.debug("VPM: Getting profile based on uuid: " + profileUid);
        NativeServerConfig appVpnConfig;
        synchronized (profilesLock)
        {
            // Returns null for an unknown UID.
            appVpnConfig = profiles.get(profileUid);
        }
        VpnLogger.debug("VPM: Profile got based on the profile uuid: " + appVpnConfig);
        return appVpnConfig;
    }

    public void addAllProfiles(List<NativeServerConfig> serverConfigs)
    {
        VpnLogger.debug("VPM: addAllProfiles");
        GeneralUtil.assertTrue(serverConfigs != null);

        synchronized (profilesLock)
        {
            VpnLogger.debug("VPM: Adding all profiles to profile keeper.");
            for (NativeServerConfig nativeServerConfig : serverConfigs)
            {
                // Inserted without per-item events. A null config or one with an empty UID throws
                // midway, leaving the earlier items in the map.
                insertProfile(nativeServerConfig, false);
            }
        }

        if (scheduledTask != null)
        {
            // Cancels any pending retry, so a result that arrives before the one-minute timer
            // fires does not cause an extra fetch.
            scheduledTask.cancel();
        }

        if (fetchStatus == ProfileFetchStatus.FETCHING)
        {
            // An empty result while FETCHING retries. The first one sets fetchAttempts to 1 and
            // schedules a fetch in 60000 ms. After ten such retries, the eleventh empty result
            // only logs and leaves the status at FETCHING. Further requests, forced or not, then
            // return early until refresh, persist or a non-empty result.
            if (serverConfigs.isEmpty())
            {
                // stop retrying once the attempt limit is reached and keep the fetching status
                if (fetchAttempts >= 10)
                {
                    VpnLogger.debug("VPM: Fetching maximum attempts reached");
                    VMwareTunnelLogs.getInstance().info("Maximum attempts reached for fetching profiles.");
                }
                else
                {
                    VpnLogger.debug("VPM: Scheduling fetch task");
                    fetchAttempts++;
                    scheduledTask = new RunnableTimerTask(fetchTask);
                    timer.schedule(scheduledTask, 60000L);
                }
            }
            else
            {
                // A non-empty result ends the fetch and resets the retry count.
                fetchAttempts = 0;
                fetchStatus = ProfileFetchStatus.FETCHING_COMPLETED;
                EventBus.getDefault().post(new ProfileFetchResult(fetchStatus));
            }
        }
        // Posted in every case, including an empty result or a status other than FETCHING.
        notifyProfilesChanged();
    }

    @Override
    public List<NativeServerConfig> getServerConfigs()
    {
        // Returns a new list, so callers can change it without affecting the map. Its order
        // follows HashMap iteration, not insertion.
        List<NativeServerConfig> serverConfigs = new ArrayList<NativeServerConfig>();
        synchronized (profilesLock)
        {
            VpnLogger.debug("VPM: Getting all profiles from the profile keeper. Size: "
                    + profiles.size());

            for (Map.Entry<String, NativeServerConfig> entry : profiles.entrySet())
            {
                serverConfigs.add(entry.getValue());
            }
            return serverConfigs;
        }
    }

    @Override
    public void removeServerConfig(String profileUid)
    {
        deleteProfile(profileUid, true);
    }

    @Override
    public void persist()
    {
        synchronized (profilesLock)
        {
            // Marks a fetch complete only while one is in progress and at least one profile is
            // loaded. The event is posted after the lock is released.
            if (fetchStatus != ProfileFetchStatus.FETCHING || profiles.isEmpty())
            {
                return;
            }
            fetchStatus = ProfileFetchStatus.FETCHING_COMPLETED;
        }
        EventBus.getDefault().post(new ProfileFetchResult(fetchStatus));
    }

    /**
     * Fetch lifecycle read and written by requestFetchOrUpdate, addAllProfiles, persist and
     * refresh.
     */
    public enum ProfileFetchStatus
    {
        IDLE,
        FETCHING,
        FETCHING_COMPLETED
    }
}
