/*
 * Decides which scheduled action set applies to a work-hour profile right now. Policies are ranked
 * by priority, and each candidate is matched against time windows of its category. Each schedule
 * in those windows is turned into dates, times and days for TimeParser to test. A single agreed
 * action set wins; otherwise the profile's default actions apply.
 */
package com.vmware.ws1.wha.worker

import com.vmware.ws1.wha.model.TimeSchedule
import com.vmware.ws1.wha.model.WorkAccessProfileConfigurationPolicy
import com.vmware.ws1.wha.model.WorkHourAccessAction
import com.vmware.ws1.wha.model.WorkHourAccessActionSet
import com.vmware.ws1.wha.model.WorkHourAccessProfile
import com.vmware.ws1.wha.model.TimeWindow
import com.vmware.ws1.wha.util.TimeParser

internal class WorkHoursAccessPolicyCriteria {

    fun checkWorkAccessProfile(workHourAccessProfile: WorkHourAccessProfile): WorkHourAccessActionSet {
        // a disabled profile is not applicable
        if (!workHourAccessProfile.configuration.isEnabled) {
            return WorkHourAccessActionSet(WorkHourAccessAction.ALLOW)
        }
        val timeFormat = workHourAccessProfile.configuration.metadata.dateFormat

        // Sorting puts the highest priority first, so once a match is kept, only later policies of
        // equal priority can join. The list ends with every matching policy at the highest
        // priority that has any match. For example, with priorities 5, 5, 3 and both 5s matching,
        // two are kept; if neither 5 matches, the 3 is tried.
        val matchedPolicy =
            workHourAccessProfile.policies
                ?.sortedByDescending { it.priority }
                ?.fold( //filter those that have the same priority
                    mutableListOf<WorkAccessProfileConfigurationPolicy>()
                ) { list, policy ->
                    // keep matching policies that are not below the priority of the first match
                    if (list.isEmpty() || policy.priority >= list.last().priority) {
                        if (match(policy, workHourAccessProfile.timeWindows, timeFormat)) {
                            list.add(policy)
                        }
                    }
                    list
                }?.map { it.scheduledActions }?.toSet()

        return when {
            // Exactly one distinct action set is needed. No match, null policies, or tied policies
            // with differing actions all fall back to the defaults.
            matchedPolicy?.size == 1 -> matchedPolicy.first()
            else -> workHourAccessProfile.configuration.defaultActions
        }
    }

    /**
     * False when the profile has no time windows or none shares the policy's category.
     */
    private fun match(
        policy: WorkAccessProfileConfigurationPolicy,
        timeWindow: List<TimeWindow>?,
        timeFormat: String
    ): Boolean = timeWindow?.filter { it.category == policy.category }
        ?.any { window ->
            window.schedules.any {
                match(it, TimeParser.translateTimeZone(window.timezone), timeFormat)
            }
        } ?: false

    private fun match(schedule: TimeSchedule, timeZone: String, timeFormat: String): Boolean {
        val startDate =
            TimeParser.getEpochTimeMilliSecondsStartDate(schedule.startDate, timeZone, timeFormat)
        val endDate =
            TimeParser.getEpochTimeMilliSecondsEndDate(schedule.endDate, timeZone, timeFormat)
        // A missing start time counts as midnight, and a missing duration counts as zero length.
        val startTime = TimeParser.covert24HourTimeToInt(schedule.startTime ?: "00:00")
        val endTime = TimeParser.getEndTimeFromDuration(
            schedule.startTime ?: "00:00",
            schedule.duration ?: "00:00"
        )
        return TimeParser.parseAllTimeConstraints(
            startDate,
            endDate,
            startTime,
            endTime,
            schedule.supportedDays?.map {
                // Days are passed as enum ordinals; a null supportedDays stays null.
                it.ordinal
            }?.toCollection(ArrayList()),
            timeZone
        )
    }
}
