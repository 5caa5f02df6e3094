/*
 * Wraps a single action, appAccess, for application access.
 */
package com.vmware.ws1.wha.model

open class WorkHourAccessActionSet(
    val appAccess: WorkHourAccessAction
)
