/*
 * Converts ActionSetTaken to and from a JSON object with three required keys: the set identifier,
 * the time taken and the list of taken actions. Reading stores each recognized value in a local
 * and skips unknown keys. It builds the object only after the object closes with all three
 * present. Writing emits the keys in the same fixed order. The time goes through whatever Date
 * adapter the Moshi instance supplies, so its JSON form depends on how that Moshi was configured.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

/**
 * ```
 * @NotNull String action_set_uuid
 * @NotNull java.util.Date action_taken_time
 * @NotNull java.util.List<com.lanrilor.core.compliance.policymodel.ActionTaken> actions
 * ```
 */
class ActionSetTakenJsonAdapter(moshi: Moshi) : JsonAdapter<ActionSetTaken>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action_set_uuid",
      "action_taken_time", "actions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action_set_uuid")

  /**
   * Moshi has no built-in Date support, so this lookup fails at construction unless a Date adapter
   * was registered.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "action_taken_time")

  private val listOfActionTakenAdapter: JsonAdapter<List<ActionTaken>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ActionTaken::class.java),
          emptySet(), "actions")

  override fun toString(): String {
    val sb = StringBuilder(36)
    sb.append("GeneratedJsonAdapter(").append("ActionSetTaken").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): ActionSetTaken? {
    var action_set_uuid: String? = null
    var action_taken_time: Date? = null
    var actions: List<ActionTaken>? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      // Branch numbers follow the options list: 0 is the set uuid, 1 the time, 2 the actions.
      when (reader.selectName(options)) {
        0 -> {
          action_set_uuid = stringAdapter.fromJson(reader)
          if (action_set_uuid == null) throw Util.unexpectedNull("action_set_uuid",
              "action_set_uuid", reader)
        }
        1 -> {
          action_taken_time = dateAdapter.fromJson(reader)
          if (action_taken_time == null) throw Util.unexpectedNull("action_taken_time",
              "action_taken_time", reader)
        }
        2 -> {
          actions = listOfActionTakenAdapter.fromJson(reader)
          if (actions == null) throw Util.unexpectedNull("actions", "actions", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in declaration order, so when several keys are absent, only the first of uuid,
    // time and actions is reported.
    if (action_set_uuid == null) {
      throw Util.missingProperty("action_set_uuid", "action_set_uuid", reader)
    }
    if (action_taken_time == null) {
      throw Util.missingProperty("action_taken_time", "action_taken_time", reader)
    }
    if (actions == null) {
      throw Util.missingProperty("actions", "actions", reader)
    }
    // A round trip keeps the time, even though equals on the result ignores it.
    return ActionSetTaken(action_set_uuid, action_taken_time, actions)
  }

  override fun toJson(writer: JsonWriter, value: ActionSetTaken?) {
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("action_set_uuid")
    stringAdapter.toJson(writer, value.action_set_uuid)
    writer.name("action_taken_time")
    dateAdapter.toJson(writer, value.action_taken_time)
    writer.name("actions")
    listOfActionTakenAdapter.toJson(writer, value.actions)
    writer.endObject()
  }
}
