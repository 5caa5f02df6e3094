/*
 * Lists how a rule set combines its rules, under the JSON names Unknown, All and Any.
 */
package com.lanrilor.core.compliance.policymodel

import com.squareup.moshi.Json

enum class Combination{
    @Json(name = "Unknown") UNKNOWN,
    @Json(name = "All") ALL,
    @Json(name = "Any") ANY
}
