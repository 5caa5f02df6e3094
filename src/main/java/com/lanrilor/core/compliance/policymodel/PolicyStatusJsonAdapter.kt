/*
 * Converts a PolicyStatus to and from JSON with five required keys and an optional
 * reason_for_action. fromJson collects values by key and uses a bit mask to record whether the
 * reason key appeared. If it did, the primary constructor is called; otherwise a reflected
 * constructor that takes the mask applies the data class default. That constructor is looked up
 * once and cached in constructorRef for later calls. toJson writes all six keys in a fixed order.
 */
package com.lanrilor.core.compliance.policymodel

import com.lanrilor.core.compliance.ComplianceStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class PolicyStatusJsonAdapter(moshi: Moshi) : JsonAdapter<PolicyStatus>() {
    /**
     * Volatile so that a constructor cached by one thread is seen by others; two threads racing
     * may each look it up, and both get the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<PolicyStatus>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("compliance_status",
            "policy_modified_on", "policy_name", "policy_uuid", "action_sets", "reason_for_action")

    private val complianceStatusAdapter: JsonAdapter<ComplianceStatus> = moshi.adapter(ComplianceStatus::class.java,
            emptySet(), "compliance_status")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "policy_modified_on")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "policy_name")

    private val listOfActionSetTakenAdapter: JsonAdapter<List<ActionSetTaken>> = moshi.adapter(
            Types.newParameterizedType(List::class.java,
                    ActionSetTaken::class.java), emptySet(), "action_sets")

    /**
     * Typed as nullable so its result is kept without an elvis check: an explicit JSON null for
     * the reason is stored rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "reason_for_action")

    /**
     * 34 is the exact length of the result: 21 characters for the prefix, 12 for PolicyStatus and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PolicyStatus").append(')')
    }

    override fun fromJson(reader: JsonReader): PolicyStatus {
        reader.beginObject()
        // All 32 bits start set, meaning every defaultable parameter still wants its default; only
        // bit 5, for the sixth parameter reason_for_action, is ever cleared.
        var mask0 = -1
        var compliance_status: ComplianceStatus? = null
        var policy_modified_on: Date? = null
        var policy_name: String? = null
        var policy_uuid: String? = null
        var action_sets: List<ActionSetTaken>? = null
        var reason_for_action: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> compliance_status = complianceStatusAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                                "compliance_status", "compliance_status", reader)
                1 -> policy_modified_on = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "policy_modified_on", "policy_modified_on", reader)
                2 -> policy_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("policy_name",
                        "policy_name", reader)
                3 -> policy_uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("policy_uuid",
                        "policy_uuid", reader)
                4 -> action_sets = listOfActionSetTakenAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "action_sets", "action_sets", reader)
                5 -> {
                    reason_for_action = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 5 (value 32) turns -1 into -33. This happens even when the
                    // value is JSON null, so an explicit null counts as present.
                    mask0 = mask0 and (1 shl 5).inv()
                }
                -1 -> {
                    // selectName does not consume an unmatched name, so both the name and its
                    // value are skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // reason_for_action was present: call the full constructor directly
        if (mask0 == -33) {
            return PolicyStatus(
                    compliance_status ?: throw Util.missingProperty("compliance_status",
                            "compliance_status", reader),
                    policy_modified_on ?: throw Util.missingProperty("policy_modified_on",
                            "policy_modified_on", reader),
                    policy_name ?: throw Util.missingProperty("policy_name", "policy_name", reader),
                    policy_uuid ?: throw Util.missingProperty("policy_uuid", "policy_uuid", reader),
                    action_sets ?: throw Util.missingProperty("action_sets", "action_sets", reader),
                    reason_for_action)
        }
        // otherwise use the synthetic defaults constructor so the default value applies
        val localConstructor: Constructor<PolicyStatus> = this.constructorRef
                ?: PolicyStatus::class.java.getDeclaredConstructor(ComplianceStatus::class.java, Date::class.java,
                        String::class.java, String::class.java, List::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The extra arguments are the mask, here still -1 so that reason_for_action takes its
        // declared default, and null for the constructor-marker parameter. A missing required key
        // still throws before the constructor is called.
        return localConstructor.newInstance(
                compliance_status ?: throw Util.missingProperty("compliance_status",
                        "compliance_status", reader),
                policy_modified_on ?: throw Util.missingProperty("policy_modified_on",
                        "policy_modified_on", reader),
                policy_name ?: throw Util.missingProperty("policy_name", "policy_name", reader),
                policy_uuid ?: throw Util.missingProperty("policy_uuid", "policy_uuid", reader),
                action_sets ?: throw Util.missingProperty("action_sets", "action_sets", reader),
                reason_for_action,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, policyStatus: PolicyStatus?) {
        if (policyStatus == null) {
            // Only non-null values are written; callers that need nulls must wrap this adapter
            // with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("compliance_status")
        complianceStatusAdapter.toJson(writer, policyStatus.compliance_status)
        writer.name("policy_modified_on")
        dateAdapter.toJson(writer, policyStatus.policy_modified_on)
        writer.name("policy_name")
        stringAdapter.toJson(writer, policyStatus.policy_name)
        writer.name("policy_uuid")
        stringAdapter.toJson(writer, policyStatus.policy_uuid)
        writer.name("action_sets")
        listOfActionSetTakenAdapter.toJson(writer, policyStatus.action_sets)
        writer.name("reason_for_action")
        // The reason goes through the nullable adapter, so a null reason is handed to the writer
        // instead of throwing.
        nullableStringAdapter.toJson(writer, policyStatus.reason_for_action)
        writer.endObject()
    }

}
