/*
 * Converts Action to and from a JSON object with two required keys. Reading passes each known
 * key's value to a delegate adapter obtained from Moshi and skips unknown keys. It builds the
 * Action only after the object closes and both values have been seen. Writing emits action_uuid
 * and then action_type through the same delegates.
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
 * @NotNull com.lanrilor.core.compliance.policymodel.ActionType action_type
 * ```
 */
class ActionJsonAdapter(moshi: Moshi) : JsonAdapter<Action>() {
  /**
   * Positions here match the when branches in fromJson, 0 for action_uuid and 1 for action_type,
   * so reordering means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action_uuid", "action_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action_uuid")

  private val actionTypeAdapter: JsonAdapter<ActionType> =
      moshi.adapter(ActionType::class.java, emptySet(), "action_type")

  override fun toString(): String {
    val sb = StringBuilder(28)
    sb.append("GeneratedJsonAdapter(").append("Action").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): Action? {
    var action_uuid: String? = null
    var action_type: ActionType? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      // Unlisted names give -1, and a key repeated in the input just overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          action_uuid = stringAdapter.fromJson(reader)
          if (action_uuid == null) throw Util.unexpectedNull("action_uuid", "action_uuid", reader)
        }
        1 -> {
          action_type = actionTypeAdapter.fromJson(reader)
          if (action_type == null) throw Util.unexpectedNull("action_type", "action_type",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key is reported here as missing, which is distinct from an explicit JSON null,
    // already rejected inside the loop.
    if (action_uuid == null) {
      throw Util.missingProperty("action_uuid", "action_uuid", reader)
    }
    if (action_type == null) {
      throw Util.missingProperty("action_type", "action_type", reader)
    }
    return Action(action_uuid, action_type)
  }

  override fun toJson(writer: JsonWriter, value: Action?) {
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("action_uuid")
    stringAdapter.toJson(writer, value.action_uuid)
    writer.name("action_type")
    actionTypeAdapter.toJson(writer, value.action_type)
    writer.endObject()
  }
}
