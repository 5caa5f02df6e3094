/*
 * Converts ApplicationStatus to and from JSON with Moshi. fromJson reads each known field through
 * its own adapter and clears a bit in a mask for each field it sees. It then calls the plain
 * constructor if all five fields appeared, or else the Kotlin default-arguments constructor, so
 * that missing fields take their declared defaults. toJson writes the five constructor fields in a
 * fixed order and leaves out the derived status.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class ApplicationStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApplicationStatus>() {
  /**
   * The order of these names fixes the indexes that selectName returns, from policy_samples at 0
   * to status_reason at 4, and these indexes match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("policy_samples", "bundle_id",
      "compliance_evaluation_time", "compliance_sample_type", "status_reason")

  private val nullableListOfPolicyStatusAdapter: JsonAdapter<List<PolicyStatus>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PolicyStatus::class.java),
      emptySet(), "policy_samples")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bundle_id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "compliance_evaluation_time")

  private val sampleTypeAdapter: JsonAdapter<SampleType> =
      moshi.adapter(SampleType::class.java, emptySet(), "compliance_sample_type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status_reason")

  @Volatile
  private var constructorRef: Constructor<ApplicationStatus>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ApplicationStatus").append(')') }

  override fun fromJson(reader: JsonReader): ApplicationStatus {
    var policySamples: List<PolicyStatus>? = null
    var bundleId: String? = null
    var complianceEvaluationTime: Date? = null
    var complianceSampleType: SampleType? = null
    var statusReason: String? = null
    // The mask starts with every bit set, and reading field n clears bit n. Any bit still set
    // makes the default constructor use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unrecognised names and their values are skipped, so extra fields in the input are
          // ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          policySamples = nullableListOfPolicyStatusAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffe).toInt()
        }
        1 -> {
          // An explicit JSON null for a non-null field throws instead of falling back to the
          // default.
          bundleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bundle_id",
                "bundle_id", reader)
          mask0 = mask0 and (0xfffffffd).toInt()
        }
        2 -> {
          complianceEvaluationTime = dateAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("compliance_evaluation_time", "compliance_evaluation_time",
              reader)
          mask0 = mask0 and (0xfffffffb).toInt()
        }
        3 -> {
          complianceSampleType = sampleTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("compliance_sample_type", "compliance_sample_type", reader)
          mask0 = mask0 and (0xfffffff7).toInt()
        }
        4 -> {
          statusReason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffef).toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only when the five low bits are all cleared. For example, reading
    // only bundle_id leaves it at 0xfffffffd, which goes to the else branch.
    if (mask0 == (0xffffffe0).toInt()) {
      // All parameters with defaults are set, invoke the constuctor directly
      return ApplicationStatus(
        policy_samples = policySamples,
        bundle_id = bundleId as String,
        compliance_evaluation_time = complianceEvaluationTime as Date,
        compliance_sample_type = complianceSampleType as SampleType,
        status_reason = statusReason
      )
    } else {
      // The arguments are the five values, the mask and a trailing marker passed as null. Unread
      // values arrive as null but are replaced by their defaults, such as Date() or the package
      // name.
      val localConstructor: Constructor<ApplicationStatus> = this.constructorRef ?:
          ApplicationStatus::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          Date::class.java, SampleType::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        policySamples,
        bundleId,
        complianceEvaluationTime,
        complianceSampleType,
        statusReason,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ApplicationStatus?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("policy_samples")
    nullableListOfPolicyStatusAdapter.toJson(writer, value.policy_samples)
    writer.name("bundle_id")
    stringAdapter.toJson(writer, value.bundle_id)
    writer.name("compliance_evaluation_time")
    dateAdapter.toJson(writer, value.compliance_evaluation_time)
    writer.name("compliance_sample_type")
    sampleTypeAdapter.toJson(writer, value.compliance_sample_type)
    writer.name("status_reason")
    nullableStringAdapter.toJson(writer, value.status_reason)
    writer.endObject()
  }
}
