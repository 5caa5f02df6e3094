/*
 * Converts JSON objects that hold an sdk_samples array to and from ReportSamples. Each list
 * element is handed to the ApplicationStatus adapter obtained from the Moshi instance. fromJson
 * scans the object's keys, keeps the last sdk_samples array seen and skips any other key. It fails
 * if the array was null or absent, and toJson writes the single field back.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ReportSamplesJsonAdapter(moshi: Moshi) : JsonAdapter<ReportSamples>() {
    /**
     * selectName returns 0 for sdk_samples and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sdk_samples")
    private val listOfApplicationStatusAdapter: JsonAdapter<List<ApplicationStatus>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ApplicationStatus::class.java), emptySet(),
            "sdk_samples"
        )

    override fun fromJson(reader: JsonReader): ReportSamples {
        var sdkSamples: List<ApplicationStatus>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sdkSamples = listOfApplicationStatusAdapter.fromJson(reader)
                    if (sdkSamples == null)
                        throw Util.unexpectedNull("sdk_samples", "sdk_samples", reader)
                }

                -1 -> {
                    // selectName leaves an unmatched name unread, so the name is skipped before
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without sdk_samples, such as {}, ends here with the missing-property error.
        return ReportSamples(
            sdkSamples ?: throw Util.missingProperty(
                "sdk_samples",
                "sdk_samples", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: ReportSamples?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("sdk_samples")
            listOfApplicationStatusAdapter.toJson(writer, value.sdk_samples)
            writer.endObject()
        }
    }

    override fun toString(): String =
        buildString(35) {
            append("GeneratedJsonAdapter(").append("ReportSamples")
                .append(')')
        }

}
