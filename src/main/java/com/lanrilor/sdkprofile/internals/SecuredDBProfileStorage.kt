/*
 * Implements ProfileDataProvider by passing each call straight to a ProfileDao, which is built
 * from the given database provider unless one is supplied. Reads return profiles matching the type
 * and, when given, the component. Saves insert the whole list in one transaction and return the
 * new row ids.
 */
package com.lanrilor.sdkprofile.internals

import com.lanrilor.util.AppLogger
import com.lanrilor.sdkprofile.Profile
import com.lanrilor.sdkprofile.ProfileDataProvider
import com.lanrilor.storage.databases.DatabaseAccess

/**
 * This class interacts with SQL DB to store and retrieve Profiles
 */
internal class SecuredDBProfileStorage(
    databaseProvider: () -> DatabaseAccess,
    private val dao: ProfileDao = ProfileDao(databaseProvider)
) : ProfileDataProvider {

    override suspend fun getProfiles(
        type: Profile.Type,
        component: Profile.Component?
    ): List<Profile> = dao.queryProfiles(type = type, component = component)

    override suspend fun saveProfiles(list: List<Profile>): List<Long> {
        AppLogger.debugWithTag("SecuredDBProfileStorage", "saveProfiles() called")
        return dao.insertAll(list)
    }

    override suspend fun deleteProfiles(
        type: Profile.Type,
        component: Profile.Component?
    ): Int = dao.count(type, component)

}
