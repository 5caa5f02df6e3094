/*
 * Keeps the latest parsed SDK profile and tells registered callbacks which settings changed when a
 * profile update is signalled. The singleton reads the profile JSON from the SDKManager and
 * registers itself for updates while it is being constructed. notifyProfileChanged then parses the
 * JSON again and compares the old and new profiles by their toString text. When they differ,
 * diffProfiles builds a map from group type to the set of changed setting names, and the current
 * profile and that map are posted to each callback on the Handler it was registered with. The
 * callback-to-Handler map is static and weak-keyed.
 */
package com.lanrilor.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrilor.sdk.profile.ProfileGroup;
import com.lanrilor.sdk.profile.ProfileGroupSettings;
import com.lanrilor.sdk.profile.ProfileListener;
import com.lanrilor.sdk.profile.ProfileSettingsCallback;
import com.lanrilor.sdk.profile.Profile2;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class ProfileUpdateManager implements ProfileListener {

    private final String TAG = ProfileUpdateManager.class.getName();
    private static ProfileUpdateManager instance;
    /**
     * Weak keys mean that a callback referenced nowhere else can be dropped from the map and will
     * stop being notified.
     */
    private static Map<ProfileSettingsCallback,Handler> listenerHandlers;
    private Profile2 currentProfile;
    private SDKManager manager;
    private Gson gson;


    /**
     * The manager is only used on the first successful call; later calls return the existing
     * instance and ignore the argument. If construction throws, instance stays null and the next
     * call tries again.
     */
    static synchronized ProfileUpdateManager getInstance(final SDKManager manager) throws LanriLorSDKException {
        if (instance == null) {
            instance = new ProfileUpdateManager(manager);
        }
        return instance;
    }

    private ProfileUpdateManager(final SDKManager manager) throws LanriLorSDKException {
        // The map and the Gson instance must be set before loadProfile, because parseProfile uses
        // gson.
        listenerHandlers = new WeakHashMap<>();
        this.manager=manager;
        new Handler(Looper.getMainLooper());
        gson=new Gson();
        loadProfile();
        registerProfileListener();
    }

    private void loadProfile() throws LanriLorSDKException {
        // Because the constructor calls this before registerProfileListener, a null manager fails
        // here with a status code and not later with a NullPointerException.
        if(manager == null) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);
        }
        currentProfile = parseProfile(manager.getSDKProfileJSONString());
    }

    private void registerProfileListener() throws LanriLorSDKException {
        // A refused registration is only logged, so construction still succeeds.
        if(!manager.registerSDKProfileUpdateListener()) {
            Log.e(TAG, "App not authorized to register for SDK ProfileUpdateListener");
        }
    }
    /**
     * Returning false when there are no listeners skips the diff entirely. Because the comparison
     * uses toString, any change that toString does not show is not detected.
     */
    private boolean hasProfileChanged(Profile2 oldProfile, Profile2 newProfile) {
        //Return true if there are any listeners and the profiles differ
        return
            listenerHandlers.size() > 0 &&
            oldProfile != null &&
            newProfile != null &&
            !oldProfile.toString().equals(newProfile.toString());
    }

    /**
     * The callback is told of each later profile change on the handler's thread.
     */
    public synchronized void registerProfileSettingsCallback(ProfileSettingsCallback callback, Handler handler) {
        listenerHandlers.put(callback, handler);
    }

    /**
     * Gson returns null for null or empty input, and hasProfileChanged treats a null profile as no
     * change.
     */
    public Profile2 parseProfile(String jsonString){
       return gson.fromJson(jsonString,Profile2.class);
    }
    synchronized void notifyProfileChanged() throws LanriLorSDKException {
        Profile2 oldProfile = currentProfile;
        // The stored profile is replaced even when nothing is notified, so the next call diffs
        // against the latest profile.
        currentProfile = parseProfile(manager.getSDKProfileJSONString());

        // With no listeners, or a missing old or new profile, nothing is diffed.
        if (!hasProfileChanged(oldProfile, currentProfile)) {
            return;
        }

        final Map<String,Set<String>> changes = diffProfiles(oldProfile, currentProfile);

        // This can be empty when the toString text differs but every group still compares equal.
        if (changes.size() <= 0)
            return;

        for (final ProfileSettingsCallback listener : listenerHandlers.keySet()) {
            // Each callback runs on its own Handler's thread. The Runnable reads the
            // currentProfile field when it runs, so a later notifyProfileChanged may already have
            // replaced it. All callbacks share the same changes map.
            listenerHandlers.get(listener).post(new Runnable() {
                @Override
                public void run() {
                listener.onSettingsLoaded(currentProfile, changes);
                }
            });
        }
    }

    /**
     * Groups found in both profiles (by ProfileGroup.equals) are discarded. Every remaining old
     * group contributes all of its setting names, and remaining new groups add theirs under the
     * same type. For example, if old has a "wifi" group with {ssid} and new has a different "wifi"
     * group with {ssid, pw}, the result is "wifi" -> {ssid, pw}.
     */
    private Map<String, Set<String>> diffProfiles(Profile2 oldProfile, Profile2 newProfile) {

        Map<String, Set<String>> changed = new HashMap<>();
        List<ProfileGroup> newGroups = new LinkedList<>(newProfile.getGroups());
        List<ProfileGroup> oldGroups = new LinkedList<>(oldProfile.getGroups());


        List<ProfileGroup> identicalGroups = new LinkedList<>(newGroups);
        // This keeps each new group that has an equal group in the old list.
        identicalGroups.retainAll(oldGroups);

        // removeAll removes every element equal to an identical group, including duplicates.
        newGroups.removeAll(identicalGroups);
        oldGroups.removeAll(identicalGroups);

        // Anything left in the old groups was part of the old profile, but not the new
        for (ProfileGroup group : oldGroups) {
            changed.put(group.getType(), ProfileGroupSettings.extractNames(group.getSettings()));
        }

        for (ProfileGroup group : newGroups) {
            String type = group.getType();

            List<ProfileGroupSettings> changedSettings = group.getSettings();

            // A type whose old group was removed and whose new group was added ends up with the
            // union of both sets of names.
            if (changed.get(group.getType()) != null) {

                changed.get(group.getType()).addAll(ProfileGroupSettings.extractNames(changedSettings));
            } else {
                changed.put(type, ProfileGroupSettings.extractNames(changedSettings));
            }
        }


        return changed;
    }
}
