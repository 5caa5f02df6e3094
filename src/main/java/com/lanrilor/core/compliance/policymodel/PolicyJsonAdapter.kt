/*
 * Converts a Policy to and from a JSON object with five required keys, handing each value to a
 * Moshi adapter obtained once in the constructor. fromJson reads keys in any order into local
 * nullable holders. It rejects an explicit null as soon as it is read, and rejects absent keys
 * only after the object closes, then builds the Policy. toJson writes the same five keys in a
 * fixed order. One String adapter serves both policy_uuid and name.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class PolicyJsonAdapter(moshi: Moshi) : JsonAdapter<Policy>() {
    /**
     * The index of each name here is what selectName returns, so the when branches in fromJson
     * must stay aligned with this order: policy_uuid is 0 and action_sets is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("policy_uuid", "last_updated_on",
            "name", "rule_set", "action_sets")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "policy_uuid")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "last_updated_on")

    private val ruleSetAdapter: JsonAdapter<RuleSet> = moshi.adapter(RuleSet::class.java, emptySet(),
            "rule_set")

    private val listOfActionSetAdapter: JsonAdapter<List<ActionSet>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, ActionSet::class.java), emptySet(),
            "action_sets")

    /**
     * 28 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 6 for
     * Policy and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Policy").append(')')
    }

    override fun fromJson(reader: JsonReader): Policy {
        reader.beginObject()
        var policy_uuid: String? = null
        var last_updated_on: Date? = null
        var name: String? = null
        var rule_set: RuleSet? = null
        var action_sets: List<ActionSet>? = null
        // A key that appears twice is read twice, and the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> policy_uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("policy_uuid",
                        "policy_uuid", reader)
                1 -> last_updated_on = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("last_updated_on",
                        "last_updated_on", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                3 -> rule_set = ruleSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rule_set",
                        "rule_set", reader)
                4 -> action_sets = listOfActionSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "action_sets", "action_sets", reader)
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its value must be skipped to leave the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-property checks run in argument order, so when several keys are absent the
        // error names the first of them, for example policy_uuid before name.
        return Policy(
                policy_uuid ?: throw Util.missingProperty("policy_uuid",
                        "policy_uuid", reader),
                last_updated_on ?: throw Util.missingProperty("last_updated_on",
                        "last_updated_on", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                rule_set ?: throw Util.missingProperty("rule_set", "rule_set", reader),
                action_sets ?: throw Util.missingProperty("action_sets", "action_sets", reader))
    }

    override fun toJson(writer: JsonWriter, policy: Policy?) {
        if (policy == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("policy_uuid")
        stringAdapter.toJson(writer, policy.policy_uuid)
        writer.name("last_updated_on")
        dateAdapter.toJson(writer, policy.last_updated_on)
        writer.name("name")
        stringAdapter.toJson(writer, policy.name)
        writer.name("rule_set")
        ruleSetAdapter.toJson(writer, policy.rule_set)
        writer.name("action_sets")
        listOfActionSetAdapter.toJson(writer, policy.action_sets)
        writer.endObject()
    }

}
