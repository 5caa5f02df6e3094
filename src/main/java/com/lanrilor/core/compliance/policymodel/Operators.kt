/*
 * Maps JSON operator names to symbol strings. IS_BEFORE shares "<" with LESS_THAN, and UNKNOWN has
 * no @Json name and an empty symbol.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.Json

enum class Operators(val value: String){
    @Json(name = "Is") IS("="),
    @Json(name = "IsNot") IS_NOT("!="),
    @Json(name = "LessThan") LESS_THAN("<"),
    @Json(name = "LessThanOrEqualTo") LESS_THAN_OR_EQUAL_TO("<="),
    @Json(name = "GreaterThan") GREATER_THAN(">"),
    @Json(name = "GreaterThanOrEqualTo") GREATER_THAN_OR_EQUAL_TO(">="),
    @Json(name = "IsBefore") IS_BEFORE("<"),
    UNKNOWN("")
}
