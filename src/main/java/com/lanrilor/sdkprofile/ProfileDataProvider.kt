package com.lanrilor.sdkprofile

/**
 * ProfileService deletes a type and component's profiles before saving newly fetched ones.
 */
interface ProfileDataProvider {
	/**
	 * Save profiles to the disk.
	 */
	suspend fun saveProfiles(profiles: List<Profile>): List<Long>

	/**
	 * Fetch profiles from the disk.
	 */
	suspend fun getProfiles(type: Profile.Type, component: Profile.Component?): List<Profile>

	/**
	 * Delete profiles from disk.
	 */
	suspend fun deleteProfiles(type: Profile.Type, component: Profile.Component?): Int
}
