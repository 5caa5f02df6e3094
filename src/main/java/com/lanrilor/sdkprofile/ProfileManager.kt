package com.lanrilor.sdkprofile

/**
 * In ProfileService both methods block the calling thread until the work finishes.
 */
interface ProfileManager {

    /**
     * Fetches profiles from the backend and stores them in the local storage.
     */
    fun fetchProfiles(type: Profile.Type, component: Profile.Component?)

    /**
     * Returns profiles from the local storage.
     */
    fun getProfiles(type: Profile.Type, component: Profile.Component?): List<Profile>
}
