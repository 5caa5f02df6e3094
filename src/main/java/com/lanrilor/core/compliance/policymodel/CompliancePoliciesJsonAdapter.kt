/*
 * Converts CompliancePolicies to and from JSON with Moshi, passing its single policies list
 * through a list-of-Policy adapter taken from the given Moshi instance.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CompliancePoliciesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CompliancePolicies>() {
  private val options: JsonReader.Options = JsonReader.Options.of("policies")

  private val listOfPolicyAdapter: JsonAdapter<List<Policy>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Policy::class.java), emptySet(),
      "policies")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CompliancePolicies").append(')') }

  override fun fromJson(reader: JsonReader): CompliancePolicies {
    var policies: List<Policy>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for policies throws at once, and fields with any other name are
        // skipped.
        0 -> policies = listOfPolicyAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("policies", "policies", reader)
      }
    }
    reader.endObject()
    // A missing policies field throws instead of building an object, because the property has no
    // default. An empty list is accepted.
    return CompliancePolicies(
      policies = policies ?: throw Util.missingProperty("policies", "policies", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CompliancePolicies?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("policies")
    // Writing a null instance throws before anything is written, and otherwise the output always
    // holds exactly one policies field.
    listOfPolicyAdapter.toJson(writer, value.policies)
    writer.endObject()
  }
}
