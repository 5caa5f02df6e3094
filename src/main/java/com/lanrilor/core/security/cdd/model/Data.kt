/*
 * Models a stored rules record for Gson, mapping snake_case JSON audit keys to camelCase fields
 * around the nested Rules.
 */
package com.lanrilor.core.security.cdd.model

import com.google.gson.annotations.SerializedName

data class Data(
    val id: String,
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("created_by")
    val createdBy: String,
    @SerializedName("modified_at")
    val modifiedAt: Long,
    @SerializedName("modified_by")
    val modifiedBy: String,
    val rules: Rules
)
