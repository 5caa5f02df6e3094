/*
 * Ties a category to scheduled actions, ranked by an integer priority.
 */
package com.vmware.ws1.wha.model

open class WorkAccessProfileConfigurationPolicy(
    val category: String,
    val scheduledActions: WorkHourAccessActionSet,
    val priority: Int
)
