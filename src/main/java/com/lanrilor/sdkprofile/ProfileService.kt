/*
 * Keeps stored profiles in step with the backend and serves them, each operation as a coroutine
 * with a blocking wrapper. Jobs share one scope on the given dispatcher whose SupervisorJob keeps
 * one failure from cancelling the rest.
 */
package com.lanrilor.sdkprofile

import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.AppLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ProfileService(
    private val dataSource: ProfileDataSource,
    private val dataStorage: ProfileDataProvider,
    private val sdkContext: SDKContext,
    private val dispatcher: CoroutineDispatcher
) : ProfileManager {

    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    override fun fetchProfiles(type: Profile.Type, component: Profile.Component?) {
        AppLogger.logWithTagAndThrowable("ProfileRepository", "fetchProfiles() called")
        runBlocking {
            fetchProfilesAsync(type, component).join()
        }
    }

    override fun getProfiles(type: Profile.Type, component: Profile.Component?): List<Profile> {
        // await rethrows any exception from the read, so storage errors reach the blocking caller.
        return runBlocking {
            getProfilesAsync(type, component).await()
        }
    }

    /**
     * Asynchronously fetches profiles from the backend.
     */
    fun fetchProfilesAsync(type: Profile.Type, component: Profile.Component?): Job {
        AppLogger.logWithTagAndThrowable("ProfileRepository", "fetchProfilesAsync() called")
        return scope.launch {
            if (sdkContext.state == SDKContext.State.IDLE) return@launch
            // A null result from the source ends the job and leaves stored profiles untouched.
            val profiles = dataSource.fetchProfiles(type, component) ?: return@launch

            // Deleting first makes the saved list replace the old set for this type and component.
            dataStorage.deleteProfiles(type, component)
            dataStorage.saveProfiles(profiles)
        }
    }

    /**
     * Fetches profiles stored on the disk.
     */
    fun getProfilesAsync(type: Profile.Type, component: Profile.Component?): Deferred<List<Profile>> {
        return scope.async {
            // An IDLE SDK yields an empty list, the same as storage with no matching profiles.
            if (sdkContext.state == SDKContext.State.IDLE) return@async listOf()
            dataStorage.getProfiles(type, component)
        }
    }
}
