/*
 * Contract for storing a nullable access profile and a Long last-refresh time, each with its own
 * updater.
 */
package com.vmware.ws1.wha.storage

import com.vmware.ws1.wha.model.WorkHourAccessProfile

interface ConfigStorage {
    val profileData: WorkHourAccessProfile?
    val lastRefreshTime: Long
    fun updateProfileData(workHourAccessProfile: WorkHourAccessProfile?)
    fun updateLastRefreshTime(refreshTime: Long)
}
