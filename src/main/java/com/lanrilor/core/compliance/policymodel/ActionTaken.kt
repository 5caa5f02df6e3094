/*
 * Pairs an action identifier with its type, kept in the field action.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionTaken(val action_uuid: String, val action: ActionType)
