/*
 * Holds one action's identifier and its type, serialized through Moshi.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Action(val action_uuid: String, val action_type: ActionType)
