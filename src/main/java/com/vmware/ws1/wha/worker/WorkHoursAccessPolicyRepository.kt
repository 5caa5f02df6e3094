/*
 * Caches the work-hour profile in memory. When the last refresh is over 15 minutes old, it
 * refetches from the provider on the given dispatcher and saves both the profile and the timestamp
 * to storage.
 */
package com.vmware.ws1.wha.worker

import com.vmware.ws1.wha.model.WorkHourAccessProfile
import com.vmware.ws1.wha.storage.ConfigStorage
import com.vmware.ws1.wha.util.TimeParser
import coroutine.worker.CoroutineWorker2
import kotlinx.coroutines.CoroutineDispatcher

class WorkHoursAccessPolicyRepository(
    private val workHoursAccessProvider: WorkHoursAccessProvider,
    private val configStorage: ConfigStorage,
    private val dispatcher: CoroutineDispatcher
) {

    private var refreshTime: Long? = null
    private var workHourAccessProfile: WorkHourAccessProfile? = null
    private val refreshInterval = 15 * 60 * 1000L

    suspend fun getWorkHourAccessProfile(): WorkHourAccessProfile? {
        // The time is read from storage only on the first call; after that, the in-memory value is
        // used.
        refreshTime = refreshTime ?: configStorage.lastRefreshTime
        val staleTime = TimeParser.getCurrentEpochTime() - refreshInterval
        if (staleTime > refreshTime!!) {
            CoroutineWorker2.withContext(dispatcher) {
                workHourAccessProfile = refreshProfile()
            }
        }
        // When no refresh ran during this object's life, this falls back to the profile saved in
        // storage.
        return workHourAccessProfile ?: configStorage.profileData
    }

    fun invalidateCache() {
        // Zero makes the next getWorkHourAccessProfile call treat the profile as stale and refetch
        // it.
        refreshTime = 0
    }

    private suspend fun refreshProfile(): WorkHourAccessProfile? {
        val profile = workHoursAccessProvider.fetchWorkHourAccessProfile()
        configStorage.updateProfileData(profile)
        refreshTime = TimeParser.getCurrentEpochTime()
        configStorage.updateLastRefreshTime(refreshTime!!)
        return profile
    }
}
