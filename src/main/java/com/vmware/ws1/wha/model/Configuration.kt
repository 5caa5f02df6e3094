/*
 * Groups a profile's on/off switch, default actions, policy type and date and time format
 * metadata, and prints all four in toString.
 */
package com.vmware.ws1.wha.model

import com.vmware.ws1.wha.worker.WorkHourPolicyType

open class Configuration(
    val isEnabled: Boolean,
    val defaultActions: WorkHourAccessActionSet,
    val policyType: WorkHourPolicyType,
    val metadata: TimeScheduleMetadata
) {
    override fun toString(): String {
        return "Configuration(isEnabled=$isEnabled, defaultActions=$defaultActions, policyType=$policyType, metadata=$metadata)"
    }
}
