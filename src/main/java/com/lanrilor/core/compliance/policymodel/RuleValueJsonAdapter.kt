/*
 * Converts RuleValue to and from a JSON object with the string keys name and value, using a single
 * string adapter for both. fromJson accepts the keys in any order, skips unknown ones and throws
 * when either is null or missing. toJson writes name before value.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RuleValueJsonAdapter(moshi: Moshi) : JsonAdapter<RuleValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "value")
    /**
     * The adapter is requested with the field name "name" but is also reused for the value field.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): RuleValue {
        var name: String? = null
        var value: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) throw Util.unexpectedNull(
                        "name", "name", reader
                    )
                }

                // The error reports value__ as the property and value as the JSON name.
                1 -> {
                    value = stringAdapter.fromJson(reader)
                    if (value == null) throw Util.unexpectedNull(
                        "value__", "value", reader
                    )
                }

                -1 -> {
                    // The name must be skipped first because selectName returns -1 without
                    // consuming it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"x","value":null} has already failed in the loop, while {"name":"x"}
        // fails here on value.
        return RuleValue(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            value = value ?: throw Util.missingProperty(
                "value__", "value", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: RuleValue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("name")
            stringAdapter.toJson(writer, value.name)
            writer.name("value")
            stringAdapter.toJson(writer, value.value)
            writer.endObject()
        }
    }

    override fun toString(): String =
        buildString(31) {
            append("GeneratedJsonAdapter(").append("RuleValue")
                .append(')')
        }

}
