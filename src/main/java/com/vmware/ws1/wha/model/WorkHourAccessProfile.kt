/*
 * Top-level profile: one configuration plus nullable policy and time-window lists.
 */
package com.vmware.ws1.wha.model

open class WorkHourAccessProfile(
    val configuration: Configuration,
    val policies: List<WorkAccessProfileConfigurationPolicy>?,
    val timeWindows: List<TimeWindow>?
)
