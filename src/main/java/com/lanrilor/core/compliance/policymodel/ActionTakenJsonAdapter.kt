/*
 * Converts ActionTaken to and from a JSON object whose keys are action_uuid and action, both
 * required. Reading sends each known key to a delegate adapter from Moshi, skips unknown keys and
 * builds the result only after the object closes. Writing emits the two keys in fixed order.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * @NotNull String action_uuid
 * @NotNull com.lanrilor.core.compliance.policymodel.ActionType action
 * ```
 */
class ActionTakenJsonAdapter(moshi: Moshi) : JsonAdapter<ActionTaken>() {
  /**
   * The type uses the key action here, not action_type as in Action, so the JSON of the two
   * classes is not interchangeable.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action_uuid", "action")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action_uuid")

  private val actionTypeAdapter: JsonAdapter<ActionType> =
      moshi.adapter(ActionType::class.java, emptySet(), "action")

  override fun toString(): String {
    val sb = StringBuilder(33)
    sb.append("GeneratedJsonAdapter(").append("ActionTaken").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): ActionTaken? {
    var action_uuid: String? = null
    var action: ActionType? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action_uuid = stringAdapter.fromJson(reader)
          if (action_uuid == null) throw Util.unexpectedNull("action_uuid", "action_uuid", reader)
        }
        1 -> {
          action = actionTypeAdapter.fromJson(reader)
          // An explicit null fails here at once with unexpectedNull rather than reaching the
          // missing-key check below.
          if (action == null) throw Util.unexpectedNull("action", "action", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested objects or arrays, which keeps
          // the reader aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (action_uuid == null) {
      throw Util.missingProperty("action_uuid", "action_uuid", reader)
    }
    if (action == null) {
      throw Util.missingProperty("action", "action", reader)
    }
    return ActionTaken(action_uuid, action)
  }

  override fun toJson(writer: JsonWriter, value: ActionTaken?) {
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("action_uuid")
    stringAdapter.toJson(writer, value.action_uuid)
    writer.name("action")
    actionTypeAdapter.toJson(writer, value.action)
    writer.endObject()
  }
}
