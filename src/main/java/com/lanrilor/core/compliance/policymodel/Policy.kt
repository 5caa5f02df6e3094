package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Policy(
    val policy_uuid : String,
    val last_updated_on : Date,
    val name : String,
    val rule_set : RuleSet,
    val action_sets : List<ActionSet>){

    /**
     * Should the policy be evaluated or not
     * @return   boolean (true if it can be evaluated | false) , "Reason why policy can't be evaluated"
     */
    fun shouldEvaluatePolicy(): Pair<Boolean, String>{

        // Only the first action of the first action set is checked, so later unknown actions still
        // pass.
        return if(rule_set.rule_set_type == Combination.UNKNOWN) {
            Pair(false, "Combination operator unknown")
        }else if(action_sets.isEmpty() || action_sets[0].actions.isEmpty() || action_sets[0].actions[0].action_type==ActionType.UNKNOWN){
            Pair(false, "Unable to parse action")
        }
        else {
            Pair(true, "Parsing success")
        }
    }
}
