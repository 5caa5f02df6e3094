/*
 * Pairs a required list of rules with its required rule_set_type Combination.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RuleSet(
    val rules: List<Rule>,
    val rule_set_type: Combination

)
