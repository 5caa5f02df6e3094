/*
 * Holds a nullable rules payload, an integer version, and creation and modification timestamps.
 */
package com.lanrilor.feature.models

data class FeatureConfigFromServer(
    val rulesPayload: String?,
    val version: Int,
    val createdAt: Long,
    val modifiedAt: Long,
)
