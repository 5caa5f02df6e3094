/*
 * Converts AppInactivePolicy to and from a JSON object with the keys timeout and timeoutUnit,
 * passing each value to an adapter taken from the given Moshi instance. Reading needs both keys,
 * skips unknown ones and throws on a null or missing value, while writing emits both keys every
 * time.
 */
package com.lanrilor.core.compliance.task

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.concurrent.TimeUnit

public class AppInactivityComplianceTask_AppInactivePolicyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppInactivityComplianceTask.AppInactivePolicy>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timeout", "timeoutUnit")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "timeout")

  private val timeUnitAdapter: JsonAdapter<TimeUnit> = moshi.adapter(TimeUnit::class.java, emptySet(), "timeoutUnit")

  override fun toString(): String {
    // 67 is the exact length of the result: 21 characters for the prefix, 45 for the type name and
    // 1 for the closing parenthesis.
    return buildString(67) {
      append("GeneratedJsonAdapter(").append("AppInactivityComplianceTask.AppInactivePolicy")
      append(')')
    }
  }

  public override fun fromJson(reader: JsonReader): AppInactivityComplianceTask.AppInactivePolicy
      {
    var timeout: Int? = null
    var timeoutUnit: TimeUnit? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other key; a repeated key
      // overwrites the value read earlier.
      when (reader.selectName(options)) {
        0 -> timeout = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeout", "timeout", reader)
        1 -> timeoutUnit = timeUnitAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeoutUnit",
            "timeoutUnit", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so a key absent from the object throws here, only after the
    // whole object has been consumed.
    return AppInactivityComplianceTask.AppInactivePolicy(
        timeout = timeout ?: throw Util.missingProperty("timeout", "timeout", reader),
        timeoutUnit = timeoutUnit ?: throw Util.missingProperty("timeoutUnit", "timeoutUnit", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `value`: AppInactivityComplianceTask.AppInactivePolicy?): Unit {
    if (`value` == null) {
      // Null is rejected outright; callers that need to write null wrap this adapter with
      // nullSafe, as the message says.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timeout")
    intAdapter.toJson(writer, `value`.timeout)
    writer.name("timeoutUnit")
    timeUnitAdapter.toJson(writer, `value`.timeoutUnit)
    writer.endObject()
  }
}
