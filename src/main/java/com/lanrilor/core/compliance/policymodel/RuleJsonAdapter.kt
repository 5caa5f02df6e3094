/*
 * Reads and writes Rule objects as JSON, with one adapter per field type taken from the Moshi
 * instance: strings for rule_uuid and rule_type, Operators for operator_type and a list of
 * RuleValue for rule_values. fromJson collects each field into a local as keys arrive in any
 * order, then builds the Rule. It fails on a null or absent value for the three required fields,
 * while rule_values may be null or missing. toJson always writes all four names in a fixed order.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RuleJsonAdapter(moshi: Moshi) : JsonAdapter<Rule>() {
    /**
     * The position of each name is its branch number in fromJson, so the order here and the when
     * cases must change together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("rule_uuid", "rule_type", "operator_type", "rule_values")

    /**
     * One string adapter serves both rule_uuid and rule_type.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "rule_uuid")
    private val operatorsAdapter: JsonAdapter<Operators> =
        moshi.adapter(Operators::class.java, emptySet(), "operator_type")
    private val nullableListOfRuleValueAdapter: JsonAdapter<List<RuleValue>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, RuleValue::class.java),
            emptySet(), "rule_values"
        )

    /**
     * A repeated key overwrites the earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): Rule {
        var ruleUuid: String? = null
        var ruleType: String? = null
        var operatorType: Operators? = null
        var ruleValues: List<RuleValue>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ruleUuid = stringAdapter.fromJson(reader)
                    if (ruleUuid == null)
                        throw Util.unexpectedNull("rule_uuid", "rule_uuid", reader)
                }

                1 -> {
                    ruleType = stringAdapter.fromJson(reader)
                    if (ruleType == null)
                        throw Util.unexpectedNull("rule_type", "rule_type", reader)
                }

                2 -> {
                    operatorType = operatorsAdapter.fromJson(reader)
                    if (operatorType == null)
                        throw Util.unexpectedNull("operator_type", "operator_type", reader)
                }

                // There is no null check here: an explicit null and a missing rule_values both
                // leave the field null.
                3 -> ruleValues = nullableListOfRuleValueAdapter.fromJson(reader)

                -1 -> {
                    // selectName did not consume an unknown name, so skipName must run before
                    // skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"rule_uuid":"a","rule_type":"b"} fails here on operator_type because it was
        // never set.
        return Rule(
            rule_uuid = ruleUuid ?: throw Util.missingProperty(
                "rule_uuid",
                "rule_uuid", reader
            ),
            rule_type = ruleType ?: throw Util.missingProperty(
                "rule_type",
                "rule_type", reader
            ),
            operator_type = operatorType ?: throw Util.missingProperty(
                "operator_type",
                "operator_type", reader
            ),
            rule_values = ruleValues
        )
    }

    override fun toJson(writer: JsonWriter, value: Rule?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("rule_uuid")
            stringAdapter.toJson(writer, value.rule_uuid)
            writer.name("rule_type")
            stringAdapter.toJson(writer, value.rule_type)
            writer.name("operator_type")
            operatorsAdapter.toJson(writer, value.operator_type)
            writer.name("rule_values")
            nullableListOfRuleValueAdapter.toJson(writer, value.rule_values)
            writer.endObject()
        }
    }

    override fun toString(): String =
        buildString(26) {
            append("GeneratedJsonAdapter(").append("Rule")
                .append(')')
        }

}
