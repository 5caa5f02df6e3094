/*
 * Converts RuleSet to and from JSON by handing the rules array to a list-of-Rule adapter and
 * rule_set_type to the Combination adapter. The list adapter in turn uses the Rule adapter for
 * each element. fromJson accepts the two keys in either order, ignores other keys and rejects null
 * or absent values for both. toJson writes rules first and rule_set_type second.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RuleSetJsonAdapter(moshi: Moshi) : JsonAdapter<RuleSet>() {
    /**
     * Index 0 maps to rules and index 1 to rule_set_type in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rules", "rule_set_type")
    private val listOfRuleAdapter: JsonAdapter<List<Rule>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Rule::class.java), emptySet(), "rules"
        )
    private val combinationAdapter: JsonAdapter<Combination> =
        moshi.adapter(Combination::class.java, emptySet(), "rule_set_type")

    override fun fromJson(reader: JsonReader): RuleSet {
        var rules: List<Rule>? = null
        var ruleSetType: Combination? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An empty array is accepted and yields an empty list; only null is rejected.
                    rules = listOfRuleAdapter.fromJson(reader)
                    if (rules == null) throw Util.unexpectedNull("rules", "rules", reader)
                }

                1 -> {
                    ruleSetType = combinationAdapter.fromJson(reader)
                    if (ruleSetType == null) throw Util.unexpectedNull(
                        "rule_set_type",
                        "rule_set_type",
                        reader
                    )
                }

                -1 -> {
                    // Unknown keys are skipped name first, then value, since selectName left the
                    // name unread.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"rules":[]} reaches here with ruleSetType still null and fails as a missing
        // property.
        return RuleSet(
            rules = rules ?: throw Util.missingProperty("rules", "rules", reader),
            rule_set_type = ruleSetType ?: throw Util.missingProperty(
                "rule_set_type",
                "rule_set_type", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: RuleSet?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("rules")
            listOfRuleAdapter.toJson(writer, value.rules)
            writer.name("rule_set_type")
            combinationAdapter.toJson(writer, value.rule_set_type)
            writer.endObject()
        }
    }

    override fun toString(): String =
        buildString(29) {
            append("GeneratedJsonAdapter(").append("RuleSet")
                .append(')')
        }

}
