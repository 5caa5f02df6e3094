/*
 * Holds the outcome of checking one policy, built from a CompliancePolicyResult and serialized
 * through its JSON adapter. Equality covers status, uuid, action sets and modification date, so
 * two statuses that differ only in name or reason compare equal.
 */
package com.lanrilor.core.compliance.policymodel

import com.lanrilor.core.compliance.CompliancePolicyResult
import com.lanrilor.core.compliance.ComplianceStatus
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class PolicyStatus(
        val compliance_status: ComplianceStatus,
        val policy_modified_on: Date,
        val policy_name: String,
        val policy_uuid: String,
        val action_sets: List<ActionSetTaken>,
        val reason_for_action: String? = null
) {
    override fun equals(other: Any?): Boolean {
        (other as? PolicyStatus)?.let {
            return compliance_status == it.compliance_status &&
                    policy_uuid == it.policy_uuid &&
                    action_sets == it.action_sets &&
                    policy_modified_on == it.policy_modified_on
        }
        return false
    }

    /**
     * Hashes a subset of the fields that equals compares, so equal objects still get equal hashes
     * even though policy_modified_on is left out.
     */
    override fun hashCode(): Int {
        var result = compliance_status.hashCode()
        result = 31 * result + policy_uuid.hashCode()
        result = 31 * result + action_sets.hashCode()
        return result
    }

    companion object {
        // Only the first action of the first action set is recorded, and only when non-compliant.
        fun getPolicyStatusFromResult(result: CompliancePolicyResult): PolicyStatus {
            val reason = result.reason
            val actionSets = result.policy.action_sets
            // The action list also stays empty when the first action's type is UNKNOWN, and a
            // blank reason such as "  " becomes null.
            return PolicyStatus(result.status,
                    result.policy.last_updated_on,
                    result.policy.name,
                    result.policy.policy_uuid,
                    if (actionSets.isNotEmpty() && actionSets[0].actions.isNotEmpty() &&
                            result.status == ComplianceStatus.NON_COMPLIANT && actionSets[0].actions[0].action_type != ActionType.UNKNOWN) {
                        // Date() stamps the taken action set with the moment this status is built,
                        // not with the policy's own update time.
                        listOf(ActionSetTaken(actionSets[0].action_set_uuid, Date(),
                                listOf(ActionTaken(actionSets[0].actions[0].action_uuid, actionSets[0].actions[0].action_type))))
                    } else {
                        emptyList()
                    },
                    if (reason.isNullOrBlank()) null else result.reason)
        }
    }
}
