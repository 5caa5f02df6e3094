package com.lanrilor.sdkprofile

/**
 * ProfileService keeps stored profiles on a null result but replaces them on an empty list.
 */
interface ProfileDataSource {

    /**
     * Fetch profiles from the backend.
     */
    suspend fun fetchProfiles(type: Profile.Type, component: Profile.Component?): List<Profile>?
}
