/*
 * Converts ActionSet to and from a JSON object holding action_set_uuid and an actions array. The
 * array is read and written through a list adapter that Moshi builds for List<Action>, which uses
 * the adapter Moshi has for Action on each element. Both keys are required, and unknown keys are
 * skipped.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * ```
 * @NotNull String action_set_uuid
 * @NotNull java.util.List<com.lanrilor.core.compliance.policymodel.Action> actions
 * ```
 */
class ActionSetJsonAdapter(moshi: Moshi) : JsonAdapter<ActionSet>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action_set_uuid", "actions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action_set_uuid")

  /**
   * The parameterized type lets Moshi resolve an adapter for List<Action>, because a plain List
   * class would carry no element type.
   */
  private val listOfActionAdapter: JsonAdapter<List<Action>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Action::class.java), emptySet(),
          "actions")

  override fun toString(): String {
    val sb = StringBuilder(31)
    sb.append("GeneratedJsonAdapter(").append("ActionSet").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): ActionSet? {
    var action_set_uuid: String? = null
    var actions: List<Action>? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action_set_uuid = stringAdapter.fromJson(reader)
          if (action_set_uuid == null) throw Util.unexpectedNull("action_set_uuid",
              "action_set_uuid", reader)
        }
        1 -> {
          // An empty JSON array is accepted and yields an empty list; only null or an absent key
          // is rejected.
          actions = listOfActionAdapter.fromJson(reader)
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
    // These checks run after endObject, so a missing key is detected only once the whole object
    // has been consumed.
    if (action_set_uuid == null) {
      throw Util.missingProperty("action_set_uuid", "action_set_uuid", reader)
    }
    if (actions == null) {
      throw Util.missingProperty("actions", "actions", reader)
    }
    return ActionSet(action_set_uuid, actions)
  }

  override fun toJson(writer: JsonWriter, value: ActionSet?) {
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("action_set_uuid")
    stringAdapter.toJson(writer, value.action_set_uuid)
    writer.name("actions")
    listOfActionAdapter.toJson(writer, value.actions)
    writer.endObject()
  }
}
