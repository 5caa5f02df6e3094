/*
 * Records which actions of a set were taken and when; equality uses only the set identifier and
 * the actions.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ActionSetTaken(val action_set_uuid: String, val action_taken_time: Date,
                          val actions: List<ActionTaken>) {

  // Equality and hash ignore the time the actions were taken.
  override fun equals(other: Any?): Boolean {
    val taken = other as? ActionSetTaken
    return taken?.action_set_uuid == action_set_uuid && taken?.actions == actions
  }

  /**
   * This uses the same fields as equals, so equal values always hash alike.
   */
  override fun hashCode(): Int = action_set_uuid.hashCode() * 31 + actions.hashCode()
}
