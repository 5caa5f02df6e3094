/*
 * Converts CompliancePolicyResult to and from a JSON object with keys status, policy and reason,
 * using a Moshi adapter for each field. Writing always emits all three names. Reading skips
 * unknown keys, requires non-null status and policy, and accepts reason as optional. A bit mask
 * records whether reason was present; it selects the plain constructor or the Kotlin defaults
 * constructor, which is found by reflection and cached in constructorRef.
 */
package com.lanrilor.core.compliance

import com.lanrilor.core.compliance.policymodel.Policy
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CompliancePolicyResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CompliancePolicyResult>() {

    /**
     * The order gives the indexes 0, 1 and 2 that selectName returns below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "policy", "reason")

    private val statusAdapter: JsonAdapter<ComplianceStatus> = moshi.adapter(
        ComplianceStatus::class.java,
        emptySet(), "status"
    )

    private val policyAdapter: JsonAdapter<Policy> = moshi.adapter(
        Policy::class.java,
        emptySet(), "policy"
    )

    private val reasonAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "reason"
    )

    /**
     * Volatile lets a constructor found on one thread be seen by others; threads that race may
     * each look it up, and the last write remains.
     */
    @Volatile
    private var constructorRef: Constructor<CompliancePolicyResult>? = null

    override fun toJson(writer: JsonWriter, value: CompliancePolicyResult?) {
        // Null values are refused here; callers that need them wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.name("policy")
        policyAdapter.toJson(writer, value.policy)
        writer.name("reason")
        reasonAdapter.toJson(writer, value.reason)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CompliancePolicyResult {
        var status: ComplianceStatus? = null
        var policy: Policy? = null
        var reason: String? = null
        // Starts with all bits set; bit 2 (value 4) matches reason, the third constructor
        // parameter, and a cleared bit means the JSON supplied it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are passed over together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails here with unexpectedNull, while a missing status key fails
                    // only after the loop, with missingProperty.
                    status = statusAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "status", "status", reader
                        )
                }
                1 -> {
                    policy = policyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "policy", "policy", reader
                        )
                }
                2 -> {
                    reason = reasonAdapter.fromJson(reader)
                    // Example: -1 and 0xfffffffb gives 0xfffffffb, which is -5 as an Int; this
                    // happens even when reason is JSON null.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // Reason is the only parameter with a default, so the mask equals -5 exactly when the
        // reason key was read.
        if (mask0 == 0xfffffffb.toInt()) {
            // Every parameter with a default value was read, invoke the constructor directly
            return CompliancePolicyResult(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                policy = policy ?: throw Util.missingProperty("policy", "policy", reader),
                reason = reason
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<CompliancePolicyResult> =
                this.constructorRef
                    ?: CompliancePolicyResult::class.java.getDeclaredConstructor(
                        ComplianceStatus::class.java, Policy::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorRef = it
                    }
            // Here reason was absent and the mask is still -1, so the defaults constructor applies
            // the data class default of null; the final null fills the marker parameter.
            return localConstructor.newInstance(
                status ?: throw Util.missingProperty("status", "status", reader),
                policy ?: throw Util.missingProperty("policy", "policy", reader),
                reason,
                mask0,
                null
            )
        }
    }

    /**
     * 44 is only an initial capacity hint for the builder.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("CompliancePolicyResult").append(')')
    }
}
